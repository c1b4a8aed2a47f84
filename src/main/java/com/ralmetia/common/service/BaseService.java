/*
 * Read-only transactional service over system parameters, which are held as CommonObject records
 * in a Redis DAO, plus a few pass-through lookups and a log write through LogDao. The value
 * lookups fetch records by parent name or by name. They then read fields by name through
 * reflection and turn each value into text with String.valueOf, so comparisons and results are
 * plain strings. I18NService and SysLogTplService extend it to reuse these lookups.
 */
package com.ralmetia.common.service;

import com.ralmetia.common.dao.jpa.LogDao;
import com.ralmetia.common.dao.redis.BaseCommonRedisDao;
import com.ralmetia.common.entity.CommonObject;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springside.modules.mapper.JsonMapper;

/**
 * 
 * <p>Description: 提供与Common相关的Service</p>
 */
@Component("baseService")
@Transactional(readOnly = true)
public class BaseService {
	protected Logger logger = LoggerFactory.getLogger(getClass());
	protected static JsonMapper binder = JsonMapper.nonDefaultMapper();
	
	@Autowired
	private BaseCommonRedisDao commonRedisDao;
	
	@Autowired
	private LogDao logDao;
	/**
	 * 
	* <p>Description: 以ParentName为查询条件返回系统参数集合</p>
	* <p>Param: parentName 系统参数值</p>
	* <p>Return: 系统参数对象集合</p>
	 */
	public List<CommonObject> getCommonList(String parentName){
		// Returns the DAO's list as-is, so its order is the order getCommonFieldValue scans.
		return commonRedisDao.getCommondataByParentName(parentName);
	}
	/**
	 * 
	* <p>Description: 以类属性为条件获取需要的值</p>
	* <p>Param: parentName 系统参数名称</p>
	* <p>Param: xname 条件名称</p>
	* <p>Param: xvalue 条件值</p>
	* <p>Param: yname 返回值类型</p>
	* <p>Return: 返回值</p>
	 */
	public String getCommonFieldValue(String parentName,String xname,String xvalue,String yname){
		// A null list returns the searched xvalue itself, whereas an empty list or no match
		// returns "".
		List<CommonObject> commons = commonRedisDao.getCommondataByParentName(parentName);
		if(commons == null){
			return xvalue;
		}else{
			for(CommonObject common: commons){
				Field xfield = null;
				Field yfield = null;
				try {
					// getDeclaredField only sees fields declared on the record's own runtime
					// class, not inherited ones.
					xfield = common.getClass().getDeclaredField(xname);
					yfield = common.getClass().getDeclaredField(yname);
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
				
				// Both fields are made accessible so that private fields of the record can be read
				// below.
				Field.setAccessible(new Field[]{xfield,yfield}, true);
				
				String _xvalue = "";
				String _yvalue = "";
				
				try {
					// String.valueOf maps a null field value to the text "null", which is what
					// gets compared and returned.
					_xvalue = String.valueOf(xfield.get(common));
					_yvalue = String.valueOf(yfield.get(common));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				
				// The first record in DAO list order whose x field matches wins; later records are
				// not examined.
				if(_xvalue.equals(xvalue)){
					return _yvalue;
				}
			}
		}
		
		return "";
	}
	/**
	 * 
	* <p>Description: 根据父节点和X值返回【可以是多个】的指定Y字段值</p>
	* 
	* <p>Param: parentName 父节点名（必填）</p>
	* <p>Param: xname 属性名（必填）</p>
	* <p>Param: xvalueStr 属性值（多个属性值，用“,”分割）</p>
	* <p>Param: yname 请求属性名（必填）</p>
	* <p>Return: xvalue属性对应的多个请求属性值（类型：HashMap{xvalue,yvalue}）</p>
	 */
	public HashMap<String,String> getCommonMultiFieldValue(String parentName,String xname,String xvalueStr,String yname){
		HashMap<String,String> yvalues = new HashMap<String,String>();
		
		// The split does no trimming, so "a, b" looks for "a" and " b"; a blank string leaves the
		// filter empty.
		String[] xvalue = new String[0];   
        if(StringUtils.isNotBlank(xvalueStr)){
			xvalue = xvalueStr.split(",");
		}	
		
		List<CommonObject> commons = commonRedisDao.getCommondataByParentName(parentName);
		for(CommonObject common: commons){
			Field xfield = null;
			Field yfield = null;
			try {
				xfield = common.getClass().getDeclaredField(xname);
				yfield = common.getClass().getDeclaredField(yname);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			
			Field.setAccessible(new Field[]{xfield,yfield}, true);
			
			String _xvalue = "";
			String _yvalue = "";
			
			
			try {
				_xvalue = String.valueOf(xfield.get(common));
				_yvalue = String.valueOf(yfield.get(common));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			
			// With no requested values, every record's x/y pair is kept; in both branches a
			// repeated x value lets the later record overwrite the earlier one in the map.
			if(xvalue.length > 0){
				/*只取请求的value*/
	        	for(int i=0;i<xvalue.length;i++){
	        		if(_xvalue.equals(xvalue[i])){
	        			yvalues.put(_xvalue,_yvalue);
	        			break;	
					}	
	        	}
			}else{
				yvalues.put(_xvalue,_yvalue);
			}
		}
		
		return yvalues;
	}
	
	/**
	 * 
	* <p>Description: 根据属性name得到特定系统参数属性【yname】的值</p>
	* <p>Param: name 系统参数名字</p>
	* <p>Param: yname 系统参数属性名</p>
	* <p>Return: 系统参数属性值</p>
	 */
	public String getCommonFieldValueByName(String name,String yname){
		String _yvalue = "";
		// An unknown name leaves the result as "".
		CommonObject common = commonRedisDao.getCommondataByName(name);
		if(common != null){
			Field xfield = null;
			Field yfield = null;
			try {
				xfield = common.getClass().getDeclaredField("name");
				yfield = common.getClass().getDeclaredField(yname);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			
			Field.setAccessible(new Field[]{xfield,yfield}, true);		
			
			try {
				// The value comes from the single record matched by name, with a null value
				// rendered as "null".
				_yvalue = String.valueOf(yfield.get(common));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		
		return _yvalue;
	}
	
	public CommonObject getCommondataByName(String name){
		return commonRedisDao.getCommondataByName(name);
	}
	
	
	/**
	 * 
	* <p>Description: 记录操作日志</p>
	* 
	* <p>Param: appHost 系统host</p>
	* <p>Param: ip 用户登录ip</p>
	* <p>Param: userName 用户名字</p>
	* <p>Param: logLevel 日志级别</p>
	* <p>Param: operateType 操作类型</p>
	* <p>Param: moduleName 模块名称</p>
	* <p>Param: msg 日志信息内容</p>
	* <p>Param: opttime 耗时（ms）</p>
	* <p>Param: currentTime 当前日期</p>
	 */
	
	public void saveSysLog(String appHost,String ip,String userName,String logLevel,String operateType,
			String moduleName,String msg,int opttime,String currentTime){
		
		logDao.saveSysLog(appHost, ip, userName, logLevel, operateType, moduleName, msg, opttime, currentTime);
	}
	
	public String getModuleNameByRequestUrl(String aurl){
		return commonRedisDao.getModuleNameByActionUrl(aurl);
	}
	
	public List<String> getUserRoles(String userId){
		return commonRedisDao.getUserRoles(userId);
	}
	
	/**
	 * 
	* <p>Description: 根据userId检索用户的地市权限</p>
	* <p>Param: userId 用户ID</p>
	* <p>Return: List<String> 该用户的所有地市权限</p>
	 */
	public List<String> getUserAreas(String userId){
		return logDao.getUserAreas(userId);
	}
}
