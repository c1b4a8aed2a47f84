/*
 * Formats the current time as text.
 */
package com.ralmetia.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

	/**
	 * 当前时间，格式yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentDatetime() {
		// A new formatter per call, since SimpleDateFormat is not thread-safe; the JVM's default
		// time zone applies.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
