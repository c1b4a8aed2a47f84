/*
 * Base for controllers: addResultInfo builds a JSON result and stores it in the current request's
 * attributes, getResultJSONStr reads it back as text, responseResult writes text out as UTF-8, and
 * two helpers delegate to BaseService and I18NService.
 */
package com.ralmetia.common.web;

import com.ralmetia.common.entity.CommonObject;
import com.ralmetia.common.service.BaseService;
import com.ralmetia.common.service.I18NService;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * Controller基类。返回结果保存在当前请求中，因为controller是单例
 */
public class BaseController {
	/**
	 * Prefixed with the class name so it is unlikely to clash with other request attributes.
	 */
	private static final String RESULT_INFO = BaseController.class.getName() + ".RESULT_INFO";

	@Autowired
	private BaseService baseService;
	@Autowired
	private I18NService i18NService;

	/**
	 * 设置返回结果
	 * @param isSuccess success或failure
	 */
	protected void addResultInfo(String isSuccess, String msg, Object data) {
		// The success flag goes in as the given string, not as a boolean.
		JSONObject result = new JSONObject();
		result.put("success", isSuccess);
		result.put("msg", msg);
		result.put("data", data);
		// Outside a request-bound thread currentRequestAttributes throws IllegalStateException.
		RequestContextHolder.currentRequestAttributes().setAttribute(RESULT_INFO, result, RequestAttributes.SCOPE_REQUEST);
	}

	/**
	 * 返回结果的JSON字符串
	 */
	protected String getResultJSONStr() {
		Object result = RequestContextHolder.currentRequestAttributes().getAttribute(RESULT_INFO, RequestAttributes.SCOPE_REQUEST);
		// If no result was set during this request, this returns the text "null".
		return String.valueOf(result);
	}

	/**
	 * 以UTF-8输出文本
	 */
	protected void responseResult(HttpServletResponse response, String text) {
		// Must come before getWriter, or the writer would not encode as UTF-8.
		response.setContentType("text/html;charset=UTF-8");
		try {
			response.getWriter().write(text);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected List<CommonObject> getCommonList(String type) {
		return baseService.getCommonList(type);
	}

	protected String getI18NLocale() {
		return i18NService.getI18NLocale();
	}
}
