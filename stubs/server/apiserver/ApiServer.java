// Replacement of the app's API server, for running and testing the app here: the HTTPS side
// (port 443, any host name), request parsing (query, urlencoded, multipart) and replies.
package apiserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Runs an HTTPS listener on port 443 of every interface; start() is synchronized and returns at
 * once after a successful start, so the listener runs at most once per JVM. Before listening,
 * start() seeds data through Api and loads a PKCS12 keystore from the stub.keystore system
 * property. Each request goes to handle, which puts the decoded query parameters into a Req. It
 * then reads the body either as multipart/form-data (text fields into params, non-empty file parts
 * into files) or as a urlencoded form, and passes the Req to Api.dispatch with the method and
 * path. Any exception there becomes a 500 JSON reply from Api.json, and the Resp's cookies,
 * content type and body are written back. reset, smsCode and order only forward to Api.
 */
public final class ApiServer {

    private static HttpsServer https;

    private ApiServer() {
    }

    /** Binds 0.0.0.0:443 (HTTPS, keystore from -Dstub.keystore) once per JVM. */
    public static synchronized void start() {
        if (https != null) {
            return;
        }
        Api.ensureSeeded();
        ExecutorService pool = Executors.newFixedThreadPool(6, r -> {
            Thread t = new Thread(r, "api-stub");
            t.setDaemon(true);
            return t;
        });
        HttpsServer s = null;
        try {
            String ksPath = System.getProperty("stub.keystore", "target/stub-keystore.p12");
            char[] pass = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(ksPath)) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            s = HttpsServer.create(new InetSocketAddress("0.0.0.0", 443), 64);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", ApiServer::handle);
            s.setExecutor(pool);
            s.start();
            https = s;
        } catch (Exception e) {
            if (s != null) {
                s.stop(0);
            }
            pool.shutdownNow();
            throw new IllegalStateException("API stub server could not start: " + e, e);
        }
    }

    /** Re-seeds all data (users, orders, notifications, codes, uploads) from seed.json. */
    public static void reset() {
        Api.reset();
    }

    /** The last SMS code sent to this mobile, or null. */
    public static String smsCode(String mobile) {
        return Api.smsCode(mobile);
    }

    /** A copy of the order's current state (field names as in OrderModel), or null if unknown. */
    public static JsonObject order(String id) {
        return Api.order(id);
    }

    // ---- plumbing ----

    /** One request: the parameters of query and body, the uploaded files. */
    static final class Req {
        final Map<String, String> params = new HashMap<>();
        final Map<String, Part> files = new LinkedHashMap<>();

        String get(String name) {
            String v = params.get(name);
            return v == null ? null : v.trim();
        }
    }

    static final class Part {
        final byte[] bytes;

        Part(byte[] bytes) {
            this.bytes = bytes;
        }
    }

    /** One answer: HTTP code, content type, body, cookies to set. */
    static final class Resp {
        final int code;
        final String type;
        final byte[] body;
        final List<String> cookies = new ArrayList<>();

        Resp(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req req = new Req();
            parseForm(ex.getRequestURI().getRawQuery(), req.params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0) {
                Matcher b = ctype == null ? null
                        : Pattern.compile("(?i)multipart/form-data.*boundary=\"?([^\";]+)\"?").matcher(ctype);
                if (b != null && b.find()) {
                    parseMultipart(body, b.group(1).trim(), req);
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8), req.params);
                }
            }
            resp = Api.dispatch(ex.getRequestMethod(), ex.getRequestURI().getPath(), req);
        } catch (Exception e) {
            e.printStackTrace();
            resp = Api.json(500, 1, "服务器内部错误", null);
        }
        for (String c : resp.cookies) {
            ex.getResponseHeaders().add("Set-Cookie", c);
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.sendResponseHeaders(resp.code, resp.body.length == 0 ? -1 : resp.body.length);
        if (resp.body.length > 0) {
            ex.getResponseBody().write(resp.body);
        }
        ex.close();
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | IOException e) {
                into.put(k, v); // a stray '%': keep the raw text
            }
        }
    }

    /** multipart/form-data over the raw bytes (ISO-8859-1 keeps one char per byte). */
    private static void parseMultipart(byte[] body, String boundary, Req req) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = s.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (s.startsWith("--", start)) {
                break; // closing delimiter
            }
            start += 2; // CRLF
            int next = s.indexOf("\r\n" + delim, start);
            if (next < 0) {
                break;
            }
            String part = s.substring(start, next);
            pos = next + 2;
            int hEnd = part.indexOf("\r\n\r\n");
            if (hEnd < 0) {
                continue;
            }
            String headers = new String(part.substring(0, hEnd).getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8);
            byte[] data = part.substring(hEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
            String name = find(headers, "(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
            if (name == null) {
                continue;
            }
            if (headers.matches("(?is).*filename=.*")) {
                if (data.length > 0) {
                    req.files.put(name, new Part(data));
                }
            } else {
                req.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
        }
    }

    private static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }
}
