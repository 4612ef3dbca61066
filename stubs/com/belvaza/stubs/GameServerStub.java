// Stand-in for the game's server (not rebuilt), for tests and the example only.
package com.belvaza.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Stand-in for the game's server (not rebuilt): answers the plug-in's two calls,
 * auth/order/pay/prepay and auth/order/pay/mycard/notify, on 127.0.0.1 for the one token that it
 * is started with. prepay issues a new authCode for a non-empty orderNo; notify confirms only an
 * authCode that it issued; another token gets errorCode 50011.
 */
public class GameServerStub {
    private final HttpServer server;
    private final String token;
    private final Set<String> issued = ConcurrentHashMap.newKeySet();

    public GameServerStub(String token) throws IOException {
        this.token = token;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/auth/order/pay/prepay", exchange -> answer(exchange, this::prepay));
        server.createContext("/auth/order/pay/mycard/notify", exchange -> answer(exchange, this::notifyPay));
        server.start();
    }

    /** The serverUrl that a game hands to the plug-in. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private String prepay(Map<String, String> query) {
        String orderNo = query.get("orderNo");
        if (orderNo == null || orderNo.isEmpty()) {
            return "{\"errorCode\":\"40001\",\"message\":\"orderNo is empty\"}";
        }
        String authCode = "MC" + UUID.randomUUID().toString().replace("-", "");
        issued.add(authCode);
        return "{\"errorCode\":\"0\",\"data\":{\"payReqInfo\":{\"authCode\":\"" + authCode + "\",\"sandboxMode\":true}}}";
    }

    private String notifyPay(Map<String, String> query) {
        return "{\"errorCode\":\"0\",\"data\":" + issued.contains(query.get("authCode")) + "}";
    }

    private void answer(HttpExchange exchange, Function<Map<String, String>, String> handler) throws IOException {
        String reply = token.equals(exchange.getRequestHeaders().getFirst("token"))
                ? handler.apply(parseQuery(exchange.getRequestURI().getRawQuery()))
                : "{\"errorCode\":50011,\"message\":\"token invalid\"}";
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
