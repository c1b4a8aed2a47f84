/*
 * Result holder of a backend REST call: a success flag, a message and an untyped payload that
 * callers cast to the type they expect.
 */
package com.ralmetia.common.rest;

/**
 * 后台rest服务调用结果
 */
public class RestResp {
	private boolean success;
	private String msg;
	private Object data;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
