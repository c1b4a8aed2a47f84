/*
 * Posts a JSON request body to a REST URL with the Jersey client and wraps the outcome in a
 * RestResp. invokeRestService does the blocking POST and returns the reply body as a string, and
 * invokeInNewThread hands that same call to an InvokeThread. Both full invoke forms turn the
 * RestReq params into JSON and post them either synchronously or in a new thread. When analysis is
 * on, they read resultCode, result and message from the reply to fill the response's data, success
 * and msg. The main method is a hand-run example of a map identify query.
 */
package com.ralmetia.common.utils;

import com.ralmetia.common.rest.RestReq;
import com.ralmetia.common.rest.RestResp;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

public class InvokeRest 
{
	
	/**
	 * Builds a new Client on every call; Jersey exceptions for HTTP error statuses and connection
	 * failures pass straight to the caller.
	 */
	public static String invokeRestService(String reqParam,String url) throws UniformInterfaceException,ClientHandlerException
	{
		ClientConfig cc=new DefaultClientConfig();
		Client c=Client.create(cc);
		WebResource wr=c.resource(url);
		
		return wr.post(String.class,reqParam);
	}
	
	/**
	 * The empty string is returned at once, so the caller never sees the reply or any failure from
	 * the thread.
	 */
	public static String invokeInNewThread(String reqParam,String url)
	{
		Thread t = new Thread(new InvokeThread(reqParam,url));
		t.start();
		return "";
	}
	
	/**
	 * Shortcut that calls synchronously and parses the reply as JSON.
	 */
	public static RestResp invoke(RestReq req)
	{
		return invoke(req,true,false);
	}
	public static RestResp invoke(RestReq req,String keys)
	{
		return invoke(req,keys,true,false);
	}
	
	/**
	 * The result starts as failure with an empty message and null data. Each branch below only
	 * overwrites what it learns, and the three setters at the end always run. Exceptions other
	 * than the two Jersey types propagate, such as those from JSONObject.fromObject.
	 */
	public static RestResp invoke(RestReq req,boolean isAnalyze,boolean isAsync)
	{
		RestResp resp = new RestResp();
		String params = JSONObject.fromObject(req.getParams()).toString();
		String msg = "";
		boolean isSuccess = false;
		Object data = null;
		if(StringUtils.isNotBlank(req.getUrl())){
			try{
				if(isAsync)
				{
					// Success here only means the thread was started; no reply is examined.
					invokeInNewThread(params,req.getFullUrl());
					isSuccess = true;
					msg = "异步调用成功";
				}else{
					String rs = invokeRestService(params,req.getFullUrl());
					if(StringUtils.isNotBlank(rs))
					{
						if(isAnalyze)
						{
							try {
								// A failed cast, a parse error or any other exception in this
								// block is reported as the JSON-parse-failure message, with
								// success left false.
								JSONObject jo = (JSONObject) GsonJavaJsonUtil.jsonToBean(rs);
								// Success needs resultCode to equal the string "200". For example,
								// {"resultCode":"200","result":""} gives success with data left
								// null, because an empty result is not copied.
								if(jo.containsKey("resultCode") && "200".equals(jo.getString("resultCode")))
								{
									if(jo.containsKey("result") && jo.getString("result").length()>0)
									{
										data = jo.get("result");
									}
									isSuccess = true;
									msg = "服务调用成功";
								}
								else
								{
									msg = "失败,"+jo.getString("message");
								}
							} catch (Exception e) {
								e.printStackTrace();
								msg = "解析JSON失败";
							}
						}else{
							// Without analysis, any non-blank reply counts as success and the raw
							// text becomes the data.
							isSuccess = true;
							data = rs;
						}
						
					}else{
						msg = "服务返回空结果";
					}
				}
			}catch (UniformInterfaceException e) {
				e.printStackTrace();
				msg = "服务调用失败";
			} catch (ClientHandlerException e) {
				e.printStackTrace();
				msg = "服务调用失败";
			}
		}else{
			msg = "URL参数错误";
		}
		resp.setData(data);
		resp.setSuccess(isSuccess);
		resp.setMsg(msg);
		return resp;
	}
	
	
	
	/**
	 * Same flow as the three-argument form, but the URL comes from getFullUrl(keys) and no
	 * blank-URL check is made first.
	 */
	public static RestResp invoke(RestReq req,String keys,boolean isAnalyze,boolean isAsync)
	{
		RestResp resp = new RestResp();
		String params = JSONObject.fromObject(req.getParams()).toString();
		String msg = "";
		boolean isSuccess = false;
		Object data = null;
		try{
			if(isAsync)
			{
				invokeInNewThread(params,req.getFullUrl(keys));
				isSuccess = true;
				msg = "异步调用成功";
			}else{
				String rs = invokeRestService(params,req.getFullUrl(keys));
				if(StringUtils.isNotBlank(rs))
				{
					if(isAnalyze)
					{
						try {
							JSONObject jo = (JSONObject) GsonJavaJsonUtil.jsonToBean(rs);
							if(jo.containsKey("resultCode") && "200".equals(jo.getString("resultCode")))
							{
								if(jo.containsKey("result") && jo.getString("result").length()>0)
								{
									data = jo.get("result");
								}
								isSuccess = true;
								msg = "服务调用成功";
							}
							else
							{
								msg = "失败,"+jo.getString("message");
							}
						} catch (Exception e) {
							e.printStackTrace();
							msg = "解析JSON失败";
						}
					}else{
						isSuccess = true;
						data = rs;
					}
					
				}else{
					msg = "服务返回空结果";
				}
			}
		}catch (UniformInterfaceException e) {
			e.printStackTrace();
			msg = "服务调用失败";
		} catch (ClientHandlerException e) {
			e.printStackTrace();
			msg = "服务调用失败";
		}
		
		resp.setData(data);
		resp.setSuccess(isSuccess);
		resp.setMsg(msg);
		return resp;
	}
	
	
	public static void main(String[] args) {
		// The demo parameters are both appended to this URL as a query string and sent as the POST
		// body.
		String url = "http://203.0.113.17:8888/arcgis/rest/services/jiangsu/jiangsuall/MapServer/identify?";
		JSONObject jo = new JSONObject();
		jo.put("geometryType", "esriGeometryPoint");
		try
		{
			// JSON-valued parameters are URL-encoded before they are stored, so the later string
			// concatenation gives a valid query string; plain values are left as they are.
			jo.put("geometry", URLEncoder.encode("{\"x\":118.46608467202448,\"y\":32.81412378570739}","utf-8"));
			jo.put("sr", "4326");
			jo.put("layers", "54");
			jo.put("tolerance", "200");
			jo.put("mapExtent",URLEncoder.encode("{\"xmin\":118.45005159316264,\"ymin\":32.80064905644559,\"xmax\":118.48211775088632,\"ymax\":32.82759851496918}","utf-8"));
			jo.put("imageDisplay", URLEncoder.encode("651,383,96","utf-8"));
			jo.put("returnGeometry", "false");
			jo.put("f", "json");
		} catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}  
		
		for (Object key : jo.keySet())
		{
			// Each pair is appended as key=value&, which leaves a trailing ampersand.
			url = url + key.toString()+"="+jo.getString(key.toString())+"&";
		}
		
		System.out.println(url);
		String rs = invokeRestService(jo.toString(), url);
		JSONObject rso = JSONObject.fromObject(rs);
		JSONArray results = rso.getJSONArray("results");
		// Assumes at least one result; an empty array makes get(0) fail.
		JSONObject firstResult = (JSONObject) results.get(0);
		System.out.println(firstResult);
		String city = firstResult.getString("CITY");
		System.out.println(city);
	}
}
