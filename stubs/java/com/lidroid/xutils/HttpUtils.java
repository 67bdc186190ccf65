// Stand-in for xUtils 2's HttpUtils (not served by any registry): a small working replacement of the members this app calls.
// Requests go through HttpURLConnection on a background thread; the callback is posted to the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class HttpUtils {
    private static final Executor EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "HttpUtils");
        t.setDaemon(true);
        return t;
    });

    private int timeout = 15000;
    private String userAgent;
    private CookieStore cookieStore;

    public HttpUtils configSoTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    /** Nothing is cached by this stand-in, so any expiry is accepted and ignored. */
    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        return this;
    }

    public HttpUtils configUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public HttpUtils configCookieStore(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
        return this;
    }

    public HttpHandler<String> send(HttpMethod method, String url, RequestCallBack<String> callBack) {
        return send(method, url, null, callBack);
    }

    public HttpHandler<String> send(HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
        EXECUTOR.execute(() -> execute(method, url, params, callBack));
        // The handler returned here is not tied to the running request, so it cannot cancel it,
        // unlike xUtils, whose HttpHandler is the task itself.
        return new HttpHandler<>();
    }

    private void execute(HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            // The one value sets the connect timeout here too; in xUtils, configSoTimeout sets
            // only the socket read timeout, and configTimeout sets the connect timeout.
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setUseCaches(false);
            conn.setRequestMethod(method.name());
            if (userAgent != null) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            String cookies = cookieHeader(u);
            if (cookies != null) {
                conn.setRequestProperty("Cookie", cookies);
            }
            // A GET sends nothing from RequestParams in this stub; xUtils also adds a request's
            // query-string params to the URL.
            if (method == HttpMethod.POST) {
                writeBody(conn, params);
            }
            int code = conn.getResponseCode();
            storeCookies(u, conn);
            if (code >= 200 && code < 300) {
                String body = read(conn.getInputStream());
                // Only onSuccess or onFailure is ever called in this stub; xUtils also calls the
                // callback's onStart before the request runs.
                deliver(() -> callBack.onSuccess(new ResponseInfo<>(body)));
            } else {
                String msg = "HTTP " + code;
                deliver(() -> callBack.onFailure(new HttpException(msg), msg));
            }
        } catch (IOException | RuntimeException e) {
            String msg = e.getMessage() != null ? e.getMessage() : e.toString();
            deliver(() -> callBack.onFailure(new HttpException(msg, e), msg));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void deliver(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void writeBody(HttpURLConnection conn, RequestParams params) throws IOException {
        List<Map.Entry<String, Object>> list = params == null ? Collections.emptyList() : params.getBodyParams();
        boolean multipart = false;
        for (Map.Entry<String, Object> p : list) {
            multipart |= p.getValue() instanceof File;
        }
        conn.setDoOutput(true);
        if (!multipart) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Object> p : list) {
                if (p.getValue() == null) continue;
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode((String) p.getValue(), "UTF-8"));
            }
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        String boundary = "----HttpUtils" + UUID.randomUUID().toString().replace("-", "");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = conn.getOutputStream()) {
            for (Map.Entry<String, Object> p : list) {
                Object value = p.getValue();
                if (value == null) continue;
                StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(p.getKey()).append('"');
                if (value instanceof File) {
                    File file = (File) value;
                    head.append("; filename=\"").append(file.getName()).append("\"\r\n")
                            .append("Content-Type: application/octet-stream\r\n\r\n");
                    out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                    Files.copy(file.toPath(), out);
                } else {
                    head.append("\r\n\r\n").append(value);
                    out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = is.read(chunk)) != -1; ) {
                buf.write(chunk, 0, n);
            }
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** The Cookie header value for this URL from the store, or null when no stored cookie matches. */
    private String cookieHeader(URL url) {
        if (cookieStore == null) return null;
        String host = url.getHost().toLowerCase(Locale.ROOT);
        String path = url.getPath().isEmpty() ? "/" : url.getPath();
        Date now = new Date();
        StringBuilder sb = new StringBuilder();
        for (Cookie c : cookieStore.getCookies()) {
            if (c.isExpired(now) || !domainMatches(c.getDomain(), host)
                    || (c.getPath() != null && !path.startsWith(c.getPath()))) {
                continue;
            }
            if (sb.length() > 0) sb.append("; ");
            sb.append(c.getName()).append('=').append(c.getValue() == null ? "" : c.getValue());
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    /** A domain without a '.' (such as the app's own "cookiedomain") matches every host. */
    private static boolean domainMatches(String domain, String host) {
        if (domain == null || domain.indexOf('.') < 0) return true;
        String d = domain.toLowerCase(Locale.ROOT);
        if (d.startsWith(".")) d = d.substring(1);
        return host.equals(d) || host.endsWith("." + d);
    }

    private void storeCookies(URL url, HttpURLConnection conn) {
        if (cookieStore == null) return;
        for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
            if (h.getKey() == null || !h.getKey().equalsIgnoreCase("Set-Cookie")) continue;
            for (String line : h.getValue()) {
                Cookie c = parseSetCookie(line, url.getHost().toLowerCase(Locale.ROOT));
                if (c != null) cookieStore.addCookie(c);
            }
        }
    }

    /** Reads name=value and Path of a Set-Cookie header; other attributes are ignored. */
    private static Cookie parseSetCookie(String header, String host) {
        String[] parts = header.split(";");
        int eq = parts[0].indexOf('=');
        if (eq <= 0) return null;
        BasicClientCookie cookie = new BasicClientCookie(parts[0].substring(0, eq).trim(), parts[0].substring(eq + 1).trim());
        cookie.setDomain(host);
        cookie.setPath("/");
        for (int i = 1; i < parts.length; i++) {
            String attr = parts[i].trim();
            int e = attr.indexOf('=');
            if (e < 0) continue;
            String name = attr.substring(0, e).trim();
            String value = attr.substring(e + 1).trim();
            if (value.isEmpty()) continue;
            if (name.equalsIgnoreCase("Path")) {
                cookie.setPath(value);
            }
        }
        return cookie;
    }
}
