/*
 * Around advice for Syslog-annotated service and dao methods: saveLog times the call and records
 * its outcome. It fills a value map, checks enabled plus the spEL condition, formats the entry
 * with the template and appends it to a per-thread list. That list is shared:
 * HibernateSqlInterceptor adds SQL to it, and LogInterceptor reads it at the end of a web request
 * and then sets it to null. Entries are appended as calls finish, so an inner annotated call's
 * entry precedes the entry of the call that made it.
 */
package com.ralmetia.common.aop.log;

import com.ralmetia.common.annotation.Syslog;
import com.ralmetia.common.entity.Page;
import com.ralmetia.common.service.I18NService;
import com.ralmetia.common.service.SysLogTplService;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.ClassUtils;
import org.springframework.util.StopWatch;

/**
 * The name is fixed because LogAspectUtils.getLogAspect, which HibernateSqlInterceptor and
 * LogInterceptor call, looks this bean up by BEAN_NAME.
 */
@Component(LogAspect.BEAN_NAME)
@Aspect
public class LogAspect {
	public static final String BEAN_NAME = "logAspect";
	
	private final Logger log = LoggerFactory.getLogger(getClass());
	
	//存放日志
	ThreadLocal<List<String>> threadLocal = new ThreadLocal<List<String>>();
	
	//是否需要记录日志
	ThreadLocal<Boolean> isNeedLog = new ThreadLocal<Boolean>();
	
	@Autowired
	private SysLogTplService sysLogTplService;
	@Autowired
	private I18NService i18NService;
	@Autowired
	private LogSpELParse logSpELParse;
	
	LogAspect(){
		log.info("###################################################################");
		log.info("日志切面初始化");
	}
	
	/**   
	 * 系统日志记录接口   
	 * @param pjp
	 */
	public Object saveLog(ProceedingJoinPoint pjp) throws java.lang.Throwable {
		// These flags select parts of the default template. isLogErrorMsg is set only when proceed
		// throws an Exception, and islogRsltCount only when the return value has a measurable
		// length.
		boolean isLog = false;
		boolean isLogErrorMsg = false;
		boolean islogRsltCount = false;
		boolean isLogParams = false;
		
		List<String> logList = getLogList();
		Signature signature = pjp.getSignature();
		Object[] args = pjp.getArgs();
		
		StopWatch stopwatch = new StopWatch(Thread.currentThread().getName());
		stopwatch.start();
		Object retVal = null;
		// -1 means "no count"; it stays -1 for a null result, a thrown exception, or a return type
		// getReturnValueLen does not measure.
		int len = -1;
		String errorMsg = "";
		String rltStr = "";
		try {
			// Any annotated call made inside proceed runs its own saveLog and finishes first, so
			// its entry is added to the list before this one.
			retVal = pjp.proceed();
			if (retVal != null){
				len = getReturnValueLen(retVal);
			}
			islogRsltCount = len > -1;
			rltStr = i18NService.getCurrentRb(I18NService.LOG_BUNDLE).getString("syslog.success");
		}
		catch (Exception e){
			isLogErrorMsg = true;
			rltStr = i18NService.getCurrentRb(I18NService.LOG_BUNDLE).getString("syslog.faiure");
			// A blank message falls back to toString, e.g. a message-less NullPointerException
			// gives "java.lang.NullPointerException".
			errorMsg = StringUtils.isNotBlank(e.getMessage()) ? e.getMessage() : e.toString();
			// Rethrown unchanged; the finally block still records the failed call before it
			// propagates.
			throw e;
		}
		finally {
			stopwatch.stop();
			// Looked up after the call; a null result makes isNeedLog return false, so nothing is
			// logged.
			Syslog anno = getAnnotation(pjp);
			
			// The template placeholders are filled from this map, and it is also the root object
			// the spEL condition is evaluated against.
			Map<String, Object> valueKeyMap = sysLogTplService.getEmptyValueMap();
			
			// Arrays.asList(args).toString() turns arguments "a" and 3 into "[a, 3]".
			valueKeyMap.put(SysLogTplService.SYSLOG_ARGS, Arrays.asList(args).toString());
			valueKeyMap.put(SysLogTplService.SYSLOG_COST, stopwatch.getTotalTimeMillis()+"");
			valueKeyMap.put(SysLogTplService.SYSLOG_METHOD, signature.getDeclaringTypeName() + "." + signature.getName());
			valueKeyMap.put(SysLogTplService.SYSLOG_OPTTYPE, anno == null ? "" : anno.optType().getName());
			valueKeyMap.put(SysLogTplService.SYSLOG_RESULTCOUNT, len);
			valueKeyMap.put(SysLogTplService.SYSLOG_ERRORMSG, errorMsg);
			valueKeyMap.put(SysLogTplService.SYSLOG_RESULT, rltStr);
			
			// Adds keys arg0, arg1, ... so a spEL condition can test single arguments; a null
			// argument is stored as the text "null".
			for (int i = 0; i < args.length; i++) {
				valueKeyMap.put("arg"+i, String.valueOf(args[i]));
			}
			isLog = isNeedLog(anno, valueKeyMap);
			if (isLog){
				// anno is non-null here, because isNeedLog returns false for a missing annotation.
				isLogParams = anno.isLogParams();
				String tpl = anno.tpl();
				if(StringUtils.equals(tpl, Syslog.DEFAULT_TPL)){
					tpl = sysLogTplService.dealDefaultTpl(isLogParams, islogRsltCount, isLogErrorMsg);
				}
				String logStr = sysLogTplService.getLog(tpl, valueKeyMap, anno.i18nBaseNames());
				log.info(logStr);
				logList.add(logStr);
				setLogList(logList);
			}
		}
		return retVal;
	}

	/**
	 * 获取返回值长度
	 * @param value
	 * @return
	 */
	public int getReturnValueLen(Object value){
		// Arrays of any element type give their length; List, Set and Map give their size; a Page
		// gives its element count, or -1 if it has no element list. For example, a List of 3 gives
		// 3, and a String gives -1.
		int len = -1;
		if (value != null){
			if (value instanceof byte[]) {
				len = ((byte[]) value).length;
			} else if (value instanceof char[]) {
				len = ((char[]) value).length;
			} else if (value instanceof short[]) {
				len = ((short[]) value).length;
			} else if (value instanceof int[]) {
				len = ((int[]) value).length;
			}  else if (value instanceof long[]) {
				len = ((long[]) value).length;
		   } else if (value instanceof double[]) {
				len = ((double[]) value).length;
			} else if (value instanceof float[]) {
				len = ((float[]) value).length;
			} else if (value instanceof boolean[]) {
				len = ((boolean[]) value).length;
			} else if (value instanceof byte[]) {
				len = ((byte[]) value).length;
			} else if (value instanceof Object[]) {
				len = ((Object[]) value).length;
			} else if(value instanceof List<?>){
				len = ((List<?>) value).size();
			} else if(value instanceof Set<?>){
				len = ((Set<?>) value).size();
			} else if(value instanceof Map<?, ?>){
				len = ((Map<?, ?>) value).size();
			} else if(value instanceof Page){
				len = ((Page)value).getElements() == null ? -1 : ((Page)value).getElements().size();
			}else {
				len = -1;
			}
		}
		return len;
	}
	
	/**
	 * 判断是否为基本数据类型,若为基本数据链类型，则返回对应的类型，否则返回null
	 * @param primitiveName
	 * @return
	 */
	private Class getPrimitiveClass(String primitiveName){
		// Matches names case-insensitively, so "INT" gives int.class. A blank name returns null
		// silently, and any other unknown name logs a warning and returns null.
		Class clazz = null;
		if (StringUtils.isNotBlank(primitiveName)){
			if (StringUtils.equalsIgnoreCase(primitiveName, "void")){
				clazz = void.class;
			} else if (StringUtils.equalsIgnoreCase(primitiveName, "boolean")){
				clazz = boolean.class;
			} else if (StringUtils.equalsIgnoreCase(primitiveName, "byte")){
				clazz = byte.class;
			} else if (StringUtils.equalsIgnoreCase(primitiveName, "short")){
				clazz = short.class;
			} else if (StringUtils.equalsIgnoreCase(primitiveName, "int")){
				clazz = int.class;
			} else if (StringUtils.equalsIgnoreCase(primitiveName, "float")){
				clazz = float.class;
			} else if (StringUtils.equalsIgnoreCase(primitiveName, "long")){
				clazz = long.class;
			} else if (StringUtils.equalsIgnoreCase(primitiveName, "double")){
				clazz = double.class;
			} else if (StringUtils.equalsIgnoreCase(primitiveName, "char")){
				clazz = char.class;
			} else {
				log.warn("unkonw primitive type");
			}
		}
		return clazz;
	}
	
	/**
	 * Rebuilds parameter types from the signature text, e.g. "java.lang.String,int" gives
	 * String.class and int.class; ClassUtils.forName also reads array names such as
	 * "java.lang.String[]". Names it cannot load go through getPrimitiveClass; a name that is
	 * neither leaves a null type, so the method is not found and null is returned.
	 * With no parameters clazzArr stays null, which getDeclaredMethod treats as none. Only methods
	 * declared on the target's own runtime class are found; otherwise the error is logged and null
	 * returned.
	 */
	private Syslog getAnnotation(ProceedingJoinPoint pjp){
		Class tarClass = pjp.getTarget().getClass();
		String methodName = pjp.getSignature().getName();
		String paramClassStr = pjp.getSignature().toLongString();
		paramClassStr = StringUtils.substringBetween(paramClassStr, "(", ")");
		
		String[] paramTypeArr = null;
		Class[] clazzArr = null;
		if (StringUtils.isNotBlank(StringUtils.trimToEmpty(paramClassStr))){
			paramTypeArr = paramClassStr.split(",");
			clazzArr = new Class[paramTypeArr.length];
			for (int i = 0; i< paramTypeArr.length; i++){
				try{
					clazzArr[i] = ClassUtils.forName(paramTypeArr[i], tarClass.getClassLoader());
				} catch (ClassNotFoundException e){
					clazzArr[i] = getPrimitiveClass(paramTypeArr[i]);
					log.info("is primitive type : {}", clazzArr[i]);
				}
			}
		}
		
		Method method = null;
		Syslog anno = null;
		try {
			method = tarClass.getDeclaredMethod(methodName, clazzArr);
			anno = method.getAnnotation(Syslog.class);
			
		} catch (SecurityException e) {
			log.error(e.getMessage(), e);
		} catch (NoSuchMethodException e) {
			log.error(e.getMessage(), e);
		}
		return anno;
	}

	/**
	 * False when the annotation is missing or disabled. Otherwise the spEL result decides, and
	 * LogSpELParseImpl returns true for a blank or failing expression.
	 */
	public boolean isNeedLog(Syslog anno, Map<String, Object> varMap){
		Boolean isLog = anno == null ? false : anno.enabled();
		if (isLog){
			isLog = logSpELParse.parse(anno.spEL(), varMap);
		}
		return isLog;
	}
	
	/**
	 * Both advices delegate to saveLog, so dao and service calls are logged the same way.
	 */
	@Around("daoPointCut()")
	public Object saveDaoLog(ProceedingJoinPoint pjp) throws java.lang.Throwable {
		return saveLog(pjp);
	}

	@Around("servicePointCut() ")
	public Object saveServiceLog(ProceedingJoinPoint pjp) throws java.lang.Throwable {
		return saveLog(pjp);
	}
	
	/**
	 * Matches methods under any com.ralmetia package with a "service" segment, but only when the
	 * method carries Syslog.
	 */
	@Pointcut("execution(* com.ralmetia..service..*(..)) && @annotation(com.ralmetia.common.annotation.Syslog)")
	public void servicePointCut(){
	}
	
	@Pointcut("execution(* com.ralmetia..dao..*(..)) && @annotation(com.ralmetia.common.annotation.Syslog)")
	public void daoPointCut() {
	}

	/**
	 * Creates a fresh LinkedList when the thread has none, including after LogInterceptor has set
	 * it to null, so callers never get null.
	 */
	public List<String> getLogList() {
		if(threadLocal.get() == null){
			setLogList(new LinkedList<String>());
		}
		return threadLocal.get();
	}
	
	public void setLogList(List<String> logList) {
		threadLocal.set(logList);
	}

	public boolean getIsNeedLog() {
		return isNeedLog.get();
	}

	public void setIsNeedLog(boolean isNeedLog) {
		this.isNeedLog.set(isNeedLog);
	}
	
	

}
