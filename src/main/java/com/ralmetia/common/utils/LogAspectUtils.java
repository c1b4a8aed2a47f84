package com.ralmetia.common.utils;

import com.ralmetia.common.aop.log.LogAspect;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class LogAspectUtils {
	
	/**
	 * 获取logAspect
	 * @Title: getLogAspect
	 * @return LogAspect  
	 */
	public static LogAspect getLogAspect() {
		LogAspect logAspect = AppCtxUtils.getApplicationContext().getBean(LogAspect.BEAN_NAME, LogAspect.class);
		return logAspect;
	}
	
	/**
	 * 获取list<String> log列表
	 * @Title: getLogList
	 * @return List<String>  
	 */
	public static List<String> getLogList() {
		LogAspect logAspect = getLogAspect();
		if(logAspect != null){
			return logAspect.getLogList();
		}
		return null;
	}
	
	/**
	 * 合并log列表
	 * @Title: mergeLog
	 * @param list    
	 */
	public static void mergeLog(List<String> list) {
		// A null argument is treated as an empty list. The aspect's log list must not be null at
		// this point.
		getLogList().addAll(list != null ? list:new LinkedList<String>());
	}
	
	/**
	 * 复制log列表
	 * @Title: copyLogList
	 * @param dest
	 * @return List<String>  
	 */
	public static List<String> copyLogList(List<String> dest) {
		List<String> destList = null;
		//从aop获取log列表
		List<String> logs = getLogList();
		//拷贝
		if(logs != null && logs.size() > 0){
			// Collections.copy needs the destination to be at least as long as the source, so the
			// list is first filled with logs.size() nulls.
			destList = new LinkedList<String>(Arrays.asList(new String[logs.size()]));
			Collections.copy(destList, logs);
		}
		if(destList != null){
			dest.addAll(destList);//合并
		}
		// Returns null and leaves dest untouched when there are no logs.
		return destList;
	}
	
	/**
	 * 清除log列表
	 * @Title: clearLogList
	 */
	public static void clearLogList() {
		List<String> logs = getLogList();
		// Clears the list in place, so every holder of the same list sees it emptied. The aspect's
		// reference is dropped after that.
		logs.clear();
		getLogAspect().setLogList(null);
	}
	
	
	/**
	 * 复制log并清除
	 * @Title: doCopyLogList
	 * @param dest
	 * @return List<String>  
	 */
	public static List<String> doCopyLogList(List<String> dest) {
		List<String> logs = null;
		// Copy and clear run under one class lock, so two callers of this method cannot interleave
		// the two steps.
		synchronized (LogAspectUtils.class) {
			logs = copyLogList(dest);
			clearLogList();
		}
		return logs;
	}
	
}
