/*
 * Each test builds an OnlineLicenseManager for "demo" with a LogClient that records error
 * messages, starts an online step, waits on a latch, and checks the manager's state, the
 * callback's code and the logged text. A loopback HttpServer on a free port answers every path
 * with 403. One test instead points at a port where nothing listens.
 */
package com.tencent.tbs.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.tencent.tbs.license.manager.impl.OnlineLicenseManager;
import com.tencent.tbs.license.utils.LogClient;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The online requests against a loopback licence server that refuses every request, and against no server. */
@RunWith(RobolectricTestRunner.class)
public class OnlineLicenseManagerTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final CountDownLatch logged = new CountDownLatch(1);
	private final StringBuilder log = new StringBuilder();
	private final LicenseLocalManagerTest.Result result = new LicenseLocalManagerTest.Result();
	private HttpServer server;

	@Before
	public void startRefusingServer() throws Exception {
		// Port 0 lets the system pick a free port, which serverUrl reads back.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// The request body is drained before replying, and -1 sends the 403 with no body.
			exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(403, -1);
			exchange.close();
		});
		server.start();
		// The value -2 marks that no callback has run; the update test checks that it is still
		// there.
		result.code = -2;
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private OnlineLicenseManager manager(String url) {
		LicenseManagerConfig config = LicenseLocalManagerTest.config(url);
		config.setLogClient(new LogClient() {
			@Override
			public void e(String tag, String msg) {
				log.append(msg);
				// Only the first message opens logged, and the update test waits on that signal.
				logged.countDown();
			}
		});
		OnlineLicenseManager manager = new OnlineLicenseManager(context, config);
		manager.setCallBack(result);
		return manager;
	}

	private String serverUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@Test
	public void refusedFirstRequestLeavesState1001AndReportsTheStatus() throws Exception {
		OnlineLicenseManager manager = manager(serverUrl());
		manager.authenticate();

		assertTrue(result.done.await(10, TimeUnit.SECONDS));
		assertEquals(1001, manager.getState());
		assertEquals(403, result.code);
		assertTrue(log.toString(), log.toString().startsWith("[demo] first request license error, errorCode = 403"));
	}

	@Test
	public void unreachableServerFailsTheFirstRequest() throws Exception {
		int port;
		// Binding and then closing a socket gives a port that was free a moment ago and now has no
		// listener, so the connection is refused.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = closed.getLocalPort();
		}
		OnlineLicenseManager manager = manager("http://127.0.0.1:" + port);
		manager.authenticate();

		assertTrue(result.done.await(10, TimeUnit.SECONDS));
		assertEquals(1001, manager.getState());
		// With no HTTP status to report, the callback receives -1.
		assertEquals(-1, result.code);
	}

	@Test
	public void refusedUpdateLeavesState1031() throws Exception {
		OnlineLicenseManager manager = manager(serverUrl());
		manager.update();

		assertTrue(logged.await(10, TimeUnit.SECONDS));
		assertEquals(1031, manager.getState());
		assertTrue(log.toString(), log.toString().startsWith("[demo] update license error, errorCode = 403"));
		assertEquals(-2, result.code); // an update failure is only logged
	}
}
