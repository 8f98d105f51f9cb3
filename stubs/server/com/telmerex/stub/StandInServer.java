/*
 * Stand-in for the app's servers, which can't be had: activation, feedback, version check, update
 * download and statistics, done in memory on loopback (see README). Run it on its own with
 * "java StandInServer [port]", or start it from a test or the start command.
 */
package com.telmerex.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class StandInServer {
    public static final int DEFAULT_PORT = 18080;
    private static StandInServer running;

    private final HttpServer server;
    private final Map<String, String> userIds = new HashMap<String, String>();
    /** Feedback as received: the form fields of each. */
    public final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Statistics bodies by path. */
    public final List<String[]> statistics = Collections.synchronizedList(new ArrayList<String[]>());
    /** Every request path, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** The rule the statistics server gives. */
    public volatile String rule = "{\"sendRule\":\"0\",\"onlyWifi\":\"0\",\"dataState\":\"1\"}";
    /** When set, activation answers a system error. */
    public volatile boolean refuseActivation;
    /** The Range header of the last download request. */
    public volatile String lastRange;
    public volatile long updateVersion = 2;
    public volatile String updateName = "1.1";
    public volatile byte[] updateBytes = makeUpdate(48 * 1024);
    private final int port;

    private StandInServer(int port) throws IOException {
        this.port = port;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The running stand-in, started on the default port when none runs. */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            running = new StandInServer(DEFAULT_PORT);
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    public static void main(String[] args) throws IOException {
        new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("stand-in server on 127.0.0.1:" + (args.length > 0 ? args[0] : DEFAULT_PORT));
    }

    static byte[] makeUpdate(int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 31 + 7);
        }
        return bytes;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(path);
        byte[] body = readAll(ex.getRequestBody());
        try {
            if (path.startsWith("/download/")) {
                download(ex);
            } else if (path.startsWith("/l/api/eventCollectRule/rule")) {
                reply(ex, 200, rule);
            } else if (path.startsWith("/l/api/log/")) {
                statistics.add(new String[]{path, new String(body, "UTF-8")});
                reply(ex, 200, "{\"status\":200}");
            } else {
                Map<String, String> form = parse(new String(body, "UTF-8"));
                reply(ex, 200, answer(path, form));
            }
        } catch (RuntimeException e) {
            reply(ex, 500, "{\"status\":10001}");
        }
    }

    private String answer(String path, Map<String, String> form) {
        if (path.endsWith("/activate")) {
            if (refuseActivation) {
                return "{\"status\":10001}";
            }
            if (missing(form, "deviceId", "simInfo", "model", "versionCode", "channel")) {
                return "{\"status\":20001}";
            }
            String userId;
            synchronized (userIds) {
                userId = userIds.get(form.get("deviceId"));
                if (userId == null) {
                    userId = "u" + (10000 + userIds.size());
                    userIds.put(form.get("deviceId"), userId);
                }
            }
            return "{\"status\":200,\"userId\":\"" + userId + "\",\"createTime\":" + System.currentTimeMillis() + "}";
        }
        if (path.endsWith("/feedback/send")) {
            if (missing(form, "userId", "title", "content", "contact", "versionCode", "channel", "deviceModel")) {
                return "{\"status\":20001}";
            }
            synchronized (userIds) {
                if (!userIds.containsValue(form.get("userId"))) {
                    return "{\"status\":20002}";
                }
            }
            feedback.add(form);
            return "{\"status\":200}";
        }
        if (path.endsWith("/version/check")) {
            if (missing(form, "versionCode", "channel")) {
                return "{\"status\":20001}";
            }
            long installed = Long.parseLong(form.get("versionCode"));
            return "{\"status\":200,\"downUrl\":\"http://127.0.0.1:" + port + "/download/AndroidCube_" + updateName
                    + ".apk\",\"versionNumber\":" + updateVersion + ",\"versionName\":\"" + updateName
                    + "\",\"fileSize\":" + updateBytes.length + ",\"needUpdate\":" + (updateVersion > installed)
                    + ",\"forceUpdate\":false,\"instruction\":\"Update " + updateName + "\"}";
        }
        return "{\"status\":10001}";
    }

    private void download(HttpExchange ex) throws IOException {
        byte[] bytes = updateBytes;
        String range = ex.getRequestHeaders().getFirst("Range");
        lastRange = range;
        int from = 0;
        int to = bytes.length - 1;
        int code = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] ab = range.substring(6).split("-");
            from = Integer.parseInt(ab[0]);
            if (ab.length > 1 && !ab[1].isEmpty()) {
                to = Math.min(to, Integer.parseInt(ab[1]));
            }
            code = 206;
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        }
        ex.sendResponseHeaders(code, to - from + 1);
        OutputStream out = ex.getResponseBody();
        out.write(bytes, from, to - from + 1);
        out.close();
    }

    private static boolean missing(Map<String, String> form, String... keys) {
        for (String key : keys) {
            if (form.get(key) == null) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> parse(String body) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
