/*
 * Builds backend REST URLs from common.properties. A relative url is prefixed with the restServer
 * setting, which is held in a static cache shared by all instances; the other overload returns a
 * caller-chosen property directly.
 */
package com.ralmetia.common.rest;

import com.ralmetia.common.utils.PropertiesUtil;

import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestReq {
	/*server地址*/
	private static String server_url_cache;

	private String url;
	private Map<String, Object> params;
	
	private Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}
	
	/**
	 * 
	* <p>Description: 根据common.properties中的restServer配置获取Server地址</p>
	 */
	private void initServerUrl(){
		Properties p = PropertiesUtil.getProperties("common.properties");
		String restServer = p.getProperty("restServer");
		if(StringUtils.isNotBlank(restServer)){
			server_url_cache = restServer;
		}else{
			server_url_cache = "";
			log.warn("后台rest服务器地址未配置，请检查common.proerties中restServer配置项");
		}
	}
	
	public String getFullUrl(){
		String fu = "";
		if(StringUtils.isNotBlank(this.url)){
			// A blank cache, including one left empty because restServer is unset, makes each call
			// re-read the properties file.
			if(StringUtils.isBlank(server_url_cache)){
				initServerUrl();
			}
			
			fu = server_url_cache + this.url;
		}
		
		return fu;
	}
	
	public String getFullUrl(String keys){
		String fullUrl = "";
		Properties p = PropertiesUtil.getProperties("common.properties");
		// This overload ignores both the url field and the cache, reading the named key afresh on
		// each call and returning "" when it is blank.
		String restServer = p.getProperty(keys);
		if(StringUtils.isNotBlank(restServer)){
			fullUrl = restServer;
		}else{
			log.warn("后台rest服务器地址未配置，请检查common.proerties中配置项");
		}
		
		return fullUrl;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the params
	 */
	public Map<String, Object> getParams() {
		return params;
	}

	/**
	 * @param params the params to set
	 */
	public void setParams(Map<String, Object> params) {
		this.params = params;
	}
	
}
