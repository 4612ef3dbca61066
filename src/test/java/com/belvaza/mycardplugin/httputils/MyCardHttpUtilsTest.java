/*
 * Exercises post2 and get2 against a MockWebServer. Each test queues canned responses, makes the
 * call, and pumps the main looper until the recording callback has heard two events. It then
 * checks the recorded request and the exact order of the callbacks.
 */
package com.belvaza.mycardplugin.httputils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belvaza.payjar.BelvaZaPluginApi;
import com.belvaza.stubs.ActivityRelay;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * MyCardHttpUtils.post2 and get2 against a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCardHttpUtilsTest {
    private final MockWebServer server = new MockWebServer();
    private final List<String> heard = new ArrayList<>();
    /**
     * The error and no-connect events record only their first argument.
     */
    private final MyCardHttpUtils.HttpCallback callback = new MyCardHttpUtils.HttpCallback() {
        @Override
        public void onSuccess(String response) {
            heard.add("onSuccess " + response);
        }

        @Override
        public void onError(String error, IOException e) {
            heard.add("onError " + error);
        }

        @Override
        public void onNoConnect(String error, String message) {
            heard.add("onNoConnect " + error);
        }

        @Override
        public void onTokenInvalid() {
            heard.add("onTokenInvalid");
        }

        @Override
        public void onFinished() {
            heard.add("onFinished");
        }
    };

    @Before
    public void setUp() throws IOException {
        // init with the test application is what supplies the package name that post2 sends as
        // appId.
        BelvaZaPluginApi.init(RuntimeEnvironment.getApplication(), "sandbox");
        server.start();
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    @Test
    public void post2SendsASignedFormWithTheToken() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"errorCode\":0,\"data\":\"ok\"}"));
        Map<String, Object> params = new HashMap<>();
        // A space and an ampersand check that the form value survives encoding and decoding.
        params.put("orderNo", "A 1&2");
        MyCardHttpUtils.post2(server.url("/auth/pay").toString(), params, "player-token", callback);
        // Each call completes with two events: onFinished, then the outcome.
        ActivityRelay.idleUntil(() -> heard.size() == 2);

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("player-token", request.getHeader("token"));
        Map<String, String> form = new TreeMap<>();
        // Splitting on & works only because encoded values contain no raw ampersand.
        for (String pair : request.getBody().readUtf8().split("&")) {
            String[] nameValue = pair.split("=", 2);
            form.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
        }
        assertEquals("A 1&2", form.get("orderNo"));
        assertEquals("com.belvaza.mycardplugin", form.get("appId"));
        assertEquals(16, form.get("nonce").length());
        // The signature is removed first, since it covers every field but itself.
        String sign = form.remove("sign");
        StringBuilder signed = new StringBuilder();
        // Rebuilds, from the decoded values in name order, the string that
        // ApiSecurityUtils.signParam digests.
        form.forEach((name, value) -> signed.append(signed.length() == 0 ? "" : "&").append(name).append('=').append(value));
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.toString().getBytes(StandardCharsets.UTF_8));
        // %032x of a positive BigInteger gives the same 32 lowercase hex digits as signParam,
        // leading zeros kept.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), sign);
        assertEquals(List.of("onFinished", "onSuccess {\"errorCode\":0,\"data\":\"ok\"}"), heard);
    }

    @Test
    public void get2EncodesReservedCharactersInTheQuery() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"errorCode\":0}"));
        Map<String, Object> params = new HashMap<>();
        // &, = and + would each change the query's meaning if they were sent unencoded.
        params.put("orderNo", "A 1&b=2+3");
        MyCardHttpUtils.get2(server.url("/auth/pay").toString(), params, "player-token", callback);
        ActivityRelay.idleUntil(() -> heard.size() == 2);

        // The server reads back the original string, so get2 percent-encoded all three characters.
        assertEquals("A 1&b=2+3", server.takeRequest().getRequestUrl().queryParameter("orderNo"));
    }

    @Test
    public void post2ReportsTokenInvalidAndServerError() throws Exception {
        // The test expects this errorCode body to reach onTokenInvalid.
        server.enqueue(new MockResponse().setBody("{\"errorCode\":50011}"));
        // A null parameter map is accepted.
        MyCardHttpUtils.post2(server.url("/auth/pay").toString(), null, "old-token", callback);
        ActivityRelay.idleUntil(() -> heard.size() == 2);
        // A 500 reaches onError with a fixed message, not onSuccess.
        server.enqueue(new MockResponse().setResponseCode(500));
        MyCardHttpUtils.post2(server.url("/auth/pay").toString(), null, "old-token", callback);
        ActivityRelay.idleUntil(() -> heard.size() == 4);

        // Every call reports onFinished first, whatever outcome follows.
        assertEquals(List.of("onFinished", "onTokenInvalid", "onFinished", "onError 鏈接異常，請重試"), heard);
    }
}
