/*
 * Helpers for the servlet request path and for password hashing.
 */
package com.ralmetia.common.utils;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.crypto.hash.Md5Hash;

/**
 * 通用工具类
 */
public class CommonUtil {

	/**
	 * 去掉上下文路径的请求路径，如/app/common/loadCommonDatas返回/common/loadCommonDatas
	 */
	public static String getRequestURL(HttpServletRequest request) {
		// Removes the context path by its length, so the URI must start with it; under the root
		// context the path is empty and the whole URI is returned.
		return request.getRequestURI().substring(request.getContextPath().length());
	}

	/**
	 * 密码单向加密(MD5十六进制)
	 */
	public static String encodePassword(String password) {
		// Unsalted: the same password always gives the same 32-character hex digest.
		return new Md5Hash(password).toHex();
	}
}
