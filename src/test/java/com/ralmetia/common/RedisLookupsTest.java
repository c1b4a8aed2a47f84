/*
 * Exercises the Redis-backed common-data and resource lookups of BaseService and
 * BaseCommonRedisDao against the configured Redis. Data is seeded through helpers inherited from
 * AppContextTest. Each test builds its keys from System.nanoTime so runs do not collide with data
 * already in Redis or with each other. The first test seeds one parent datum and two children,
 * then checks list order, single and multi field lookups, and by-name lookups including misses.
 * The second seeds user roles and a small resource tree, then checks role filtering, menu tree
 * building and URL-to-module lookup, removing its entries from the shared set and hash in a
 * finally block.
 */
package com.ralmetia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralmetia.common.dao.redis.BaseCommonRedisDao;
import com.ralmetia.common.entity.CommonObject;
import com.ralmetia.common.entity.Resource;
import com.ralmetia.common.entity.ResourceObject;
import com.ralmetia.common.service.BaseService;
import com.ralmetia.common.utils.RedisKeyConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** BaseService and BaseCommonRedisDao lookups over the Redis that the configuration names. */
public class RedisLookupsTest extends AppContextTest {
	@Autowired
	private BaseService baseService;
	@Autowired
	private BaseCommonRedisDao commonRedisDao;

	@Test
	public void commonDataLookups() {
		String type = "type" + System.nanoTime();
		putDatum(type, null, type, type, "type", "0");
		// As text "10" sorts before "9", so a plain string sort on this last argument would not
		// give the A-then-B order expected below.
		putDatum(type + "b", type, type + "_b", "B", "bee", "10");
		putDatum(type + "a", type, type + "_a", "A", "ay", "9");

		List<String> values = new ArrayList<String>();
		for (CommonObject co : baseService.getCommonList(type)) {
			values.add(co.getValue());
		}
		// Only the two children are listed; the parent datum itself is not part of its own type's
		// list.
		assertEquals(Arrays.asList("A", "B"), values);

		assertEquals("bee", baseService.getCommonFieldValue(type, "value", "B", "label"));
		// A value with no matching entry gives an empty string, not null.
		assertEquals("", baseService.getCommonFieldValue(type, "value", "C", "label"));
		// With a child's name used as the type, the expected answer is that child's value B rather
		// than the label bee.
		assertEquals("B", baseService.getCommonFieldValue(type + "_b", "value", "B", "label"));

		Map<String, String> asked = new HashMap<String, String>();
		asked.put("A", "ay");
		// The values are a comma list; C matches nothing and is simply absent from the map rather
		// than mapped to an empty string.
		assertEquals(asked, baseService.getCommonMultiFieldValue(type, "value", "A,C", "label"));
		asked.put("B", "bee");
		// An empty value list returns every entry of the type, so both A and B come back.
		assertEquals(asked, baseService.getCommonMultiFieldValue(type, "value", "", "label"));

		assertEquals("ay", baseService.getCommonFieldValueByName(type + "_a", "label"));
		assertEquals("", baseService.getCommonFieldValueByName(type + "_none", "label"));
		assertEquals("B", baseService.getCommondataByName(type + "_b").getValue());
		// A by-name miss on the whole object gives null, while the by-name field lookup two lines
		// up gives an empty string.
		assertNull(baseService.getCommondataByName(type + "_none"));
	}

	/**
	 * Writes one resource the way the DAO reads it: a base-info hash under the id's key, a set of
	 * role names allowed on it, and the id added to the shared RESOURCE_LIST set. Only the
	 * RESOURCE_LIST membership is undone in the test's finally block; the per-id hash and role set
	 * stay behind under their unique keys.
	 */
	private void putResource(String id, String parentId, String name, String order, String status, String... roles) {
		Map<String, String> info = new HashMap<String, String>();
		info.put("id", id);
		info.put("parentid", parentId);
		info.put("name", name);
		info.put("location", "/" + name);
		info.put("order", order);
		info.put("status", status);
		redisTemplate.opsForHash().putAll(key(RedisKeyConstants.RESOURCE_BASE_INFO, id), info);
		redisTemplate.opsForSet().add(key(RedisKeyConstants.MENU_ROLE_PERMISSION, id), roles);
		redisTemplate.opsForSet().add(RedisKeyConstants.RESOURCE_LIST, id);
	}

	@Test
	public void rolesMenusAndModules() {
		String p = "r" + System.nanoTime();
		redisTemplate.opsForSet().add(key(RedisKeyConstants.USER_ROLE, p), "admin", "viewer");
		assertEquals(new HashSet<String>(Arrays.asList("admin", "viewer")), new HashSet<String>(baseService.getUserRoles(p)));
		// A user with no role set gives null, not an empty collection.
		assertNull(baseService.getUserRoles(p + "none"));

		putResource(p + "1", "0", p + "menu", "1", "1", "admin");
		putResource(p + "2", p + "1", p + "second", "2", "1", "viewer");
		putResource(p + "3", p + "1", p + "first", "1", "1", "admin", "viewer");
		putResource(p + "4", p + "3", p + "leaf", "1", "1", "admin");
		// Status "0" marks this resource as one the role queries are expected to leave out even
		// though admin may see it.
		putResource(p + "5", p + "1", p + "disabled", "3", "0", "admin");
		// Only the guest role may see this one, and guest is not among the roles queried.
		putResource(p + "6", p + "1", p + "other", "4", "1", "guest");
		String moduleField = p + "mod:page";
		redisTemplate.opsForHash().put(RedisKeyConstants.RESOURCE_NAME_LOCATION_REL, moduleField, "/" + p + "/page");
		try {
			Set<String> ids = new HashSet<String>();
			for (ResourceObject ro : commonRedisDao.queryResourceByRoleNames(Arrays.asList("admin", "viewer"))) {
				// RESOURCE_LIST is shared with other data, so only ids with this run's prefix are
				// compared.
				if (ro.getId().startsWith(p)) {
					ids.add(ro.getId());
				}
			}
			// 5 drops out for its status 0 and 6 for having no matching role; 1 to 4 each match
			// admin or viewer.
			assertEquals(new HashSet<String>(Arrays.asList(p + "1", p + "2", p + "3", p + "4")), ids);

			Resource menu = commonRedisDao.queryResourceByRoleNamesAndParentName(Arrays.asList("admin", "viewer"), p + "menu");
			assertEquals(p + "1", menu.getId());
			// Of the children of 1, the disabled 5 and guest-only 6 are left out, leaving 3 and 2.
			assertEquals(2, menu.getChildren().size());
			// Children come in their order field's sequence: first has order 1 and second order 2,
			// regardless of id.
			assertEquals(p + "first", menu.getChildren().get(0).getName());
			// The tree goes deeper than one level: leaf, whose parent is 3, hangs under first.
			assertEquals(p + "leaf", menu.getChildren().get(0).getChildren().get(0).getName());
			assertEquals(p + "second", menu.getChildren().get(1).getName());

			// The lookup runs backwards over the hash: the URL is a value, and the field holding
			// it is returned as the module name.
			assertEquals(moduleField, baseService.getModuleNameByRequestUrl("/" + p + "/page"));
			assertEquals("", baseService.getModuleNameByRequestUrl("/" + p + "/none"));
		} finally {
			// The cast hands the array over as the varargs array itself, so each id is removed as
			// a separate member.
			redisTemplate.opsForSet().remove(RedisKeyConstants.RESOURCE_LIST, (Object[]) new String[] { p + "1", p + "2", p + "3", p + "4", p + "5", p + "6" });
			redisTemplate.opsForHash().delete(RedisKeyConstants.RESOURCE_NAME_LOCATION_REL, moduleField);
		}
	}
}
