/*
 * Each test starts a loopback HTTP server with four canned routes, calls findOne through the real
 * Api singleton, and waits by idling Robolectric's paused main looper so the posted callback can
 * run. The callback records which branch fired and whether it ran on the main thread, and the test
 * compares that string.
 */
package com.taltanix.daijia.consumer.sxqytfclient.app;

import android.os.Looper;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

// Api.findOne against a local server: each reply gives one callback, on the main thread.
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    private HttpServer server;
    /**
     * Set on the server's thread and read by the test after the callback arrives; holds the query
     * string of the last request.
     */
    private String query;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which findOne reads back from the server
        // address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        reply("/ok", 200, "{\"success\":true,\"data\":{\"orderId\":42}}");
        reply("/refused", 200, "{\"success\":false,\"message\":\"订单不存在\"}");
        // The 500 status alone gives connErr, even though this body would otherwise count as
        // success.
        reply("/broken", 500, "{\"success\":true}");
        // Not JSON, so parsing fails inside fetch and the caller gets connErr.
        reply("/html", 200, "<html>维护中</html>");
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void reply(String path, final int code, final String body) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                query = exchange.getRequestURI().getQuery();
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                // A fixed length lets the client read the body to its end without chunked
                // encoding.
                exchange.sendResponseHeaders(code, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
    }

    private String findOne(String path) throws InterruptedException {
        final String[] result = {null};
        // The trailing question mark makes findOne's appended orderId=42 the query string, which
        // successGivesData checks.
        String urlHost = "http://127.0.0.1:" + server.getAddress().getPort() + path + "?";
        Api.getInstance().findOne(urlHost, 42, new Api.ApiCallbackJson1() {
            @Override
            public void doSuccess(JsonElement data) {
                result[0] = mainThread() + "success " + data;
            }

            @Override
            public void doError(String message) {
                result[0] = mainThread() + "error " + message;
            }

            @Override
            public void connErr() {
                result[0] = mainThread() + "connErr";
            }
        });
        // Up to 500 rounds of 10 ms, about five seconds; each idle runs whatever the worker thread
        // posted to the main looper since the last round.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    private static String mainThread() {
        // The prefix lets each assertion also prove that the callback ran on the main thread.
        return Looper.myLooper() == Looper.getMainLooper() ? "main: " : "other: ";
    }

    @Test
    public void successGivesData() throws Exception {
        assertEquals("main: success {\"orderId\":42}", findOne("/ok"));
        assertEquals("orderId=42", query);
    }

    @Test
    public void refusalGivesMessage() throws Exception {
        assertEquals("main: error 订单不存在", findOne("/refused"));
    }

    @Test
    public void httpErrorOrNotJsonOrNoServerGivesConnErr() throws Exception {
        assertEquals("main: connErr", findOne("/broken"));
        assertEquals("main: connErr", findOne("/html"));
        // With the server stopped the connection is refused, and that path must also end in
        // connErr.
        stopServer();
        assertEquals("main: connErr", findOne("/ok"));
    }
}
