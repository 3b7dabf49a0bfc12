// A stand-in for the SDK's sign-in and billing server, for the example and the tests.
// It answers over HTTP from the public state fields below, which the example or a test sets;
// it is not the real server and knows nothing beyond that state and the request.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer {
    public volatile String theme = "07C160";
    public volatile JSONObject version;
    public volatile String stopRegisterTime, stopChargeTime, outageTime, noticeContent;
    public final Map<Integer, String> agreements = new ConcurrentHashMap<>();
    public final Map<String, String> uids = new ConcurrentHashMap<>();
    public final Map<String, List<String[]>> roles = new ConcurrentHashMap<>();
    public final Map<String, Boolean> giftMarks = new ConcurrentHashMap<>();
    public final List<Map<String, String>> crashReports = new CopyOnWriteArrayList<>();
    public final Map<String, Boolean> orders = new ConcurrentHashMap<>();
    public volatile byte[] download = pattern(64 * 1024);

    private final AtomicInteger orderCounter = new AtomicInteger();
    private final HttpServer server;
    private final ExecutorService pool;

    private SdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "sdk-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    public static SdkServer start() {
        try {
            SdkServer s = new SdkServer();
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public void markPaid(String orderId) {
        orders.put(orderId, true);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = parse(ex.getRequestURI().getRawQuery());
            form.putAll(parse(body));
            String path = ex.getRequestURI().getPath();
            boolean get = "GET".equals(ex.getRequestMethod());
            if (get && (path.equals("/page/notice") || path.equals("/page/pay"))) {
                page(ex, path.substring(6), form);
            } else if (get && path.equals("/download/app.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", download);
            } else if (get) {
                fail(ex, 404, "unknown path: " + path);
            } else {
                post(ex, path, form);
            }
        } catch (JSONException | RuntimeException e) {
            fail(ex, 500, "server error: " + e);
        } finally {
            ex.close();
        }
    }

    private void post(HttpExchange ex, String path, Map<String, String> form)
            throws IOException, JSONException {
        JSONObject out = new JSONObject();
        switch (path) {
            case "/v1/system/init":
                out.put("appAuthInfo", new JSONObject().put("theme", theme));
                JSONObject v = version;
                if (v != null) {
                    out.put("version", new JSONObject(v.toString()).put("downloadUrl", url() + "/download/app.apk"));
                }
                break;
            case "/v1/system/getProductStatus":
                JSONObject info = new JSONObject().putOpt("stopRegisterTime", stopRegisterTime)
                        .putOpt("stopChargeTime", stopChargeTime).putOpt("outageTime", outageTime)
                        .putOpt("noticeContent", noticeContent);
                out.put("status", 1).put("appLink", "").put("whiteStatus", false).put("info", info);
                break;
            case "/v1/user/login":
                String deviceId = form.get("deviceId");
                if (deviceId == null || deviceId.isEmpty()) { fail(ex, 400, "missing deviceId"); return; }
                String uid;
                synchronized (uids) {
                    uid = uids.computeIfAbsent(deviceId, d -> "u" + (uids.size() + 1));
                }
                JSONArray list = new JSONArray();
                for (String[] role : roles.getOrDefault(uid, new ArrayList<>())) {
                    list.put(new JSONObject().put("gameRoleName", role[0]).put("serverName", role[1]));
                }
                out.put("uid", uid).put("roleList", list);
                break;
            case "/v1/system/getAgreement":
                Integer contype = toInt(form.get("contype"));
                if (contype == null) { fail(ex, 400, "missing or bad contype"); return; }
                out.put("cont", agreements.getOrDefault(contype, ""));
                break;
            case "/v1/user/changeGiftStatus":
                String giftUid = form.get("uid"), code = form.get("gift_code");
                if (giftUid == null || giftUid.isEmpty() || code == null || code.isEmpty()) {
                    fail(ex, 400, "missing uid or gift_code"); return;
                }
                boolean marked = giftMarks.merge(giftUid + "/" + code, true, (old, t) -> !old);
                out.put("uid", giftUid).put("gift_code", code).put("marked", marked);
                break;
            case "/v1/system/crashReport":
                crashReports.add(form);
                out.put("received", crashReports.size());
                break;
            case "/v1/pay/createOrder":
                if (form.get("amount") == null || form.get("subject") == null) {
                    fail(ex, 400, "missing amount or subject"); return;
                }
                String newId = "o" + orderCounter.incrementAndGet();
                orders.put(newId, false);
                out.put("orderId", newId);
                break;
            case "/v1/pay/queryOrder":
                String orderId = form.get("orderId");
                if (orderId == null || orderId.isEmpty()) { fail(ex, 400, "missing orderId"); return; }
                Boolean paid = orders.get(orderId);
                if (paid == null) { fail(ex, 404, "unknown order: " + orderId); return; }
                out.put("orderId", orderId).put("paid", paid.booleanValue());
                break;
            default:
                fail(ex, 404, "unknown path: " + path);
                return;
        }
        send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void page(HttpExchange ex, String name, Map<String, String> query) throws IOException {
        String text = "action=" + query.getOrDefault("action", "") + ", showGift=" + query.getOrDefault("showGift", "");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head>"
                + "<body><h1>" + name + "</h1><p>" + escape(text) + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void fail(HttpExchange ex, int status, String reason) throws IOException {
        send(ex, status, "text/plain; charset=utf-8", reason.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static Integer toInt(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static byte[] pattern(int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) bytes[i] = (byte) (i % 251);
        return bytes;
    }
}
