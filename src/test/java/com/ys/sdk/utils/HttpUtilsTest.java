/*
 * Checks the blocking httpGet and httpPost on the test thread, with no Robolectric. A
 * MockWebServer records what they send, and a port freed just before use shows what they return
 * when the connection fails.
 */
package com.ys.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

/**
 * The blocking helpers against a local server.
 */
public class HttpUtilsTest {

    @Test
    public void getSendsTheEncodedQueryAndPostTheForm() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("pong"));
            server.enqueue(new MockResponse().setBody("{\"ok\":true}\n"));
            Map<String, String> query = new LinkedHashMap<>();
            query.put("q", "a b&c");
            query.put("lang", "中文");

            assertEquals("pong", HttpUtils.httpGet(server.url("/search").toString(), query));
            // The response's trailing newline is not part of the returned string.
            assertEquals("{\"ok\":true}", HttpUtils.httpPost(server.url("/order").toString(),
                    List.<NameValuePair>of(new BasicNameValuePair("orderNo", "A 1"), new BasicNameValuePair("n", "2"))));

            // A space becomes +, & becomes %26, and the Chinese value is percent-encoded as UTF-8;
            // parameters follow the map's insertion order.
            assertEquals("/search?q=a+b%26c&lang=%E4%B8%AD%E6%96%87", server.takeRequest().getPath());
            RecordedRequest post = server.takeRequest();
            assertEquals("POST", post.getMethod());
            assertEquals("application/x-www-form-urlencoded", post.getHeader("Content-Type"));
            assertEquals("orderNo=A+1&n=2", post.getBody().readUtf8());
        }
    }

    @Test
    public void nothingListeningGivesNull() throws Exception {
        int port;
        // Binding port 0 and closing the socket at once yields a port on which nothing is likely
        // to be listening.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        String url = "http://127.0.0.1:" + port + "/x";
        // A refused connection gives null rather than an exception, for both methods and a null
        // parameter map.
        assertNull(HttpUtils.httpGet(url, (Map<String, String>) null));
        assertNull(HttpUtils.httpPost(url, (Map<String, String>) null));
    }
}
