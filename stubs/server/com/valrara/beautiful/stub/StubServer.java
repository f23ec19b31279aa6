// Stand-in for the app's API server, written for the tests and the start command: it answers the
// app's /api/v1/ calls on 127.0.0.1 from in-memory state seeded from stubs/server/seed.json.
package com.valrara.beautiful.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP side of the stand-in: routing by the path after /api/v1/ (a trailing .json dropped), query
 * string, form and multipart parameters, the {"result":{code,message},"data":...} envelope, and
 * GET /files/name for stored files.
 */
public class StubServer {

    /** One endpoint: answers the envelope's data (a JSONObject or a String) or throws Refusal. */
    public interface Endpoint {
        Object answer(Call call) throws JSONException;
    }

    /** A refused call: its code (not "0") and Chinese message go into the envelope's result. */
    public static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final String code;

        public Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A file part of a multipart request. */
    public static class FilePart {
        public final String fileName;
        public final byte[] bytes;

        FilePart(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    /** The parameters of one request: query string, form body and multipart text parts merged. */
    public static class Call {
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, FilePart> files = new HashMap<String, FilePart>();

        /** The parameter, or a refusal with code "1" when it is missing or empty. */
        public String required(String name) {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new Refusal("1", "缺少参数：" + name);
            }
            return value;
        }

        /** The parameter, or null when it is missing or empty. */
        public String optional(String name) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? null : value;
        }

        /** The parameter as an int, or fallback when it is missing; a refusal when it is no number. */
        public int number(String name, int fallback) {
            String value = optional(name);
            if (value == null) {
                return fallback;
            }
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                throw new Refusal("1", "参数格式错误：" + name);
            }
        }
    }

    public final StubState state;
    private final HttpServer http;
    private final String baseUrl;
    private final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();

    private StubServer(HttpServer http, String baseUrl, StubState state) {
        this.http = http;
        this.baseUrl = baseUrl;
        this.state = state;
        new StartApi(state).addTo(routes);
        new AccountApi(state).addTo(routes);
        new HomeApi(state).addTo(routes);
        new TalkApi(state).addTo(routes);
        new VideoApi(state).addTo(routes);
        new OtherApi(state).addTo(routes);
        new ProductApi(state).addTo(routes);
    }

    /**
     * Starts the stand-in on 127.0.0.1:port (0 = any free port), seeded from the file named by the
     * system property beautiful.seed, else stubs/server/seed.json under the working directory.
     */
    public static StubServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            String baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
            File seed = new File(System.getProperty("beautiful.seed", "stubs/server/seed.json"));
            final StubServer server = new StubServer(http, baseUrl, new StubState(seed, baseUrl));
            http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    server.handle(exchange);
                }
            });
            http.start();
            log("listening on " + baseUrl + " (seed " + seed + ")");
            return server;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("stand-in server did not start: " + e, e);
        }
    }

    /** e.g. http://127.0.0.1:8980 */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS code sent to this phone (any type), or null. */
    public String smsCode(String phone) {
        return state.lastSmsCodes.get(phone);
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8980);
        System.out.println(server.baseUrl());
    }

    static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
                return;
            }
            if (path.contains("/static/")) {
                // The app's static pages (sign-in, video campaign, ranking): by the path after
                // /static/, or with the query string when such a file is stored.
                String page = "static/" + path.substring(path.indexOf("/static/") + "/static/".length()).trim();
                String query = exchange.getRequestURI().getRawQuery();
                serveFile(exchange, query != null && state.files.containsKey(page + "?" + query) ? page + "?" + query : page);
                return;
            }
            if (path.endsWith("/agreement/agreement.html")) {
                // The user agreement page (用户协议), which is not under /static/.
                serveFile(exchange, "agreement/agreement.html");
                return;
            }
            int at = path.indexOf("/api/v1/");
            String name = at < 0 ? null : path.substring(at + "/api/v1/".length());
            if (name != null && name.endsWith(".json")) {
                name = name.substring(0, name.length() - ".json".length());
            }
            Endpoint endpoint = name == null ? null : routes.get(name);
            if (endpoint == null) {
                log(exchange.getRequestMethod() + " " + path + " -> 404");
                send(exchange, 404, "application/json; charset=UTF-8", envelope("404", "没有这个接口", new JSONObject()));
                return;
            }
            Call call = new Call();
            parseForm(exchange.getRequestURI().getRawQuery(), call.params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, boundary(type), call);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), call.params);
            }
            String code = "0";
            String message = "";
            Object data;
            synchronized (state) {
                try {
                    data = endpoint.answer(call);
                } catch (Refusal refusal) {
                    code = refusal.code;
                    message = refusal.getMessage();
                    data = new JSONObject();
                }
            }
            log(exchange.getRequestMethod() + " " + name + " " + call.params.keySet() + " -> " + code
                    + (message.isEmpty() ? "" : " " + message));
            send(exchange, 200, "application/json; charset=UTF-8", envelope(code, message, data));
        } catch (RuntimeException | JSONException e) {
            e.printStackTrace();
            try {
                send(exchange, 500, "application/json; charset=UTF-8", envelope("500", "服务器错误", new JSONObject()));
            } catch (JSONException ignored) {
                exchange.close();
            }
        }
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        byte[] bytes = state.files.get(name);
        if (bytes == null) {
            log("GET /files/" + name + " -> 404");
            send(exchange, 404, "text/plain; charset=UTF-8", "没有这个文件".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        send(exchange, 200, type == null ? "application/octet-stream" : type, bytes);
    }

    private static byte[] envelope(String code, String message, Object data) throws JSONException {
        JSONObject result = new JSONObject().put("code", code).put("message", message);
        return new JSONObject().put("result", result).put("data", data).toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static String boundary(String contentType) {
        for (String piece : contentType.split(";")) {
            String p = piece.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                String b = p.substring("boundary=".length());
                return b.startsWith("\"") && b.endsWith("\"") && b.length() > 1 ? b.substring(1, b.length() - 1) : b;
            }
        }
        throw new Refusal("1", "上传格式错误");
    }

    /** Text parts go into params, parts with a filename into files, both by their name. */
    private static void parseMultipart(byte[] body, String boundary, Call call) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
                break;
            }
            partStart += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            int contentStart = headersEnd + 4;
            int contentEnd = Math.max(contentStart, next - 2); // CRLF before the next delimiter
            byte[] content = new byte[contentEnd - contentStart];
            System.arraycopy(body, contentStart, content, 0, content.length);
            String name = dispositionValue(headers, "name");
            String fileName = dispositionValue(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    call.files.put(name, new FilePart(fileName, content));
                } else {
                    call.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static String dispositionValue(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) {
                continue;
            }
            for (String piece : line.split(";")) {
                String p = piece.trim();
                if (p.startsWith(key + "=")) {
                    String v = p.substring(key.length() + 1);
                    return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
