/*
 * Process-wide store of shared objects keyed by name, plus the HTTP runner used for these server
 * calls. requestHttp opens and reads the connection on a cached thread pool, then posts the
 * outcome to the main looper, so callbacks may touch views. GET requests carry the parameters in
 * the query string, and POST sends them as a form body.
 */
package com.telvora.manager;

import android.os.Handler;
import android.os.Looper;

import com.telvora.net.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the data the screens share (such as "initData") and runs the requests to the server.
 */
public class DataManager {
    private static final DataManager instance = new DataManager();
    /**
     * setData with null removes the key, because ConcurrentHashMap rejects null values.
     */
    private final Map<String, Object> data = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static DataManager getInstance() {
        return instance;
    }

    public Object getData(String key) {
        return data.get(key);
    }

    public void setData(String key, Object value) {
        if (value == null) {
            data.remove(key);
        } else {
            data.put(key, value);
        }
    }

    /**
     * Runs the request off the main thread; a 200 answer reaches onSuccess with its body, any other
     * answer or a failed connection reaches onFailed, both on the main thread.
     */
    @SuppressWarnings("unchecked")
    public <T> void requestHttp(final HttpRequest<T> request) {
        executor.execute(() -> {
            int code;
            String body;
            try {
                HttpURLConnection conn = open(request);
                code = conn.getResponseCode();
                // A non-200 answer is read from the error stream, which may be null, and then the
                // status line message takes its place.
                InputStream in = code == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
                body = in == null ? conn.getResponseMessage() : read(in);
                conn.disconnect();
            } catch (IOException e) {
                // -1 marks a connection failure, so onFailed can tell it apart from an HTTP code
                // such as 500.
                code = -1;
                body = "网络请求失败: " + e.getMessage();
            }
            final int finalCode = code;
            final String finalBody = body;
            mainHandler.post(() -> {
                // Only exactly 200 counts as success, so 201 or 204 goes to onFailed together with
                // its body.
                if (finalCode == HttpURLConnection.HTTP_OK) {
                    request.onSuccess((T) finalBody);
                } else {
                    request.onFailed(finalCode, finalBody);
                }
            });
        });
    }

    private static HttpURLConnection open(HttpRequest<?> request) throws IOException {
        boolean post = "POST".equals(request.getMethod());
        String url = request.getUrl();
        // For example, url ".../init" with parameter "a=1" becomes ".../init?a=1", and a url that
        // already holds "?" gets "&a=1" appended.
        if (!post && !request.getParameter().isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + request.getParameter();
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Allows 10 s each to connect and to read, and a timeout is an IOException, so it becomes
        // code -1.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestMethod(request.getMethod());
        if (post) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body is written before requestHttp calls getResponseCode, which then reads the
            // answer.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(request.getParameter().getBytes(StandardCharsets.UTF_8));
            }
        }
        return conn;
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decodes the body as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        }
    }
}
