/*
 * Base for Redis data-access classes: every helper first fetches a template from
 * RedisTemplateUtil, so each call goes to whichever server that helper picks at that moment, then
 * reads the string, hash or set stored under a key.
 */
package com.ralmetia.common.dao.redis;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.ValueOperations;

/**
 * redis访问基类，每次操作都经RedisTemplateUtil选择当前可用的主/从redis
 */
@SuppressWarnings("serial")
public abstract class BaseRedisDao implements Serializable {

	/**
	 * Transient, so after deserialization this field is null until the instance is injected again.
	 */
	@Autowired
	private transient RedisTemplateUtil redisTemplateUtil;

	public StringRedisTemplate getRedisTemplate() {
		return redisTemplateUtil.getRedisTemplate();
	}

	public boolean hasKey(String key) {
		return getRedisTemplate().hasKey(key);
	}

	public ValueOperations<String, String> valueOps() {
		return getRedisTemplate().opsForValue();
	}

	/**
	 * key下的字符串值
	 */
	public String findKey(String key) {
		return valueOps().get(key);
	}

	/**
	 * key下的hash
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Map<String, String> redisMap(String key) {
		// The raw cast views the Object-typed hash entries as String pairs without checking them.
		return (Map) getRedisTemplate().opsForHash().entries(key);
	}

	/**
	 * key下的set
	 */
	public Set<String> redisSet(String key) {
		return getRedisTemplate().opsForSet().members(key);
	}
}
