/*
 * Spring MVC interceptor that saves one combined log record per request whose handler method
 * carries Syslog. preHandle starts a per-thread stopwatch. postHandle stops it and builds the
 * value map from request parameters. It then checks enabled plus spEL, appends its own entry to
 * LogAspect's per-thread list, and joins the reversed list into a single record saved on a
 * separate thread. postHandle runs only when the handler returns normally, while afterCompletion
 * always runs and sets that list to null.
 */
package com.ralmetia.common.aop.log;

import com.ralmetia.common.annotation.Syslog;
import com.ralmetia.common.entity.ShiroUser;
import com.ralmetia.common.service.BaseService;
import com.ralmetia.common.service.I18NService;
import com.ralmetia.common.service.SysLogTplService;
import com.ralmetia.common.utils.CommonUtil;
import com.ralmetia.common.utils.DateUtil;
import com.ralmetia.common.utils.LogAspectUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StopWatch;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class LogInterceptor extends HandlerInterceptorAdapter {

	private static Logger log = LoggerFactory.getLogger(LogInterceptor.class);

	@Resource(name = "baseService")
	private BaseService baseService;

	@Autowired
	private SysLogTplService sysLogTplService;
	@Autowired
	private I18NService i18NService;
	@Autowired
	private LogSpELParse logSpELParse;
	
	/**
	 * Set for every request in preHandle, but read only in postHandle for annotated handler
	 * methods.
	 */
	ThreadLocal<StopWatch> tlsw = new ThreadLocal<StopWatch>();

	public LogInterceptor() {
		log.info("=====  logInterceptor has inited ....  ======");
	}

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
			throws Exception {
		StopWatch sw = new StopWatch(Thread.currentThread().getName());
		tlsw.set(sw);
		sw.start();
		return true;
	}

	@Override
	public void postHandle(final HttpServletRequest request, HttpServletResponse response, Object handler,
			ModelAndView modelAndView) throws Exception {
		// 初始化是否需要记录日志为false
		 boolean isNeedLog = false;
		 boolean isLogErrorMsg = false;
		 boolean islogRsltCount = false;
		 boolean isLogParams = false;
		LogAspect logAspect = LogAspectUtils.getLogAspect();
		HandlerMethod handlerMethod = null;

		List<String> loglist = logAspect.getLogList();

		// Static resources and other non-HandlerMethod handlers are never logged here.
		if (handler != null && handler instanceof HandlerMethod) {
			handlerMethod = (HandlerMethod) handler;
			Syslog anno = getAnnotation(handlerMethod);

			if (anno != null) {
			
				// Cost covers the span from preHandle to postHandle, so view rendering is not
				// included.
				tlsw.get().stop();
				long costTime = tlsw.get().getTotalTimeMillis();
				final int costTimeInt = (int)costTime;
				
				String uri = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getRequestURI();
				String rltStr = i18NService.getCurrentRb(I18NService.LOG_BUNDLE).getString("syslog.success");
				
				Map<String, Object> valueKeyMap = sysLogTplService.getEmptyValueMap();
				
				Map<String, String[]> reqMap = request.getParameterMap();
				List<String> mapStringValue = new ArrayList<String>();
				// Each parameter becomes "name=[v1, v2]", e.g. ids=[1, 2].
				for(String key: reqMap.keySet()){
					mapStringValue.add(key+"="+Arrays.asList(reqMap.get(key)).toString());
				}
				valueKeyMap.put(SysLogTplService.SYSLOG_ARGS, mapStringValue.toString());
				valueKeyMap.put(SysLogTplService.SYSLOG_COST, costTime+"");
				valueKeyMap.put(SysLogTplService.SYSLOG_METHOD, uri);
				valueKeyMap.put(SysLogTplService.SYSLOG_OPTTYPE, anno == null ? "" : anno.optType().getName());
				// There is no result count or error message here, and islogRsltCount and
				// isLogErrorMsg stay false when the default template is built below.
				valueKeyMap.put(SysLogTplService.SYSLOG_RESULTCOUNT, "");
				valueKeyMap.put(SysLogTplService.SYSLOG_ERRORMSG, "");
				valueKeyMap.put(SysLogTplService.SYSLOG_RESULT, rltStr);
				// Raw parameter names become extra keys with list values, so a spEL condition can
				// test request parameters; a parameter with the same name as a key set above
				// replaces that value.
				for(String key: reqMap.keySet()){
					valueKeyMap.put(key, Arrays.asList(reqMap.get(key)));
				}
				
				isNeedLog = isNeedLog(handlerMethod, valueKeyMap);
				if (isNeedLog) {
					
					isLogParams = anno.isLogParams();
					// A non-blank moduleName on the annotation wins; otherwise the module is
					// looked up from the request URL.
					String module = anno != null && StringUtils.isNotBlank(anno.moduleName()) ? anno.moduleName() : getModuleName(request);
					
					String queryStr = StringUtils.isNotBlank(request.getQueryString()) ? "?"+request.getQueryString() : "";
					uri = uri + queryStr;
					String tpl = anno.tpl();
					if(StringUtils.equals(tpl, Syslog.DEFAULT_TPL)){
						tpl = sysLogTplService.dealDefaultTpl(isLogParams, islogRsltCount, isLogErrorMsg);
					}
					
					String logStr = sysLogTplService.getLog(tpl, valueKeyMap, anno.i18nBaseNames());
					// This request's entry goes in last, after the entries that service, dao and
					// SQL logging added while the handler ran.
					loglist.add(logStr);
					
					// Reversing puts the controller entry first, followed by the inner entries
					// from the latest to the earliest finished.
					List<String> finalLogList = reverseLogList(loglist);
					final String finalLog = StringUtils.join(finalLogList.toArray(), ";<br/>");
					log.info(finalLog);
					
					// Saving runs on a separate one-thread pool. shutdown lets that thread end
					// once the task finishes. The user and the client address are read here, on
					// the request's thread, while its subject and request are still current.
					final String userName = getUser().getUserName();
					final String remoteAddr = request.getRemoteAddr();
					ExecutorService es = Executors.newFixedThreadPool(1);
					es.submit(new Runnable(){
						@Override
						public void run() {
							try { 
								baseService.saveSysLog(InetAddress.getLocalHost().getHostAddress(), remoteAddr, userName, "1", anno.optType().getCode(), module, finalLog,
									costTimeInt, DateUtil.getCurrentDatetime());
							} catch (Exception e) {
								log.error(e.getMessage(), e);
							}
						}
					});
					es.shutdown();
				}
			}
		}
	}
	
	/**
	 * Runs whether or not the handler threw, so the next request on a pooled thread starts with
	 * an empty list.
	 */
	@Override
	public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex)
			throws Exception {
		resetLogAspect(LogAspectUtils.getLogAspect());
	}
	
	/**
	 * Copies into a new list of the same size, then reverses that copy, leaving the input
	 * untouched. postHandle always passes a list that holds at least its own entry.
	 */
	private List<String> reverseLogList(List<String> logs){
		List<String> destList = null;
		if(logs != null && logs.size() > 0){
			 destList = new LinkedList<String>(Arrays.asList(new String[logs.size()]));
			Collections.copy(destList, logs);
		}
		Collections.reverse(destList);
		return destList;
	}
	
	/**
	 * Reads the Shiro principal as a ShiroUser. If that throws, it tries the session attribute
	 * "c_user". Any failure or null result gives ShiroUser("unknown", "unknown").
	 */
	private ShiroUser getUser(){
		Subject subject = null;
		ShiroUser user = null;
		try{
			subject = SecurityUtils.getSubject();
			if(subject != null){
				try{
					user = (ShiroUser)subject.getPrincipal();
				}catch(Exception e){
					try{
						user = (ShiroUser)subject.getSession().getAttribute("c_user");
					}catch(Exception e1){
						e1.printStackTrace();
					}
				}
			}
		}catch(Exception e){
			log.error("获取当前登录用户失败，请检查是否已经正确登录，当前返回unkonwn用户。");
		}
		return user == null ? new ShiroUser("unknown", "unknown") : user;
	}
	
	/**
	 * 根据系统请求URL获取模块名称
	 * 用于获取系统请求的模块名称，在拦截器中处理
	 * 
	 * @param request
	 * @return
	 */
	protected String getModuleName(HttpServletRequest request) {
		// Keeps the text before the first colon of the looked-up string, e.g. "system:user" gives
		// "system". A blank URL or a string without a colon keeps "unconfigured".
		String moduleName = "unconfigured";
		long lStart = Calendar.getInstance().getTimeInMillis();
		String reqUrl = CommonUtil.getRequestURL(request);
		if (reqUrl != null && reqUrl.trim().length() > 0) {
			String modules = baseService.getModuleNameByRequestUrl(reqUrl);
			if (!"".equals(modules) && modules.indexOf(":") > -1) {
				String[] moduleArr = modules.split(":");
				moduleName = moduleArr[0];
			}
		}
		
		long end = Calendar.getInstance().getTimeInMillis();
		log.info("moduleName:" + moduleName + "时间：" + (end - lStart));
		return moduleName;
	}

	/**
	 * Same rule as LogAspect.isNeedLog: the annotation must exist and be enabled, and then the
	 * spEL condition decides.
	 */
	private boolean isNeedLog(HandlerMethod handlerMethod, Map<String, Object> varMap) {
		boolean isNeedLog = false;
		if (handlerMethod != null) {
			Syslog anno = handlerMethod.getMethodAnnotation(Syslog.class);
			isNeedLog = anno != null ? anno.enabled() : false;
			if (isNeedLog) {
				isNeedLog = logSpELParse.parse(anno.spEL(), varMap);
			}
		}
		return isNeedLog;
	}

	private Syslog getAnnotation(HandlerMethod handlerMethod) {
		Syslog anno = null;
		if (handlerMethod != null) {
			anno = handlerMethod.getMethodAnnotation(Syslog.class);
		}
		return anno;
	}
	
	/**
	 * Setting the list to null drops it, so the thread's next getLogList starts a new empty one.
	 */
	private void resetLogAspect(LogAspect logAspect){
		// 清空数据，防止内存泄漏
		if (logAspect != null) {
			for (String o : logAspect.getLogList()) {
				o = null;
			}
			logAspect.setLogList(null);
		}
	}
}
