/*
 * Builds system log lines from templates with two placeholder kinds: ${key} names a message
 * resolved from resource bundles, and #{key} names a value the caller supplies. getLog collects
 * the ${} keys and loads the log bundle and any extra bundles through I18NService. It then
 * substitutes messages first and caller values second. dealDefaultTpl assembles a template from
 * segments of Syslog.DEFAULT_TPL, and getEmptyValueMap seeds the built-in value keys.
 */
package com.ralmetia.common.service;

import com.ralmetia.common.annotation.Syslog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 系统日志模板服务
 */
@Service("sysLogTplService")
public class SysLogTplService extends BaseService {
	private Logger log = LoggerFactory.getLogger(getClass());
	
	
	/**
	 * The lazy group stops at the first closing brace, so "#{a}x#{b}" yields a first key of "a".
	 */
	public static final Pattern VALUE_PATTERN = Pattern.compile("#\\{(.*?)\\}.*");//盛放value的表达式中#{key}的key
	public static final Pattern Message_key_PATTERN = Pattern.compile("\\$\\{(.*?)\\}.*");//模板中消息占位符${key}的key

	//内部参数,传入值
	public static final String SYSLOG_OPTTYPE = "syslog.optType";
	public static final String SYSLOG_METHOD = "syslog.method";
	public static final String SYSLOG_ARGS = "syslog.args";
	public static final String SYSLOG_RESULTCOUNT = "syslog.resultCount";
	public static final String SYSLOG_ERRORMSG = "syslog.errorMsg";
	public static final String SYSLOG_COST = "syslog.cost";
	public static final String SYSLOG_RESULT ="syslog.result";
	
	public static final String[] INNER_VALUE_KEYS = new String[]{SYSLOG_OPTTYPE,SYSLOG_METHOD,SYSLOG_ARGS,SYSLOG_RESULTCOUNT,SYSLOG_ERRORMSG,SYSLOG_COST,SYSLOG_RESULT};
	
	@Autowired
	private I18NService i18NService;

	
	
	/**
	 * 
	 * <p>Description: 据默认的配置获取日志模板</p>
	 * @param isLogParams
	 * @param islogRsltCount
	 * @param isLogErrorMsg
	 */
	public String dealDefaultTpl(boolean isLogParams,boolean islogRsltCount,boolean isLogErrorMsg){
		// DEFAULT_TPL must split into at least seven comma-separated segments. Segments 0, 1, 5
		// and 6 are always kept and segments 2 to 4 follow the flags, so with all flags false four
		// segments remain.
		String[] tplSplit = Syslog.DEFAULT_TPL.split(",");
		List<String> tmpTpl = new LinkedList<String>();
		tmpTpl.add(tplSplit[0]);
		tmpTpl.add(tplSplit[1]);
		if(isLogParams){
			tmpTpl.add(tplSplit[2]);
		}
		if(islogRsltCount){
			tmpTpl.add(tplSplit[3]);
		}
		if(isLogErrorMsg){
			tmpTpl.add(tplSplit[4]);
		}
		tmpTpl.add(tplSplit[5]);
		tmpTpl.add(tplSplit[6]);
		
		return StringUtils.join(tmpTpl.toArray(new String[0]), ",");
	}
	

	
	/**
	 * 
	 * <p>Description: 将占位符中的kv替换到原字符串中</p>
	 * @param tpl 模板
	 * @param keyMap 键值对，isMsgKey为true时替换占位符${key}，否则替换占位符#{key}
	 * @param isMsgKey
	 */
	private String replacePlaceHolder(String tpl,Map<String,Object> keyMap,boolean isMsgKey){
		String rltStr = tpl;
		for(String key:keyMap.keySet() ){
			// Whitespace is allowed inside the braces, so "${ name }" also matches the key "name".
			String regex = "\\{\\s*?" + key + "\\s*?\\}";
			regex = (isMsgKey) ?"\\$"+regex:"#"+regex;
			// A null value is skipped, leaving its placeholder in the text;
			// Matcher.quoteReplacement keeps any $ and \ in values literal.
			Object value = keyMap.get(key);
			if(value == null){
				continue;
			}
			rltStr = rltStr.replaceAll(regex, Matcher.quoteReplacement(value.toString()));
		}
		return rltStr;
	}
	
	/**
	 * 
	 * <p>Description: 返回组装好的日志</p>
	 * @param tpl
	 * @param valueMap 值输入的key应为 #{valueKey}中的valueKey，非resourceBundle中的key
	 * @param resourceBaseNames 支持多个资源文件，优先级按照传入顺序
	 */
	public String getLog(String tpl,Map<String,Object> valueMap,String... resourceBaseNames){
		String logStr = "";
		Set<String> messageKeys = this.getMessageKeys(tpl);//获取模板中变量的key列表
		Map<String,Object> msgKeymap = new HashMap<String,Object>();
		HashMap<String,String> resourceMap = new HashMap<String,String>();
		
		//处理资源文件,一次性全部加载出来
		List<String> baseNameList = new LinkedList<String>();
		baseNameList.add(I18NService.LOG_BUNDLE);
		if(resourceBaseNames != null && resourceBaseNames.length>0){
			baseNameList.addAll(Arrays.asList(resourceBaseNames));
		}
		ResourceBundle rb = null;
		for(String baseName : baseNameList){
			// The log bundle is loaded first and later bundles overwrite its entries, so for a
			// shared key the last bundle listed supplies the text; each call also replaces
			// I18NService's cached bundle.
			rb = i18NService.getCurrentRb(baseName);
			
			for(String key:rb.keySet()){
				resourceMap.put(key, rb.getString(key));
			}
			
		}
		
		//组装消息
		for(String msgKey:messageKeys){
			String msgKeyVal = resourceMap.get(msgKey);
			if(StringUtils.isBlank(msgKeyVal)){
				log.warn("未找到日志国际化文件中的key : "+msgKey+"！若未配置，请先配置。");
			}
			// A missing key is still put with a null value, which replacePlaceHolder skips, so its
			// ${key} stays in the output; messages are filled before caller values, so a #{...}
			// inside message text is filled as well.
			msgKeymap.put(msgKey, msgKeyVal);
		}
		
		//先把模板中的msg占位符整定替换好
		tpl = this.replacePlaceHolder(tpl, msgKeymap, true);
		
		//模板中的其他占位符替换
		logStr = this.replacePlaceHolder(tpl, valueMap, false);
		
		return logStr;
	}
	
	/**
	 * 
	 * <p>Description: tpl中message表达式用key值</p>
	 * @param tpl
	 * @return 表达式用key值
	 */
	private Set<String> getMessageKeys(String tpl){
		
		return this.toPattern(tpl,Message_key_PATTERN);

	}
	
	/**
	 * 
	 * <p>Description: tpl中变量用的key</p>
	 * @param tpl
	 */
	public Set<String> getValueKeys(String tpl){
		return this.toPattern(tpl, VALUE_PATTERN);
	}

	/**
	 * 
	 * <p>Description: 将指定tpl转换匹配成key</p>
	 * @param tpl
	 * @param pattern
	 */
	private Set<String> toPattern(String tpl,Pattern pattern){
		Matcher matcher = pattern.matcher(tpl);
		Set<String> keyList = new HashSet<String>();
		int index=0;
		String findKey = "";
		// Because the pattern ends in .*, a match runs to the end of the text; restarting at
		// end(1) finds the next placeholder, so "${a}x${b}" yields a and then b.
		while(matcher.find(index)){
			findKey = matcher.group(1);
			keyList.add(findKey);
			index = matcher.end(1);
		}
	return keyList;
	}


	/**
	 * 
	 * <p>Description: 获取内置value key的map</p>
	 */
	public Map<String,Object> getEmptyValueMap(){
		Map<String,Object> map = new HashMap<String,Object>();
		for(String vk:INNER_VALUE_KEYS){
			// The values are empty strings, not null, so unfilled built-in placeholders are
			// replaced by nothing rather than left in place.
			map.put(vk, "");
		}
		return map;
	}
	
	
	
}
