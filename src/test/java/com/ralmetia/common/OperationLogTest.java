/*
 * Integration tests of operation logging: a request through MockMvc must leave exactly one
 * SYS_LOGS row holding the controller, service and SQL entries gathered on the thread, with
 * module, user and operation type filled in; service calls are also checked directly against the
 * thread's entry list in LogAspectUtils, as are the list helpers and CommonLogGenerator.
 */
package com.ralmetia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.ralmetia.common.entity.ShiroUser;
import com.ralmetia.common.utils.CommonLogGenerator;
import com.ralmetia.common.utils.LogAspectUtils;
import com.ralmetia.common.utils.RedisKeyConstants;
import com.ralmetia.demo.service.DemoLogService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.util.NestedServletException;

/** @Syslog calls through LogAspect, HibernateSqlInterceptor and LogInterceptor into SYS_LOGS. */
public class OperationLogTest extends AppContextTest {
	@Autowired
	private DemoLogService demoLogService;

	/** Entries of earlier calls on this thread (e.g. other tests' SQL) would join the next request's row. */
	@Before
	@After
	public void clear() {
		// Also unbinds any subject bound earlier, so the user reads as unknown unless a test binds
		// one.
		ThreadContext.unbindSubject();
		LogAspectUtils.clearLogList();
	}

	private Map<String, Object> logRow(String url, String... params) throws Exception {
		// A random token sent as a parameter lets this request's row be found through MESSAGE_.
		String token = UUID.randomUUID().toString();
		// Only the first name and value in params are sent.
		mvc().perform(post(url).param("token", token).param(params[0], params[1])).andExpect(status().isOk());
		// Polls up to 100 times with 100 ms pauses, about 10 seconds, since the row may appear
		// after the response.
		for (int i = 0; i < 100; i++) {
			List<Map<String, Object>> rows = jdbc().queryForList("select * from SYS_LOGS where MESSAGE_ like ?", "%" + token + "%");
			if (!rows.isEmpty()) {
				// One request must produce exactly one row.
				assertEquals(1, rows.size());
				return rows.get(0);
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no SYS_LOGS row for " + url);
	}

	@Test
	public void controllerCallWritesOneRowWithItsServiceAndSqlEntries() throws Exception {
		Map<String, Object> row = logRow("/demo/areas", "userId", "nobody");
		// Entries in MESSAGE_ are joined by ";<br/>"; here the controller entry, the service entry
		// and the SQL entry, in that order.
		String[] entries = ((String) row.get("MESSAGE_")).split(";<br/>");
		assertEquals(3, entries.length);
		assertTrue(entries[0], entries[0].startsWith("操作类型:[查询],方法:[http://localhost:80/demo/areas],参数:[["));
		assertTrue(entries[0], entries[0].contains("userId=[nobody]") && entries[0].contains(",结果:[成功],耗时(ms):["));
		assertTrue(entries[1], entries[1].startsWith("操作类型:[查询],方法:[com.ralmetia.demo.service.DemoLogService.areas],结果数:[0],结果:[成功],耗时(ms):["));
		assertTrue(entries[2], entries[2].startsWith("sql:select distinct s.region from sys_roleregion"));
		assertEquals("demo", row.get("MODULE_CODE"));
		// No subject is bound, so the user is recorded as unknown.
		assertEquals("unknown", row.get("USERNAME_"));
		// 01 is the code recorded for a query; the export request further down records 06.
		assertEquals("01", row.get("OPERATE_TYPE"));
		assertTrue(((String) row.get("QRYUSED_TIME")).matches("\\d+"));
		assertEquals(32, ((String) row.get("ID_")).length());
	}

	@Test
	public void serviceWithAnArrayParameterWritesItsEntry() throws Exception {
		String[] entries = ((String) logRow("/demo/drop", "ids", "a").get("MESSAGE_")).split(";<br/>");
		// The controller entry and the service's dropMany entry.
		assertEquals(2, entries.length);
		assertTrue(entries[1], entries[1].startsWith("操作类型:[删除],方法:[com.ralmetia.demo.service.DemoLogService.dropMany],结果:[成功],"));
	}

	@Test
	public void entriesOfAFailedRequestDoNotJoinTheNextRow() throws Exception {
		try {
			// The request fails with the service's exception wrapped in NestedServletException.
			mvc().perform(post("/demo/remove").param("id", "x1"));
			fail();
		} catch (NestedServletException e) {
			assertEquals("cannot remove x1", e.getCause().getMessage());
		}
		// The next request's row holds only its own single entry, none left over from the failed
		// one.
		assertEquals(1, ((String) logRow("/demo/export", "a", "1").get("MESSAGE_")).split(";<br/>").length);
	}

	@Test
	public void moduleComesFromTheUrlMapAndUserFromTheShiroPrincipal() throws Exception {
		// A field unique per run; the part before ':' is what must become the module code.
		String field = "demoModule" + System.nanoTime() + ":export";
		// Maps the field to /demo/export in the resource name-to-URL hash.
		redisTemplate.opsForHash().put(RedisKeyConstants.RESOURCE_NAME_LOCATION_REL, field, "/demo/export");
		DefaultSecurityManager securityManager = new DefaultSecurityManager();
		Subject subject = new Subject.Builder(securityManager)
				.principals(new SimplePrincipalCollection(new ShiroUser("alice", "Alice"), "demo")).buildSubject();
		ThreadContext.bind(subject);
		try {
			Map<String, Object> row = logRow("/demo/export", "a", "1");
			assertEquals(field.substring(0, field.indexOf(':')), row.get("MODULE_CODE"));
			assertEquals("alice", row.get("USERNAME_"));
			assertEquals("06", row.get("OPERATE_TYPE"));
		} finally {
			// The field was not written through key(), so it is deleted here.
			redisTemplate.opsForHash().delete(RedisKeyConstants.RESOURCE_NAME_LOCATION_REL, field);
		}
		ThreadContext.unbindSubject();
		// With the mapping removed and no subject bound, the module becomes unconfigured.
		assertEquals("unconfigured", logRow("/demo/export", "a", "2").get("MODULE_CODE"));
	}

	@Test
	public void serviceFailureSpelParamsAndCustomTemplate() {
		try {
			demoLogService.remove("x1");
			fail();
		} catch (IllegalStateException e) {
			assertEquals("cannot remove x1", e.getMessage());
		}
		// A failed service call logs its error message and a failure result.
		assertEquals(Arrays.asList("操作类型:[删除],方法:[com.ralmetia.demo.service.DemoLogService.remove],错误信息:[cannot remove x1],结果:[失败],耗时(ms):["),
				cut(LogAspectUtils.getLogList()));
		LogAspectUtils.clearLogList();

		demoLogService.edit("skip", 1);
		// Called with "skip", the method adds no entry.
		assertTrue(LogAspectUtils.getLogList().isEmpty());
		// Other arguments are logged as a list, here [bob, 2].
		demoLogService.edit("bob", 2);
		assertEquals(Arrays.asList("操作类型:[修改],方法:[com.ralmetia.demo.service.DemoLogService.edit],参数:[[bob, 2]],结果:[成功],耗时(ms):["),
				cut(LogAspectUtils.getLogList()));
		LogAspectUtils.clearLogList();

		demoLogService.custom();
		// This method's entry uses its own template and has no timing part.
		assertEquals(Arrays.asList("完成:[com.ralmetia.demo.service.DemoLogService.custom]"), LogAspectUtils.getLogList());
	}

	/** Entries without the cost, which varies. */
	private static List<String> cut(List<String> logs) {
		List<String> cut = new ArrayList<String>();
		for (String log : logs) {
			// Keeps the text up to and including the last '['; e.g. "...耗时(ms):[12]" becomes
			// "...耗时(ms):[".
			cut.add(log.substring(0, log.lastIndexOf('[') + 1));
		}
		return cut;
	}

	@Test
	public void logAspectUtilsActOnTheThreadsEntries() {
		LogAspectUtils.mergeLog(Arrays.asList("a", "b"));
		// A null list is ignored.
		LogAspectUtils.mergeLog(null);
		assertEquals(Arrays.asList("a", "b"), LogAspectUtils.getLogList());

		List<String> dest = new ArrayList<String>(Arrays.asList("x"));
		// copyLogList appends the entries to the given list and returns the thread's list, leaving
		// it in place.
		assertEquals(Arrays.asList("a", "b"), LogAspectUtils.copyLogList(dest));
		assertEquals(Arrays.asList("x", "a", "b"), dest);

		List<String> moved = new ArrayList<String>();
		// doCopyLogList moves the entries, leaving the thread's list empty.
		LogAspectUtils.doCopyLogList(moved);
		assertEquals(Arrays.asList("a", "b"), moved);
		assertTrue(LogAspectUtils.getLogList().isEmpty());
		// Once the list is empty, copyLogList returns null.
		assertNull(LogAspectUtils.copyLogList(moved));
	}

	@Test
	public void commonLogGeneratorBuildsTheLineFromTheBundle() {
		assertEquals("操作类型:查询;参数:id=1;操作对象:users;查询结果总数:5;done;结果:成功",
				CommonLogGenerator.genarateCommonLog("id=1", "查询", "users", 5L, "done", "成功", "zh_CN"));
		// A null count and a blank remark are left out of the line.
		assertEquals("操作类型:查询;参数:id=1;操作对象:users;结果:失败",
				CommonLogGenerator.genarateCommonLog("id=1", "查询", "users", null, " ", "失败", "zh_CN"));
	}
}
