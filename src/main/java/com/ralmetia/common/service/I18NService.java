/*
 * Resolves the system locale from the current_local parameter and serves one cached
 * ResourceBundle, plus an I18NReader built from it, swapping both under a lock on this service.
 * getI18NReader wraps whichever bundle the latest getCurrentRb call left, so that call must come
 * first.
 */
package com.ralmetia.common.service;

import com.ralmetia.common.utils.I18NReader;

import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

/**
 * <p>Description: 国际化实现</p>
 */
@Service("i18NService")
public class I18NService extends BaseService{
	private I18NReader i18NReader;
	private ResourceBundle rb;//当前资源文件
	public static final String LOG_BUNDLE = "i18n.LogBundle";
	public static final String DEFAULT_BUNDLE = "i18n.ApplicationBundle";
	
	private String resourceName="";
	
	/**
	 * 
	 * <p>Description: 查询系统国际化Local</p>
	 * 格式为zh_CN
	 */
	public String getI18NLocale(){
		String locale = getCommonFieldValueByName("current_local", "value");
		if(StringUtils.isBlank(locale)){
			locale = "zh_CN";//默认为中文简体
		}
		return locale;
	}
	
	/**
	 * 
	 * <p>Description: 获取当前Locale的资源文件ResourceBundle </p>
	 * - ResourceBundle rb为单实例，如果Locale或资源名不同，则替换
	 */
	public ResourceBundle getCurrentRb(String resourceName){
		// The locale must be language_COUNTRY text: "zh_CN" becomes Locale("zh","CN").
		String[] l = this.getI18NLocale().split("_");
		Locale locale = new Locale(l[0],l[1]);
		synchronized(this){//rb和resourceName为共享字段，替换和返回须在同一锁内
			if(rb == null || !locale.equals(rb.getLocale()) || !StringUtils.equals(this.resourceName, resourceName)){//locale不一致则修改
				if(StringUtils.isNotBlank(resourceName)){
					rb =  ResourceBundle.getBundle(resourceName, locale);
				}else{
					rb =  ResourceBundle.getBundle(DEFAULT_BUNDLE, locale);
				}
			}
			// The requested name, blank or not, is recorded even without a reload, so repeating
			// the same name reuses rb.
			this.resourceName =	resourceName;
			return rb;
		}
	}
	
	/**
	 * 
	 * <p>Description: 获取I18NReader</p>
	 */
	public I18NReader getI18NReader(){
		synchronized(this){
			if(i18NReader == null){
				i18NReader = new I18NReader(rb);
			}else if(!rb.getLocale().equals(i18NReader.getRb().getLocale())){
				i18NReader = new I18NReader(rb);
			}
		}
		return i18NReader;
	}
}
