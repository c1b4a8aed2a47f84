/*
 * Proxies a browser POST to a backend REST service and wraps the reply in the controller's
 * standard result JSON. invoke reads path, params and analyzeRs from the request and resolves the
 * target against the system_url parameter from BaseService. It forwards only when isSystemUrl
 * confirms that the target shares system_url's scheme and authority. The reply is then either
 * unwrapped from its resultCode envelope or passed through whole. Each outcome handled here,
 * including call and JSON parse failures, ends in one addResultInfo and responseResult call.
 */
package com.ralmetia.common.rest;

import com.ralmetia.common.service.BaseService;
import com.ralmetia.common.utils.InvokeRest;
import com.ralmetia.common.web.BaseController;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.UniformInterfaceException;

import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * <p>后台API调用类</p>
 */
@Controller
@RequestMapping(value="/rest")
public class RestController extends BaseController{
	
	@Autowired
	private BaseService baseService;
	
	@RequestMapping(value="/invoke",method=RequestMethod.POST)
	private void invoke(HttpSession session,HttpServletRequest request,HttpServletResponse response){
		/*获取接口的url*/
		String path = request.getParameter("path");
		/*获取请求接口所带的参数*/
		String params = request.getParameter("params");
		
		/*获取接口返回的json结果是否需要统一解析：以resultCode解析
		 * 剥离掉{”resultCode":'',
		 * 			"message":'',
		 * 			"result":''}
		 * 只返回result结果
		 * @{默认不传参数，即为固定解析} @{false则直接返回中间服务的结果}
		 * 
		 */
		String _analyzeRs = request.getParameter("analyzeRs");
		// Only the exact string "false" disables unwrapping; null, blank or "FALSE" all keep it
		// on.
		boolean analyzeRs = (!"false".equals(_analyzeRs));/*默认统一解析*/
		String isSuccess = "";
		String msg = "";
		Object data = null;
		
		/*外接url(系统参数system_url)，绝对地址也须指向system_url所在的服务*/
		String system_url = baseService.getCommonFieldValueByName("system_url", "value");
		String url = StringUtils.startsWith(path, "http://") ? path : system_url + path;
		if(StringUtils.isNotBlank(path) && StringUtils.isNotBlank(system_url) && isSystemUrl(url, system_url)){
			try{
				String rs = InvokeRest.invokeRestService(params,url);
				if(StringUtils.isNotBlank(rs)){
					/*根据返回的resultCode判断返回状态*/
					if(analyzeRs){
						JSONObject jo = JSONObject.fromObject(rs);
						
						// Success needs resultCode equal to the string "0"; a missing code or any
						// other value reports failure with the service's message, or with an empty
						// one if there is none.
						if(jo.containsKey("resultCode") && "0".equals(jo.getString("resultCode"))){
							/*调用成功后解析返回的内容*/
							if(jo.containsKey("result") && jo.getString("result").length() > 0){
								// result must itself be JSON object text; otherwise the
								// JSONException handler below turns the call into a parse failure.
								data = JSONObject.fromObject(jo.getString("result"));
							}
							isSuccess = "success";
							msg = "服务调用成功";
						}else{
							isSuccess = "failure";
							msg = "失败," + jo.optString("message");
						}
					}else{
						data = JSONObject.fromObject(rs);
						isSuccess = "success";
						msg = "服务调用成功";
					}
					
				}else{
					// A blank reply still counts as success, with data left null.
					isSuccess = "success";
					msg = "服务返回空结果";
				}
			}catch(UniformInterfaceException e) {
				e.printStackTrace();
				isSuccess = "failure";
				msg = "服务调用失败";
			}catch(ClientHandlerException e1){
				e1.printStackTrace();
				isSuccess = "failure";
				msg = "服务调用失败";
			}catch(JSONException e2){
				e2.printStackTrace();
				isSuccess = "failure";
				msg = "解析JSON失败";
			}
		}else{
			isSuccess = "failure";
			msg = "失败,URL参数错误";
		}
		
		
		addResultInfo(isSuccess, msg, data);
		
		responseResult(response,getResultJSONStr());
	}
	
	/**
	 * url与system_url的协议、主机和端口相同时才转发
	 */
	private static boolean isSystemUrl(String url, String system_url){
		try{
			URI target = new URI(url), base = new URI(system_url);
			return StringUtils.equalsIgnoreCase(target.getScheme(), base.getScheme())
					&& StringUtils.equals(target.getRawAuthority(), base.getRawAuthority());
		}catch(URISyntaxException e){
			return false;
		}
	}
}
