/*
 * Hibernate interceptor that appends every SQL statement Hibernate prepares, prefixed "sql:", to
 * the current thread's LogAspect log list, and returns the statement unchanged. If LogAspectUtils
 * finds no aspect, the SQL is neither recorded nor logged.
 */
package com.ralmetia.common.aop.log;

import com.ralmetia.common.utils.LogAspectUtils;

import org.hibernate.EmptyInterceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * hibernate session拦截器，用于监测数据库操作sql日志
 *
 */
public class HibernateSqlInterceptor extends EmptyInterceptor{
	private static final long serialVersionUID = 1L;
	private final Logger log = LoggerFactory.getLogger(getClass());
	
	public HibernateSqlInterceptor(){
		log.debug("!!!!!!!!!!!!HibernateSqlInterceptor init!!!!!!!!!!!!!!!!");
	}

	@Override
	public String onPrepareStatement(String sql) {
		LogAspect logAspect = LogAspectUtils.getLogAspect();
		if(logAspect != null){
			// getLogList creates the thread's list on first use, so this SQL joins the same list
			// that LogAspect fills and LogInterceptor later reads.
			logAspect.getLogList().add("sql:"+sql);
			log.info("onPrepareStatement sql: {}", sql);
		}
		return sql;
	}



	
}
