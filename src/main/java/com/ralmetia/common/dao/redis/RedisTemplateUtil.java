/*
 * Returns a StringRedisTemplate on demand, choosing between the main template and the optional
 * backup. getRedisTemplate loads the recheck interval once. It calls selectValidRedis on first use
 * or after the interval has passed; between checks it returns the template chosen last time. The
 * choice, the last check time, the interval and the rebind arguments are static, so every instance
 * in the class loader shares them.
 */
package com.ralmetia.common.dao.redis;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.redis.RedisConnectionFailureException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * 本项目中，redis数据库分为主从两个数据库
 * 默认使用主数据库，如果主数据库由于某种原因连接失败
 * 会自动使用从数据库，并解除从数据库的从属关系；主数据库
 * 恢复后重新将从数据库绑定为主数据库的从服务器。
 * 连接可用性按配置的时间间隔在获取模板时重新检测。
 */
@Component
public class RedisTemplateUtil {

	protected Logger logger = LoggerFactory.getLogger(this.getClass());

	// 注入的是主redis数据库模板
	@Resource(name="redisTemplate")
	private StringRedisTemplate redisTemplate;
	
	//注入的是从redis数据库模板
	@Autowired(required = false)
	@Qualifier("redisTemplate_slave")
	private StringRedisTemplate redisTemplate_slave;
	
	//是否使用从redis数据库标志
	private static boolean useSlaveRedis = false;
	
	//上一次测试redis的时间
	private static Date lastTestTime;
	//重新测试redis的时间间隔(毫秒)
	private static long reTestRedisInterval = 0L;
	//解除slave的执行的命令参数
	private final static String[] releaseSlaveArg = new String[]{"NO","ONE"};
	//绑定slave的执行的命令参数
	private static String[] bindSlaveArg = new String[]{};
	
	/**
	 * Probes the connections at most once per interval. Between probes it returns the last chosen
	 * template unchecked. Synchronized, so that concurrent callers share one probe.
	 */
	public synchronized StringRedisTemplate getRedisTemplate(){
		//计算出测试redis的心跳验证时间间隔
		if(reTestRedisInterval == 0L){
			// Zero means the interval has not been loaded yet; after loading it is at least one
			// minute unless the configured value is zero or negative.
			setReTestRedisInterval();
		}
		if(lastTestTime == null){
			//从未测试
			return selectValidRedis();
		}else{
			Date d = new Date();
			// Example: with a 60000 ms interval and the last check at time t, a call at t+59999
			// returns the cached choice and a call at t+60000 probes again.
			if(d.getTime() - lastTestTime.getTime() >= reTestRedisInterval){
				//超过验证时间间隔，需要再次验证redis连接可用性
				return selectValidRedis();
			}else{
				//在时间间隔以内，无须重新测试
				if(useSlaveRedis){
					//使用备用redis数据库
					return redisTemplate_slave;
				}else{
					//使用主redis数据库
					return redisTemplate;
				}
			}
		}
	}
	
	/**
	 * 设置重新连接redis服务器验证的时间间隔(配置的是分钟)
	 */
	private void setReTestRedisInterval() {
		//获取classpath路径下配置文件
		InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream("redis/redis.properties");
		Properties p = new Properties();
		// Falls back to 1 minute when the property is blank or not a number, or the file read
		// throws IOException.
		long mins = 1L;
		try {
			p.load(inputStream);
			inputStream.close();
			String minstr = p.getProperty("redis.reConnectInterval");
			if(StringUtils.isBlank(minstr)){
				minstr = "1";
			}
			mins = Long.parseLong(minstr);
		} catch (IOException | NumberFormatException e1) {
			e1.printStackTrace();
			mins = 1L;
		}
		// Minutes become milliseconds, e.g. 5 gives 300000.
		reTestRedisInterval = 60000L * mins;
	}

	/**
	 * 获取一个可用的redis数据库,优先使用主redis数据库。
	 */
	private StringRedisTemplate selectValidRedis(){
		StringRedisTemplate r = null;
		// The time is recorded before probing, so even when a probe ends in an exception, calls
		// within the interval return the previous choice without probing.
		lastTestTime = new Date();
		if(this.isConnectionValid(redisTemplate)){
			//主redis连接正常
			r = redisTemplate;
			if(useSlaveRedis){
				//上次使用的是从redis数据库,现在主数据库恢复，需要恢复主从状态。
				if(bindSlaveArg.length == 0){
					// The main factory must be a JedisConnectionFactory; its host and port are
					// read once and cached for later rebinding.
					JedisConnectionFactory cf = (JedisConnectionFactory) redisTemplate.getConnectionFactory();
					bindSlaveArg = new String[]{cf.getHostName(), cf.getPort() + ""};
				}
				//执行绑定从服务器
				if(isConnectionValid(redisTemplate_slave)){
					try{
						slaveOf(bindSlaveArg);
						logger.info("重新将备用redis数据库绑定为主数据库的从服务器。");
					}catch(Exception e){
						//未连接上的redis数据库无法执行该命令，会异常。
						e.printStackTrace();
					}
				}
			}
			// Marks the main template as current again, whether or not the rebind succeeded.
			useSlaveRedis = false;
		}else{
			//主redis数据库不可用，需要使用从redis数据库
			logger.warn("主redis数据库连接失败！");
			if(redisTemplate_slave == null){
				// With the main template down and no backup configured, the caller gets an
				// exception.
				throw new RedisConnectionFailureException("主redis数据库连接失败，未配置从属redis数据库！");
			}
			logger.info("开始连接备用redis数据库...");
			if(isConnectionValid(redisTemplate_slave)){
				r = redisTemplate_slave;
				useSlaveRedis = true;
				logger.info("备用redis数据库连接成功,当前正在使用备用redis连接，请检查redis/redis.properties中主redis配置!");
				//执行解除从服务器关系
				try{
					slaveOf(releaseSlaveArg);
					logger.info("解除备用redis数据库和主数据库的绑定，当前使用备用redis为主服务器。");
				}catch(Exception e){
					//未连接上的redis数据库无法执行该命令，会异常。
					e.printStackTrace();
				}
			}else{
				//从redis连接失败
				logger.info("备用redis数据库连接失败!");
				throw new RedisConnectionFailureException("主从redis数据库均连接失败，请检查redis/redis.properties中配置！");
			}
		}
		return r;
	}
	
	//判断某个redis操作模板是否连接可用
	private boolean isConnectionValid(StringRedisTemplate tmp){
		boolean b = false;
		
		try{
			//通过使用hasKey通用接口进行测试连接，不产生副作用。
			tmp.hasKey("testK");
			b = true;
		}catch(RedisConnectionFailureException e){
			b = false;
		}
		return b;
	}

	/**
	 * Sends SLAVEOF with the two arguments to the backup and gives its connection back to the pool.
	 */
	private void slaveOf(String[] args){
		RedisConnection connection = redisTemplate_slave.getConnectionFactory().getConnection();
		try{
			// The host and port strings are sent as bytes in the platform default charset.
			connection.execute("SLAVEOF", new byte[][]{args[0].getBytes(), args[1].getBytes()});
		}finally{
			connection.close();
		}
	}
}
