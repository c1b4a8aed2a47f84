/*
 * Decides whether a log entry is written by evaluating the Syslog spEL text with the value map as
 * root object, so entries are reached by index, e.g. ['arg0'] == 'abc'. It defaults to true: a
 * blank expression, a failure to parse or evaluate (logged as an error) or a null result all give
 * true. Only an expression that evaluates to false suppresses logging.
 */
package com.ralmetia.common.aop.log;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.stereotype.Component;

@Component
public class LogSpELParseImpl implements LogSpELParse {

	private Logger log = LoggerFactory.getLogger(getClass());
	
	@Override
	public Boolean parse(String el, Map<String, Object> varMap){
		EvaluationContext context = new StandardEvaluationContext(varMap);
		Boolean result = true;
		ExpressionParser parser = new SpelExpressionParser();
		Expression exp = null;
		Boolean pr = null;
		if(StringUtils.isNotBlank(el)){
			try{
				exp = parser.parseExpression(el);
				pr = exp.getValue(context, Boolean.class);
			}catch(Exception e){
				log.error("spEl表达式有误", e);
			}
			if(pr != null){
				result = pr;
			}
		}
		return result;
	}
}
