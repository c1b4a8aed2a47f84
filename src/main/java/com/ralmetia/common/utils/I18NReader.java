/*
 * Builds localized result messages by looking up operation and result keys in a ResourceBundle and
 * joining their values with spaces. The constants are the bundle keys. getReturnMsg does the
 * lookup, and each shortcut method passes it a fixed list of keys: success messages use an
 * operation key plus rst.success, and failure messages use an operation key plus rst.failure and
 * rst.error. The bundle comes from the public constructor or from setRb and is read again on every
 * call.
 */
package com.ralmetia.common.utils;

import java.util.ResourceBundle;

public class I18NReader { 
	
	/**
	 * When this is null, getReturnMsg prints a warning and returns an empty string.
	 */
	private ResourceBundle rb;

	/********************************** 操作类型 **********************************/
	public static final String OPT_QUERY = "opt.query";// 查询
	public static final String OPT_ADD = "opt.add";// 增加
	public static final String OPT_EDIT = "opt.edit";// 编辑
	public static final String OPT_DELETE = "opt.delete";// 删除
	public static final String OPT_UPDATE = "opt.update";// 修改
	public static final String OPT_AUTHORIZE = "opt.authorize";// 授权
	public static final String OPT_DEPLOY = "opt.deploy";// 部署
	public static final String OPT_EXPORT = "opt.export";// 导出
	public static final String OPT_IMPORT = "opt.import";// 导入
	public static final String OPT_UPDATE_MEMORYDATA = "opt.update_memorydata";// 更新内存数据
	public static final String OPT_OTHER = "opt.other";// 其它操作

	/********************************** 返回消息 **********************************/
	public static final String RST_INFO = "rst.info";// 信息
	public static final String RST_WARN = "rst.warn";// 警告
	public static final String RST_ERROR = "rst.error";// 错误
	public static final String RST_SUCCESS = "rst.success";// 成功
	public static final String RST_FAILURE = "rst.failure";// 失败
	
	public ResourceBundle getRb() {
		return rb;
	}

	public void setRb(ResourceBundle rb) {
		this.rb = rb;
	}

	private I18NReader(){
		
	}
	
	public I18NReader(ResourceBundle rb){
		this.rb = rb;
	}
	
	/**
	 * Keys are looked up in the order given and one space is appended after each value, so a
	 * non-empty result ends with a space. With values "Query" and "succeeded", the keys OPT_QUERY
	 * and RST_SUCCESS give "Query succeeded ". A key missing from the bundle makes getString throw
	 * MissingResourceException, which reaches the caller.
	 */
	public String getReturnMsg(String... vals){
		
		StringBuffer returnMsg = new StringBuffer();
		if(rb!=null){
			for(String k:vals){
				returnMsg.append(rb.getString(k));
				returnMsg.append(" ");
			}
		}else{
			System.out.println("com.ralmetia.common.utils.I18NReader : ResourceBundle为空，请检查。");
		}
		
		return returnMsg.toString();
	}
	
	/*************************** 返回结果消息快捷方式 ***************************/
	/**
	 * 查询成功
	 * @return
	 */
	public String getQuerySuccessMsg(){
		String[] vals = {OPT_QUERY,RST_SUCCESS};
		return getReturnMsg(vals);
	}
	
	/**
	 * 增加成功
	 * @return
	 */
	public String getAddSuccessMsg(){
		String[] vals = {OPT_ADD,RST_SUCCESS};
		return getReturnMsg(vals);
	}
	
	/**
	 * 编辑成功
	 * @return
	 */
	public String getEditSuccessMsg(){
		String[] vals = {OPT_EDIT,RST_SUCCESS};
		return getReturnMsg(vals);
	}
	
	/**
	 * 修改成功
	 * @return
	 */
	public String getUpdateSuccessMsg(){
		String[] vals = {OPT_UPDATE,RST_SUCCESS};
		return getReturnMsg(vals);
	}
	
	/**
	 * 授权成功
	 * @return
	 */
	public String getAuthorizeSuccessMsg(){
		String[] vals = {OPT_AUTHORIZE,RST_SUCCESS};
		return getReturnMsg(vals);
	}
	
	/**
	 * 删除成功
	 * @return
	 */
	public String getDeleteSuccessMsg(){
		String[] vals = {OPT_DELETE,RST_SUCCESS};
		return getReturnMsg(vals);
	}
	
	/**
	 * 查询失败
	 * @return
	 */
	public String getQueryFailureMsg(){
		// Failure messages join three values in this order: operation, failure, then error.
		String[] vals = {OPT_QUERY,RST_FAILURE,RST_ERROR};
		return getReturnMsg(vals);
	}
	
	/**
	 * 增加失败
	 * @return
	 */
	public String getAddFailureMsg(){
		String[] vals = {OPT_ADD,RST_FAILURE,RST_ERROR};
		return getReturnMsg(vals);
	}
	
	/**
	 * 编辑失败
	 * @return
	 */
	public String getEditFailureMsg(){
		String[] vals = {OPT_EDIT,RST_FAILURE,RST_ERROR};
		return getReturnMsg(vals);
	}
	
	/**
	 * 修改失败
	 * @return
	 */
	public String getUpdateFailureMsg(){
		String[] vals = {OPT_UPDATE,RST_FAILURE,RST_ERROR};
		return getReturnMsg(vals);
	}
	
	/**
	 * 授权失败
	 * @return
	 */
	public String getAuthorizeFailureMsg(){
		String[] vals = {OPT_AUTHORIZE,RST_FAILURE,RST_ERROR};
		return getReturnMsg(vals);
	}
	
	/**
	 * 删除失败
	 * @return
	 */
	public String getDeleteFailureMsg(){
		String[] vals = {OPT_DELETE,RST_FAILURE,RST_ERROR};
		return getReturnMsg(vals);
	}
	
	
}
