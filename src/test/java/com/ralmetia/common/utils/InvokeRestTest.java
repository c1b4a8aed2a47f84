package com.ralmetia.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralmetia.common.rest.RestReq;
import com.ralmetia.common.rest.RestResp;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.util.StreamUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** InvokeRest against a local back end at the test's common.properties restServer. */
public class InvokeRestTest {
	private HttpServer backend;
	/**
	 * Handlers run on the server's own threads, so a blocking queue carries the records back; the
	 * async test waits on it with a timeout.
	 */
	private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

	@Before
	public void startBackend() throws Exception {
		// A fixed port, opened before each test and stopped after it, so the port is free again
		// for the next test.
		backend = HttpServer.create(new InetSocketAddress("127.0.0.1", 18765), 0);
		reply("/api/ok", 200, "{\"resultCode\":\"200\",\"result\":{\"a\":1}}");
		reply("/api/bad", 200, "{\"resultCode\":\"500\",\"message\":\"boom\"}");
		reply("/api/empty", 200, "");
		reply("/api/text", 200, "plain text");
		reply("/api/error", 500, "oops");
		reply("/keyed", 200, "{\"resultCode\":\"200\",\"result\":\"keyed\"}");
		backend.start();
	}

	@After
	public void stopBackend() {
		backend.stop(0);
	}

	private void reply(String path, final int status, final String body) {
		backend.createContext(path, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// The body is read before replying, so each record shows exactly what InvokeRest
				// sent, e.g. "/api/ok {\"q\":\"1\"}".
				received.add(exchange.getRequestURI().getPath() + " " + StreamUtils.copyToString(exchange.getRequestBody(), StandardCharsets.UTF_8));
				byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
				// For HttpServer a length of -1 means no body, while 0 would mean a chunked body;
				// the empty reply therefore uses -1.
				exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
				OutputStream os = exchange.getResponseBody();
				os.write(bytes);
				os.close();
			}
		});
	}

	/**
	 * Every request carries the single param q=1, which the tests expect to arrive as the JSON
	 * body {"q":"1"}.
	 */
	private static RestReq req(String url) {
		RestReq req = new RestReq();
		req.setUrl(url);
		req.setParams(Collections.<String, Object> singletonMap("q", "1"));
		return req;
	}

	@Test
	public void invokePostsTheParamsAndGivesTheResult() throws Exception {
		RestResp resp = InvokeRest.invoke(req("ok"));
		assertTrue(resp.isSuccess());
		assertEquals("服务调用成功", resp.getMsg());
		assertEquals(1, ((JSONObject) resp.getData()).getInt("a"));
		assertEquals("/api/ok {\"q\":\"1\"}", received.poll());
	}

	@Test
	public void invokeResultPaths() throws Exception {
		assertEquals("失败,boom", InvokeRest.invoke(req("bad")).getMsg());
		assertEquals("服务返回空结果", InvokeRest.invoke(req("empty")).getMsg());
		assertEquals("解析JSON失败", InvokeRest.invoke(req("text")).getMsg());
		assertEquals("服务调用失败", InvokeRest.invoke(req("error")).getMsg());
		// Cleared so the blank-URL call can be shown to send no request at all.
		received.clear();
		RestResp blank = InvokeRest.invoke(req(" "));
		assertEquals("URL参数错误", blank.getMsg());
		assertFalse(blank.isSuccess());
		assertTrue(received.isEmpty());

		// This two-flag form succeeds on the plain-text reply and hands back the text unparsed as
		// its data.
		RestResp raw = InvokeRest.invoke(req("text"), false, false);
		assertTrue(raw.isSuccess());
		assertEquals("plain text", raw.getData());

		received.clear();
		// The true, true form returns with no data; the request still reaches the server, so the
		// test polls up to five seconds for it.
		RestResp async = InvokeRest.invoke(req("ok"), true, true);
		assertEquals("异步调用成功", async.getMsg());
		assertNull(async.getData());
		assertEquals("/api/ok {\"q\":\"1\"}", received.poll(5, TimeUnit.SECONDS));

		// A null URL with a server key; the reply's result string becomes the data.
		RestResp keyed = InvokeRest.invoke(req(null), "keyedServer");
		assertEquals("keyed", keyed.getData());
		assertEquals("/keyed {\"q\":\"1\"}", received.poll());

		// With the server stopped the call cannot connect, and this is reported with the same
		// message as the HTTP 500 reply.
		backend.stop(0);
		assertEquals("服务调用失败", InvokeRest.invoke(req("ok")).getMsg());
	}
}
