/*
 * Runs TaskManager's requests against a local HttpServer that echoes each request as method, URI
 * and body. Through the listener, it checks which id, thread and text each callback gets. Result
 * turns the RequestListener callbacks into a future, and each test gets a fresh server on a free
 * port, which is stopped afterwards.
 */
package jp.ralravex.smaad.video.ad.request;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import jp.ralravex.smaad.video.ad.common.AdObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class TaskManagerTest {
	private HttpServer server;
	private String base;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] in = exchange.getRequestBody().readAllBytes();
			// The reply is "METHOD URI body", so an empty GET body leaves a trailing space.
			byte[] out = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new String(in, "UTF-8")).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// Stops at once, with no delay for open exchanges.
		server.stop(0);
	}

	/** Completes with "id|thread|body" or "id|thread|failure". */
	static class Result implements RequestListener {
		/**
		 * Completes only once; a second callback's complete() call has no effect.
		 */
		final CompletableFuture<String> done = new CompletableFuture<>();

		@Override
		public void onResponse(String id, String body) {
			done.complete(id + "|" + Thread.currentThread().getName() + "|" + body);
		}

		@Override
		public void onFailure(String id, Exception e) {
			done.complete(id + "|" + Thread.currentThread().getName() + "|failure " + e.getClass().getSimpleName());
		}

		/**
		 * Waits at most 10 seconds, so a listener that is never called fails the test with a
		 * timeout instead of hanging it.
		 */
		String get() throws Exception {
			return done.get(10, TimeUnit.SECONDS);
		}
	}

	@Test
	public void startRequestGetsTheAddressOffTheCallersThread() throws Exception {
		Result result = new Result();
		String id = TaskManager.getInstance().startRequest(base + "/ad?slot=1", result);
		// The parts are id, callback thread and body. The thread must differ from the test's own,
		// and a second request must get a new id.
		String[] got = result.get().split("\\|");
		assertEquals(id, got[0]);
		assertNotEquals(Thread.currentThread().getName(), got[1]);
		assertEquals("GET /ad?slot=1 ", got[2]);
		assertNotEquals(id, TaskManager.getInstance().startRequest(base + "/", new Result()));
	}

	@Test
	public void startJsonRequestPostsItsArgumentToTheAdObjectsName() throws Exception {
		JSONObject json = new JSONObject();
		// The AdObject's address supplies the POST target and the argument becomes the body, so
		// the server sees POST /video with {"zone":7}, on the thread named TaskManager-request.
		json.put("object", new AdObject(base + "/video"));
		json.put("argument", new JSONObject().put("zone", 7));
		Result result = new Result();
		String id = TaskManager.getInstance().startJsonRequest(json, result);
		assertEquals(id + "|TaskManager-request|POST /video {\"zone\":7}", result.get());
	}

	@Test
	public void aRefusedConnectionReachesTheListenerAsAFailure() throws Exception {
		int port;
		// Binding then closing a ServerSocket leaves a port with nothing listening, so the
		// connection is refused and the listener gets a ConnectException.
		try (ServerSocket free = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			port = free.getLocalPort();
		}
		Result result = new Result();
		String id = TaskManager.getInstance().startRequest("http://127.0.0.1:" + port + "/", result);
		assertEquals(id + "|TaskManager-request|failure ConnectException", result.get());
	}
}
