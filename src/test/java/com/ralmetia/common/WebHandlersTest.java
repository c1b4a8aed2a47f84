/*
 * Runs the common and rest controllers through MockMvc while a JDK HttpServer on a random loopback
 * port plays the remote service that /rest/invoke relays to. Before each test the server starts
 * with four fixed replies and a system_url datum is pointed at its address; after each test the
 * server stops. Every handler records the body it last received in receivedBody, so tests can
 * check what was relayed or that nothing reached the server. call posts name-value parameters and
 * returns the response body after requiring status 200, because invoke reports its failures as
 * JSON messages rather than HTTP errors.
 */
package com.ralmetia.common;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.util.StreamUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** The three HTTP handlers, through the web application's configuration. */
public class WebHandlersTest extends AppContextTest {
	private HttpServer backend;
	private String backendUrl;
	/**
	 * Written on the server's handler thread and read on the test thread, hence volatile.
	 */
	private volatile String receivedBody;

	@Before
	public void startBackend() throws Exception {
		// Port 0 lets the system pick a free port; backlog 0 takes the system default.
		backend = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The result field is itself a JSON string, which invoke is expected to parse into a data
		// object.
		backend.createContext("/ok", reply("{\"resultCode\":\"0\",\"result\":\"{\\\"a\\\":1}\"}"));
		backend.createContext("/bad", reply("{\"resultCode\":\"1\",\"message\":\"boom\"}"));
		backend.createContext("/nomsg", reply("{\"resultCode\":\"1\"}"));
		backend.createContext("/text", reply("plain"));
		backend.start();
		backendUrl = "http://127.0.0.1:" + backend.getAddress().getPort();
		// A newer system_url datum supersedes older ones, as invokeBranches relies on when it
		// blanks and then restores this URL.
		putDatum("url" + System.nanoTime(), null, "system_url", backendUrl, "url", "0");
	}

	@After
	public void stopBackend() {
		backend.stop(0);
	}

	private HttpHandler reply(final String json) {
		return new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// The request body is consumed before the reply so the relayed parameters can be
				// compared later.
				receivedBody = StreamUtils.copyToString(exchange.getRequestBody(), StandardCharsets.UTF_8);
				byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
				// The reply length is declared up front from the UTF-8 bytes, so the client reads
				// exactly these bytes.
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream os = exchange.getResponseBody();
				os.write(bytes);
				os.close();
			}
		};
	}

	private String call(String url, String... params) throws Exception {
		MockHttpServletRequestBuilder request = post(url);
		// Parameters come in name-value pairs; an odd count would run past the end of the array.
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return mvc().perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
	}

	@Test
	public void loadCommonDatasGivesAllFirstThenTheEntriesInOrder() throws Exception {
		String type = "type" + System.nanoTime();
		putDatum(type, null, type, type, type, "0");
		putDatum(type + "b", type, type + "_b", "B", "bee", "2");
		putDatum(type + "a", type, type + "_a", "A", "ay", "1");

		// Without allFlag an extra first element is added, so 3 entries are the added one plus the
		// two children.
		JSONArray all = JSONArray.fromObject(call("/common/loadCommonDatas", "type", type));
		assertEquals(3, all.size());
		assertEquals("_ALL_", all.getJSONObject(0).getString("value"));
		// The first entry carries _ALL_ as value and this fixed label, ahead of the real entries.
		assertEquals("全部", all.getJSONObject(0).getString("label"));
		assertEquals("A", all.getJSONObject(1).getString("value"));
		assertEquals("bee", all.getJSONObject(2).getString("label"));

		// allFlag false leaves only the stored entries, still in their order.
		JSONArray entries = JSONArray.fromObject(call("/common/loadCommonDatas", "type", type, "allFlag", "false"));
		assertEquals(2, entries.size());
		assertEquals("A", entries.getJSONObject(0).getString("value"));
	}

	@Test
	public void getCurrentLocaleGivesZhCnUntilCurrentLocalIsSet() throws Exception {
		// With no current_local datum the answer is zh_CN; once one is stored its value is
		// returned.
		assertEquals("zh_CN", call("/common/getCurrentLocale"));
		putDatum("locale" + System.nanoTime(), null, "current_local", "en_US", "locale", "0");
		assertEquals("en_US", call("/common/getCurrentLocale"));
	}

	@Test
	public void invokeRelaysParamsAndUnwrapsTheResult() throws Exception {
		// The params string is sent to the server as the request body as is, and the reply's
		// result string comes back parsed under data.
		JSONObject rs = JSONObject.fromObject(call("/rest/invoke", "path", backendUrl + "/ok", "params", "{\"q\":1}"));
		assertEquals("success", rs.getString("success"));
		assertEquals(1, rs.getJSONObject("data").getInt("a"));
		assertEquals("{\"q\":1}", receivedBody);
	}

	@Test
	public void invokeBranches() throws Exception {
		// analyzeRs false skips unwrapping, so data holds the whole server reply including
		// resultCode.
		JSONObject raw = JSONObject.fromObject(call("/rest/invoke", "path", backendUrl + "/ok", "analyzeRs", "false"));
		assertEquals("0", raw.getJSONObject("data").getString("resultCode"));

		JSONObject failed = JSONObject.fromObject(call("/rest/invoke", "path", backendUrl + "/bad"));
		assertEquals("failure", failed.getString("success"));
		// The server's message is appended after the fixed failure prefix; with no message only
		// the prefix remains.
		assertEquals("失败,boom", failed.getString("msg"));
		assertEquals("失败,", JSONObject.fromObject(call("/rest/invoke", "path", backendUrl + "/nomsg")).getString("msg"));
		// A reply that is not JSON gives a distinct parse-failure message.
		assertEquals("解析JSON失败", JSONObject.fromObject(call("/rest/invoke", "path", backendUrl + "/text")).getString("msg"));
		// Cleared so the null check below shows the rejected call never reached the server.
		receivedBody = null;
		String otherHost = backendUrl.replace("127.0.0.1", "localhost");
		assertEquals("失败,URL参数错误", JSONObject.fromObject(call("/rest/invoke", "path", otherHost + "/ok")).getString("msg"));
		assertEquals(null, receivedBody);

		// A blank path is refused with the same URL-parameter message.
		assertEquals("失败,URL参数错误", JSONObject.fromObject(call("/rest/invoke", "path", " ")).getString("msg"));
		putDatum("url" + System.nanoTime(), null, "system_url", "", "url", "0");
		// With system_url empty, a relative path cannot be resolved and is refused.
		assertEquals("失败,URL参数错误", JSONObject.fromObject(call("/rest/invoke", "path", "/ok")).getString("msg"));

		putDatum("url" + System.nanoTime(), null, "system_url", backendUrl, "url", "0");
		// A relative path is resolved against system_url, here the server address again.
		JSONObject relative = JSONObject.fromObject(call("/rest/invoke", "path", "/ok"));
		assertEquals(1, relative.getJSONObject("data").getInt("a"));

		backend.stop(0);
		// Once the server is down, the call itself fails and gives the service-call failure
		// message.
		assertEquals("服务调用失败", JSONObject.fromObject(call("/rest/invoke", "path", backendUrl + "/ok")).getString("msg"));
	}
}
