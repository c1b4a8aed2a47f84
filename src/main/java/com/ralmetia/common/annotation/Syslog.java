/*
 * Marks methods whose calls get a system log entry; runtime retention lets LogAspect (for service
 * and dao methods) and LogInterceptor (for MVC handler methods) read it by reflection. Its
 * attributes choose whether to log: enabled plus a spEL condition. They also set the operation
 * type recorded, whether parameters go into the default template, and which template and message
 * bundles format the entry.
 */
package com.ralmetia.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 系统日志注解
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Syslog {
	/**
	 * Each constant carries a code and a display name. LogInterceptor saves the code with the
	 * record, and both logging paths put the name into the template values.
	 */
	public enum OptType {
		QUERY("01", "查询"), ADD("02", "新增"), EDIT("03", "修改"), DELETE("04", "删除"), DEPLOY("05", "部署"), EXPORT("06", "导出"), IMPORT("07", "导入"), UPDATE_MEMORYDATA("08", "更新内存数据库"), OTHER("09", "其他操作");
		private String code;
		private String name;
		private OptType(String code, String name) {
			this.code = code;
			this.name = name;
		}
		@Override
		public String toString() {
			// For example, ADD prints as "[02,新增]".
			return "[" + this.code + "," + this.name + "]";
		}
		public String getCode() {
			return this.code;
		}
		public String getName() {
			return this.name;
		}
	}
	
	/**
	 * LogAspect and LogInterceptor compare tpl() with this constant using StringUtils.equals. When
	 * they match, sysLogTplService.dealDefaultTpl builds the template instead, so this text works
	 * as a marker for "use the default". Note that the params label is paired with the args value.
	 */
	public static final String DEFAULT_TPL = "${syslog.optType}:[#{syslog.optType}]" + ","
	+ "${syslog.method}:[#{syslog.method}]" + ","
	+ "${syslog.params}:[#{syslog.args}]" + ","
	+ "${syslog.resultCount}:[#{syslog.resultCount}]" + ","
	+ "${syslog.errorMsg}:[#{syslog.errorMsg}]" + ","
	+ "${syslog.result}:[#{syslog.result}]" + ","
	+ "${syslog.cost}:[#{syslog.cost}]";
	
	/**
	 * 是否进行日志记录
	 * 
	 * @return
	 */
	boolean enabled() default true;
	
	/**
	 * 模块名称
	 * 
	 * @return
	 */
	String moduleName() default "";
	
	/**
	 * 日志中是否记录输入参数，默认不记录
	 * 
	 * @return
	 */
	boolean isLogParams() default false;
	
	/**
	 * 操作类型
	 * 
	 * @return
	 */
	OptType optType();

	/**
	 * 自定义需要记录日志的条件
	 * 
	 * @return
	 */
	String spEL() default "true";
	
	/**
	 * 日志模板国际化文件，默认使用当前系统默认的国际化文件
	 * 
	 * @return
	 */
	String[] i18nBaseNames() default {};
	
	/**
	 * 自定义日志输出模板,使用语法为：${syslog.key1}:[#{syslog.key1}]
	 * 
	 * @return
	 */
	String tpl() default DEFAULT_TPL;
}
