// Stands in for the app's API server (tests and the start command only): a small HTTP server on the JDK's
// com.sun.net.httpserver that answers every path SKApiManager requests under /api/1.0 from an in-memory store,
// keeps the session in a cookie set at sign-in, and serves the store's images, uploads and update package.
package tech.belrovik.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public final class SKServer {
    static final String COOKIE = "SKSESSION";
    /** Paths answered without a signed-in session. */
    private static final Set<String> PUBLIC = new HashSet<>(Arrays.asList("/my/signin", "/my/signup", "/request_verify",
            "/verifysms", "/password/modify", "/app/version/detect", "/common/indutags"));

    private static SKServer running;

    private final Store store;
    private final ShopApi shop;
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;

    /** One API path's handler; it returns the whole envelope or throws ApiError. */
    interface Route {
        JSONObject handle(Req q);
    }

    /** A failure answered as {status, message}. */
    static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** An uploaded file part. */
    static final class Part {
        String name;
        String filename;
        byte[] data;
    }

    /** One API request: its JSON body (or multipart text fields), files and session. */
    static final class Req {
        final JSONObject body = new JSONObject();
        final List<Part> files = new ArrayList<>();
        String sid;
        JSONObject session;
        JSONObject me;
        String newSid;

        String str(String k) {
            Object v = body.get(k);
            return v == null ? null : v.toString();
        }

        int integer(String k, int def) {
            try {
                return Store.blank(str(k)) ? def : (int) Double.parseDouble(str(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        double dbl(String k) {
            try {
                return Store.blank(str(k)) ? 0 : Double.parseDouble(str(k));
            } catch (NumberFormatException e) {
                throw new ApiError(-1, "参数错误: " + k);
            }
        }

        /** A required string parameter. */
        String need(String k) {
            if (Store.blank(str(k))) {
                throw new ApiError(-1, "缺少参数: " + k);
            }
            return str(k).trim();
        }

        List<String> strings(String k) {
            List<String> list = new ArrayList<>();
            Object v = body.get(k);
            if (v instanceof JSONArray) {
                for (Object o : (JSONArray) v) {
                    list.add(String.valueOf(o));
                }
            } else if (v != null) {
                list.add(v.toString());
            }
            return list;
        }

        String myId() {
            return me.getString("id");
        }

        /** The session, made (with a new cookie) if the request has none. */
        JSONObject session(Store store) {
            if (session == null) {
                newSid = UUID.randomUUID().toString().replace("-", "");
                session = new JSONObject();
                store.sessions.put(newSid, session);
            }
            return session;
        }
    }

    private SKServer(String host) {
        store = new Store(host);
        store.load();
        shop = new ShopApi(store);
        new PeopleApi(store).register(routes);
        shop.register(routes);
    }

    /** Starts the stand-in once per JVM on the system property skapi.host (default 127.0.0.1:1224). */
    public static synchronized SKServer start() {
        if (running == null) {
            SKServer s = new SKServer(System.getProperty("skapi.host", "127.0.0.1:1224"));
            s.listen();
            running = s;
        }
        return running;
    }

    /** The last SMS code sent to a phone, or null. */
    public String smsCode(String phone) {
        synchronized (store) {
            return store.smsCodes.get(phone);
        }
    }

    /** What the payment service's webhook does once a charge for this order number (master or order sn) is paid. */
    public void paymentSucceeded(String orderNo) {
        synchronized (store) {
            shop.paid(orderNo);
        }
    }

    /** Reloads the store from seed.json and forgets sessions, SMS codes and uploads. */
    public void reset() {
        synchronized (store) {
            store.load();
        }
    }

    /** A copy of a table of the store (e.g. "users", "orders", "cart"). */
    public JSONArray table(String name) {
        synchronized (store) {
            return JSON.parseArray(JSON.toJSONString(store.table(name), SerializerFeature.DisableCircularReferenceDetect));
        }
    }

    /** The stand-in's own URL for a path, e.g. url("/images/p101.png"). */
    public String url(String path) {
        return store.url(path);
    }

    private void listen() {
        String host = store.host;
        int colon = host.lastIndexOf(':');
        InetSocketAddress address = new InetSocketAddress(host.substring(0, colon), Integer.parseInt(host.substring(colon + 1)));
        // Threads take their daemon flag from the thread that makes them, so the server is started from a daemon
        // thread: neither its dispatcher nor its pool keeps the JVM running.
        FutureTask<HttpServer> task = new FutureTask<>(() -> {
            HttpServer h = HttpServer.create(address, 50);
            h.createContext("/", this::exchange);
            h.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "skapi-standin");
                t.setDaemon(true);
                return t;
            }));
            h.start();
            return h;
        });
        Thread starter = new Thread(task, "skapi-standin-start");
        starter.setDaemon(true);
        starter.start();
        try {
            http = task.get();
        } catch (Exception e) {
            throw new IllegalStateException("The API stand-in cannot listen on " + host, e);
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/1.0/")) {
                api(ex, path.substring("/api/1.0".length()));
            } else if (path.startsWith("/images/") || path.startsWith("/download/")) {
                file(ex, Store.resource(path), path);
            } else if (path.startsWith("/files/")) {
                byte[] data;
                synchronized (store) {
                    data = store.uploads.get(path.substring("/files/".length()));
                }
                file(ex, data, path);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        Route route = routes.get(path);
        if (route == null) {
            json(ex, 404, fail(-1, "no such API: " + path), null);
            return;
        }
        Req q = new Req();
        read(ex, q);
        JSONObject out;
        synchronized (store) {
            q.sid = cookie(ex);
            q.session = q.sid == null ? null : store.sessions.get(q.sid);
            q.me = q.session == null ? null : store.user(q.session.getString("userId"));
            if (q.me == null && !PUBLIC.contains(path)) {
                out = fail(-1, "未登录或登录已失效，请重新登录");
            } else {
                try {
                    out = route.handle(q);
                } catch (ApiError e) {
                    out = fail(e.status, e.getMessage());
                }
            }
        }
        json(ex, 200, out, q.newSid);
    }

    private static String cookie(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String c : header.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(COOKIE)) {
                        return kv[1];
                    }
                }
            }
        }
        return null;
    }

    /** Fills the request's body from JSON, or its fields and files from multipart/form-data. */
    private static void read(HttpExchange ex, Req q) throws IOException {
        byte[] data;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            data = out.toByteArray();
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            for (Part p : multipart(data, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"))) {
                if (p.filename == null) {
                    q.body.put(p.name, new String(p.data, StandardCharsets.UTF_8));
                } else {
                    q.files.add(p);
                }
            }
        } else if (data.length > 0) {
            Object parsed = JSON.parse(new String(data, StandardCharsets.UTF_8));
            if (parsed instanceof JSONObject) {
                q.body.putAll((JSONObject) parsed);
            }
        }
    }

    private static List<Part> multipart(byte[] data, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(data, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
                break;
            }
            int next = indexOf(data, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = new String(data, start, headerEnd - start, StandardCharsets.UTF_8);
                Part p = new Part();
                p.name = headers.replaceFirst("(?s).*\\bname=\"([^\"]*)\".*", "$1");
                p.filename = headers.contains("filename=") ? headers.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1") : null;
                p.data = Arrays.copyOfRange(data, headerEnd + 4, next - 2);  // the part ends with CRLF before the delimiter
                parts.add(p);
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void file(HttpExchange ex, byte[] data, String path) throws IOException {
        if (data == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg"
                    : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
            send(ex, 200, type, data);
        }
    }

    private static void json(HttpExchange ex, int code, JSONObject out, String newSid) throws IOException {
        if (newSid != null) {
            ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + newSid + "; Path=/");
        }
        send(ex, code, "application/json; charset=utf-8",
                JSON.toJSONString(out, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    // ---- envelope helpers for the handlers ----

    static JSONObject ok() {
        return Store.obj("status", 0);
    }

    static JSONObject ok(Object result) {
        return Store.obj("status", 0, "result", result);
    }

    static JSONObject fail(int status, String message) {
        return Store.obj("status", status, "message", message);
    }

    /** A paged list: page starts at 1; the rows go in page.result. */
    static JSONObject page(Req q, List<?> all) {
        int page = Math.max(1, q.integer("page", 1));
        int size = q.integer("size", 20);
        size = size < 1 ? 20 : size;
        int from = Math.min(all.size(), (page - 1) * size);
        List<?> rows = new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
        return Store.obj("status", 0, "page", Store.obj("result", rows, "page", page, "size", size, "total", all.size()));
    }
}
