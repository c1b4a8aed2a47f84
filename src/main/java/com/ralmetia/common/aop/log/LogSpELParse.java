/*
 * Evaluates a logging condition against a map of log values.
 */
package com.ralmetia.common.aop.log;

import java.util.Map;

public interface LogSpELParse {
	public Boolean parse(String el, Map<String, Object> varMap);
}
