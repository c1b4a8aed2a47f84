/*
 * Base for integration tests: subclasses get the web context, a Redis template and the data
 * source, build MockMvc and JdbcTemplate from them, and write Redis data through key() so that
 * removeRedisKeys can delete it after each test.
 */
package com.ralmetia.common;

import com.ralmetia.common.utils.RedisKeyConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * Loads the web application's own configuration (root and MVC contexts), as web.xml does, on the
 * Redis and MariaDB it names. Redis keys written through key() are removed after each test.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({ @ContextConfiguration("classpath:spring/applicationContext.xml"),
		@ContextConfiguration("classpath:spring/spring-mvc.xml") })
public abstract class AppContextTest {
	@Autowired
	protected WebApplicationContext wac;
	@Autowired
	protected StringRedisTemplate redisTemplate;
	@Autowired
	protected DataSource dataSource;

	// JUnit creates a new instance for each test, so this list holds only the current test's keys.
	private final List<String> redisKeys = new ArrayList<String>();

	protected MockMvc mvc() {
		// A new MockMvc on every call, over the shared web context.
		return MockMvcBuilders.webAppContextSetup(wac).build();
	}

	protected JdbcTemplate jdbc() {
		return new JdbcTemplate(dataSource);
	}

	// Only keys formatted here are recorded; a test that writes any other key must delete it
	// itself.
	protected String key(String format, String arg) {
		String key = String.format(format, arg);
		redisKeys.add(key);
		return key;
	}

	/** A common datum as RedisKeyConstants keeps it; parentId null for a top-level one. */
	protected void putDatum(String id, String parentId, String name, String value, String label, String order) {
		// Writes the three structures of a datum: name to id, the id's info hash and, for a child,
		// its entry in the parent's children set.
		redisTemplate.opsForValue().set(key(RedisKeyConstants.COMMONDATA_NAME_ID, name), id);
		Map<String, String> info = new HashMap<String, String>();
		info.put("id", id);
		// String.valueOf makes a null parent id the text "null".
		info.put("parentid", String.valueOf(parentId));
		info.put("name", name);
		info.put("value", value);
		info.put("label", label);
		info.put("order", order);
		redisTemplate.opsForHash().putAll(key(RedisKeyConstants.COMMONDATA_BASE_INFO, id), info);
		if (parentId != null) {
			redisTemplate.opsForSet().add(key(RedisKeyConstants.COMMONDATA_RELATIONSHIP, parentId), id);
		}
	}

	@After
	public void removeRedisKeys() {
		// One delete call removes all recorded keys.
		redisTemplate.delete(redisKeys);
	}
}
