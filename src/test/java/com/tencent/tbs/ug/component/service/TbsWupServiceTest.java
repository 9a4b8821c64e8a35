/*
 * Sends WUP requests from the registered ITbsWUP service to a loopback HTTP server and checks what
 * reaches the callback. setUp starts the JDK HttpServer on a free port, stores its URL under
 * "wup_server" before registering the services, and looks up ITbsWUP. The server parses each
 * request body as JSON and echoes a greeting built from params.name and a route built from servant
 * and func. Any missing field makes it answer 500. Answer records which callback fired and
 * releases a latch, so each test can wait for the asynchronous reply.
 */
package com.tencent.tbs.ug.component.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.ContextHolder;
import com.tencent.tbs.common.ug.HostInstallService;
import com.tencent.tbs.common.ug.HostOpenTarget;
import com.tencent.tbs.reader.ServiceLocator;
import com.tencent.tbs.reader.service.ITbsWUP;
import com.tencent.tbs.reader.wup.IWUPReq;
import com.tencent.tbs.reader.wup.IWUPReqCallBack;
import com.tencent.tbs.reader.wup.IWUPResp;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WUP requests go through the stand-in transport to a loopback server, and its answer comes back. */
@RunWith(RobolectricTestRunner.class)
public class TbsWupServiceTest {
    /**
     * Fields are volatile because the callback thread writes them and the test thread reads them
     * after await(). Either outcome counts the latch down exactly once.
     */
    static final class Answer implements IWUPReqCallBack {
        final CountDownLatch done = new CountDownLatch(1);
        volatile String func;
        volatile IWUPResp response;
        volatile boolean failed;

        @Override
        public void onWUPTaskSuccess(IWUPReq request, IWUPResp resp) {
            // The function name is recorded on both paths, so a test can tell which request the
            // answer belongs to.
            func = request.getFuncName();
            response = resp;
            done.countDown();
        }

        @Override
        public void onWUPTaskFail(IWUPReq request) {
            func = request.getFuncName();
            failed = true;
            done.countDown();
        }
    }

    private HttpServer server;
    private ITbsWUP wup;

    @Before
    public void setUp() throws Exception {
        // the server answers each request's "name" parameter, with the servant and function it was sent to
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            JSONObject request;
            byte[] answer;
            try {
                // getJSONObject and getString throw when "params", "name", "servant" or "func" is
                // absent. That sends control to the 500 branch.
                request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                answer = new JSONObject()
                        .put("greeting", "hello " + request.getJSONObject("params").getString("name"))
                        .put("route", request.getString("servant") + "." + request.getString("func"))
                        .toString().getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                // A length of -1 tells HttpServer the response has no body.
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
            // The exact body length is declared before writing, and try-with-resources closes the
            // stream, which completes the exchange.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("tbs_public_settings", Context.MODE_PRIVATE).edit()
                .putString("wup_server", "http://127.0.0.1:" + server.getAddress().getPort() + "/wup").commit();
        ContextHolder.initAppContext(app);
        ServiceRegistrar.register(app, new HostInstallService(), new HostOpenTarget());
        wup = ServiceLocator.get(ITbsWUP.class);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void requestGoesOutAndAnswerComesBack() throws Exception {
        Answer answer = new Answer();
        // The three-argument form attaches the callback at creation; the second test uses the
        // two-argument form instead.
        IWUPReq request = wup.newWUPRequest("settings", "pull", answer);
        // The value arrives at the server inside "params", so the greeting becomes "hello reader"
        // and the route "settings.pull".
        request.put("name", "reader");
        // true only means the request was accepted for sending; the outcome arrives later through
        // the callback.
        assertTrue(wup.sendWUPTask(request));

        assertTrue(answer.done.await(20, TimeUnit.SECONDS));
        assertFalse(answer.failed);
        assertEquals("pull", answer.func);
        assertEquals("hello reader", answer.response.get("greeting"));
        assertEquals("settings.pull", answer.response.get("route"));
        // A key the server did not return reads as null.
        assertNull(answer.response.get("absent"));
    }

    @Test
    public void serverErrorReachesTheCallbackSetLater() throws Exception {
        Answer answer = new Answer();
        IWUPReq request = wup.newWUPRequest("settings", "broken");
        // A callback set after creation still receives the failure.
        request.setRequestCallBack(answer);
        // no "name" parameter: the server answers 500
        assertTrue(wup.sendWUPTask(request));

        assertTrue(answer.done.await(20, TimeUnit.SECONDS));
        assertTrue(answer.failed);
        assertEquals("broken", answer.func);
    }

    @Test
    public void requestNotMadeByTheServiceIsNotSent() {
        // A request built outside newWUPRequest is refused at once with false, and no callback is
        // involved.
        IWUPReq foreign = new IWUPReq() {
            @Override
            public String getFuncName() {
                return "f";
            }

            @Override
            public void setNeedEncrypt(boolean encrypt) {
            }

            @Override
            public void setEncodeName(String name) {
            }

            @Override
            public void setClassLoader(ClassLoader classLoader) {
            }

            @Override
            public void put(String key, Object value) {
            }

            @Override
            public void setRequestCallBack(IWUPReqCallBack callBack) {
            }
        };
        assertFalse(wup.sendWUPTask(foreign));
    }
}
