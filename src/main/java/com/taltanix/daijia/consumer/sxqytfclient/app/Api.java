/*
 * Fetches a JSON reply by HTTP GET on a fresh background thread and reports it on the main thread
 * through exactly one of three callbacks. findOne appends the order id to the caller's URL prefix
 * and passes it to get. get calls fetch off the main thread, then posts the outcome through the
 * shared main-looper Handler. fetch accepts only JSON objects with a success field, and every
 * other outcome counts as a connection error.
 */
package com.taltanix.daijia.consumer.sxqytfclient.app;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//    接口请求：在后台线程发出，回调在主线程
public class Api {
    private static Api instance;
    /**
     * Bound to the main looper, so every callback runs on the UI thread whichever thread fetched
     * the reply.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized Api getInstance() {
        if (instance == null) instance = new Api();
        return instance;
    }

    public interface ApiCallbackJson1 {
        void doSuccess(JsonElement data);

        void doError(String message);

        void connErr();
    }

    //    按订单号查询一个订单
    public void findOne(String urlHost, long orderId, ApiCallbackJson1 callback) {
        get(urlHost + "orderId=" + orderId, callback);
    }

    /**
     * Starts one new thread per call, so concurrent requests neither wait for nor share state with
     * each other.
     */
    private void get(final String url, final ApiCallbackJson1 callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JsonObject reply = fetch(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null reply covers four cases: no connection, a non-2xx status, an
                        // unparsable body, or a body without a success field.
                        if (reply == null) {
                            callback.connErr();
                        } else if (reply.get("success").getAsBoolean()) {
                            callback.doSuccess(reply.get("data"));
                        } else {
                            // The message field may be absent, and then doError receives null.
                            JsonElement message = reply.get("message");
                            callback.doError(message == null ? null : message.getAsString());
                        }
                    }
                });
            }
        }).start();
    }

    //    无连接、HTTP 错误或返回的不是 JSON 对象时为 null
    private JsonObject fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Integer division keeps only the status class: 200/100 and 204/100 both give 2 and
            // pass, while 500/100 gives 5 and yields null.
            if (connection.getResponseCode() / 100 != 2) return null;
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) body.write(buffer, 0, n);
            }
            // The body is always decoded as UTF-8, whatever charset the response declares.
            JsonElement json = JsonParser.parseString(body.toString("UTF-8"));
            return json.isJsonObject() && json.getAsJsonObject().has("success") ? json.getAsJsonObject() : null;
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            // Runs on every path, including the early return on a bad status.
            if (connection != null) connection.disconnect();
        }
    }
}
