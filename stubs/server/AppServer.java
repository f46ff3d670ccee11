package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import vip.qufenqian.sdk.page.event.QFQX5Event;

/**
 * Stand-in for the app's server, on this machine at the port of the api_base_url setting.
 * POST award/time, signed as QFQX5Event signs, grants one time award per type (1 to 3) per
 * INTERVAL seconds; the codes it issues are settled by ServiceManager's reward service.
 */
public class AppServer {
    public static final int MULTIPLE = 2, INTERVAL = 60;
    private static final Map<String, Integer> COINS = Map.of("1", 100, "2", 200, "3", 500);
    /** Issued award codes that are not settled yet, with their coin. */
    private static final Map<String, Integer> awards = new ConcurrentHashMap<>();
    /** When each award type may be granted again, in milliseconds. */
    private static final Map<String, Long> nextAward = new ConcurrentHashMap<>();
    private static final AtomicInteger lastCode = new AtomicInteger(1000);
    private static HttpServer server;

    public static synchronized void start(String baseUrl) throws IOException {
        stop();
        awards.clear();
        nextAward.clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(baseUrl).getPort()), 0);
        server.createContext("/award/time", AppServer::timeAward);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The coin of an issued award, which is settled by this call; null when unknown or settled. */
    public static Integer settle(String code) {
        return awards.remove(code);
    }

    private static void timeAward(HttpExchange exchange) throws IOException {
        Map<String, String> form = new TreeMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2) {
                form.put(URLDecoder.decode(field[0], StandardCharsets.UTF_8), URLDecoder.decode(field[1], StandardCharsets.UTF_8));
            }
        }
        String sign = form.remove("sign");
        String type = String.valueOf(form.get("type"));
        Integer coin = COINS.get(type);
        JsonObject body = new JsonObject();
        if (!QFQX5Event.signature(form).equals(sign) || coin == null) {
            body.addProperty("status", 1);
            body.addProperty("message", "签名或奖励类型错误");
        } else {
            JsonObject model = new JsonObject();
            long now = System.currentTimeMillis();
            long left = (nextAward.getOrDefault(type, 0L) - now + 999) / 1000;
            if (left > 0) {
                model.addProperty("result", false);
                model.addProperty("second", left);
                body.addProperty("message", "请" + left + "秒后再来领取");
            } else {
                int code = lastCode.incrementAndGet();
                awards.put(String.valueOf(code), coin);
                nextAward.put(type, now + INTERVAL * 1000L);
                JsonObject ext = new JsonObject();
                ext.addProperty("coinChange", coin);
                model.addProperty("result", true);
                model.addProperty("coin", coin);
                model.addProperty("multiple", MULTIPLE);
                model.addProperty("code", code);
                model.addProperty("second", INTERVAL);
                model.add("ext", ext);
                body.addProperty("message", "领取成功，获得" + coin + "金币");
            }
            body.addProperty("status", 0);
            body.add("model", model);
        }
        byte[] answer = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
