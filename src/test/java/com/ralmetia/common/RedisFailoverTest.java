/*
 * Starts two local redis-server processes as master and replica, injects templates for them into a
 * RedisTemplateUtil, and checks which one getRedisTemplate returns as the servers stop and start;
 * the util keeps its probe time and failover state in static fields, so they are reset by
 * reflection before each probe and after each test.
 */
package com.ralmetia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ralmetia.common.dao.redis.RedisTemplateUtil;

import java.io.File;
import java.net.ServerSocket;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.springframework.data.redis.RedisConnectionFailureException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.types.RedisClientInfo;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.util.ReflectionTestUtils;

/** RedisTemplateUtil's master/slave failover against two redis-server processes of its own. */
public class RedisFailoverTest {
	/**
	 * A port found free here can be taken by another process before redis-server binds it.
	 */
	private final int masterPort = freePort();
	private final int slavePort = freePort();
	private Process master;
	private Process slave;
	private JedisConnectionFactory masterFactory;
	private JedisConnectionFactory slaveFactory;

	private static int freePort() {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private Process startRedis(int port, String... more) throws Exception {
		// No snapshot saving and no append-only file, and reachable on loopback only.
		ProcessBuilder pb = new ProcessBuilder("redis-server", "--port", "" + port, "--bind", "127.0.0.1", "--save", "",
				"--appendonly", "no");
		for (String arg : more) {
			pb.command().add(arg);
		}
		// Server output goes to target/redis-<port>.log.
		Process process = pb.redirectOutput(new File("target/redis-" + port + ".log")).redirectErrorStream(true).start();
		// Waits until the port accepts a connection, at most 100 tries 50 ms apart.
		for (int i = 0; i < 100; i++) {
			try (java.net.Socket socket = new java.net.Socket("127.0.0.1", port)) {
				return process;
			} catch (java.io.IOException e) {
				Thread.sleep(50);
			}
		}
		throw new IllegalStateException("redis-server on " + port + " did not start");
	}

	private static void stop(Process process) throws InterruptedException {
		if (process != null) {
			process.destroy();
			// Waiting for exit ensures the process is gone before a restart on the same port.
			process.waitFor();
		}
	}

	private static JedisConnectionFactory factory(int port) {
		JedisConnectionFactory factory = new JedisConnectionFactory();
		factory.setHostName("127.0.0.1");
		factory.setPort(port);
		// The factory must be initialized before templates can use it.
		factory.afterPropertiesSet();
		return factory;
	}

	private static Properties replication(StringRedisTemplate template) {
		return template.execute(new RedisCallback<Properties>() {
			@Override
			public Properties doInRedis(RedisConnection connection) {
				// The replication section of INFO; its role field tells master from slave.
				return connection.info("replication");
			}
		});
	}

	/** Makes the next getRedisTemplate probe the servers again. */
	private static void nextProbe() {
		// The field is static, so this affects every RedisTemplateUtil instance.
		ReflectionTestUtils.setField(RedisTemplateUtil.class, "lastTestTime", null);
	}

	@After
	public void tearDown() throws Exception {
		nextProbe();
		// Static state survives between tests, so it is reset to using the master.
		ReflectionTestUtils.setField(RedisTemplateUtil.class, "useSlaveRedis", false);
		ReflectionTestUtils.setField(RedisTemplateUtil.class, "bindSlaveArg", new String[] {});
		stop(master);
		stop(slave);
		masterFactory.destroy();
		slaveFactory.destroy();
	}

	@Test
	public void slaveTakesOverAndIsBoundAgainWhenTheMasterReturns() throws Exception {
		master = startRedis(masterPort);
		// Starts as a replica of the master.
		slave = startRedis(slavePort, "--slaveof", "127.0.0.1", "" + masterPort);
		masterFactory = factory(masterPort);
		slaveFactory = factory(slavePort);
		StringRedisTemplate masterTemplate = new StringRedisTemplate(masterFactory);
		StringRedisTemplate slaveTemplate = new StringRedisTemplate(slaveFactory);
		RedisTemplateUtil util = new RedisTemplateUtil();
		// The templates are private fields, set by reflection.
		ReflectionTestUtils.setField(util, "redisTemplate", masterTemplate);
		ReflectionTestUtils.setField(util, "redisTemplate_slave", slaveTemplate);
		ReflectionTestUtils.setField(RedisTemplateUtil.class, "bindSlaveArg", new String[] {});

		nextProbe();
		assertSame(masterTemplate, util.getRedisTemplate());
		// While the master is up, the slave stays a replica.
		assertEquals("slave", replication(slaveTemplate).getProperty("role"));

		stop(master);
		nextProbe();
		assertSame(slaveTemplate, util.getRedisTemplate());
		// Failover promotes the slave: it now reports the master role.
		assertEquals("master", replication(slaveTemplate).getProperty("role"));

		master = startRedis(masterPort);
		// Without a new probe the last choice is reused, even though the master is back.
		assertSame("reused between probes", slaveTemplate, util.getRedisTemplate());
		nextProbe();
		assertSame(masterTemplate, util.getRedisTemplate());
		Properties bound = replication(slaveTemplate);
		assertEquals("slave", bound.getProperty("role"));
		// Back on the master, the slave is bound to it again as a replica of the master's port.
		assertEquals("" + masterPort, bound.getProperty("master_port"));
		for (RedisClientInfo client : slaveTemplate.getClientList()) {
			// No client connection of the slave may still have SLAVEOF as its last command.
			assertNotEquals("no connection left from SLAVEOF", "slaveof", client.getLastCommand());
		}

		stop(master);
		stop(slave);
		nextProbe();
		try {
			// With both servers down, the probe throws RedisConnectionFailureException carrying
			// the message checked below.
			util.getRedisTemplate();
			fail();
		} catch (RedisConnectionFailureException e) {
			assertEquals("主从redis数据库均连接失败，请检查redis/redis.properties中配置！", e.getMessage());
		}
	}
}
