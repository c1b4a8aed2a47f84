/*
 * Runs as a TimerTask: on each run it looks up every AtomikosNonXADataSourceBean in the Spring
 * context, borrows a connection from each, executes the configured SQL on it and closes it again,
 * logging how many data sources were found and how many failed to give or return a connection.
 */
package com.ralmetia.common.dao.jpa;

import com.atomikos.jdbc.nonxa.AtomikosNonXADataSourceBean;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class DataSourceHeartbeat extends TimerTask {
	
	private ApplicationContext sc;
	private String sql;
	
	public DataSourceHeartbeat(ApplicationContext sc, String sql){
		this.sc = sc;
		this.sql = sql;
	}

	public Logger log = LoggerFactory.getLogger(this.getClass());
	
	private void doHeartbeat(){
		
		log.info("-----------数据源心跳测试开始------------");
		// Bean names map to data sources; with no such beans the map is empty, total is 0 and the
		// loop does nothing.
		Map<String, AtomikosNonXADataSourceBean> m = sc.getBeansOfType(AtomikosNonXADataSourceBean.class);
		int total = m.size();
		int quit = 0;
		log.info("检测到" + total + "个有效数据源");
		for(String id: m.keySet()){
			AtomikosNonXADataSourceBean ds = m.get(id);
			try{
				Connection con = ds.getConnection();
				try{
					Statement stmt = con.createStatement();
					stmt.execute(this.sql);
				    stmt.close();
				}catch(Exception e){
					// A failing statement is only printed and is not counted in quit, because the
					// connection itself was obtained.
					e.printStackTrace();
				}finally{
					// An SQLException from close is caught by the outer handler, so it is counted
					// in quit even when the statement ran.
					con.close();
				}
			}catch(SQLException e){
				e.printStackTrace();
				log.warn("连接:" + ds.getUniqueResourceName() + "已超时废弃，自动重连");
				// Counts data sources whose getConnection or close threw SQLException.
				quit++;
			}
		}
		log.info("重连" + quit + "个数据源");
		log.info("-----------数据源心跳测试结束------------");
	}

	@Override
	public void run() {
		doHeartbeat();
	}
	

}
