/*
 * Stands in for the app's backend: one request to the stub server, with its parameters read the
 * way the app sends them (query, form-urlencoded body, multipart parts with URL-encoded file names,
 * JSON body) and the caller resolved from "Authorization: <type> <token>" or ?access_token=.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Req {

    /** An uploaded file part. */
    public static final class Upload {
        public final String name;
        public final String fileName;
        public final byte[] bytes;

        Upload(String name, String fileName, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    public final HttpExchange exchange;
    public final String method;
    public final String path;
    private final Store store;
    private final Map<String, String> pathVars;
    private final Map<String, List<String>> params = new LinkedHashMap<>();
    private final List<Upload> uploads = new ArrayList<>();
    private String body = "";

    Req(HttpExchange ex, Store store, Map<String, String> pathVars) throws IOException {
        this.exchange = ex;
        this.store = store;
        this.method = ex.getRequestMethod();
        this.path = ex.getRequestURI().getPath();
        this.pathVars = pathVars == null ? Collections.<String, String>emptyMap() : pathVars;
        parseUrlEncoded(ex.getRequestURI().getRawQuery());
        byte[] raw = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.startsWith("multipart/")) parseMultipart(raw, type);
        else if (type.startsWith("application/x-www-form-urlencoded")) parseUrlEncoded(new String(raw, StandardCharsets.UTF_8));
        else body = new String(raw, StandardCharsets.UTF_8);
    }

    /** The logged-in user that the access token names, or null. */
    public Store.User caller() {
        String token = null;
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.trim().contains(" ")) token = header.trim().substring(header.trim().lastIndexOf(' ') + 1);
        if (token == null || store.accessTokens.get(token) == null) token = str("access_token");
        return token == null ? null : store.userOfAccessToken(token);
    }

    /** The caller; fails with 6008 when the token is missing or no longer valid. */
    public Store.User me() {
        Store.User u = caller();
        if (u == null) throw new Router.ApiError(6008, "登录已失效，请重新登录");
        return u;
    }

    public String pathVar(String name) {
        return pathVars.get(name);
    }

    public int pathInt(String name) {
        return toInt(name, pathVars.get(name));
    }

    /** The first value of a query, form or multipart text parameter, or null. */
    public String str(String name) {
        List<String> v = params.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    public String need(String name) {
        String v = str(name);
        if (v == null || v.isEmpty()) throw new Router.ApiError(400, "缺少参数 " + name);
        return v;
    }

    public int integer(String name) {
        return toInt(name, need(name));
    }

    public Integer intOr(String name, Integer def) {
        String v = str(name);
        return v == null || v.isEmpty() || "null".equals(v) ? def : Integer.valueOf(toInt(name, v));
    }

    public long longOr(String name, long def) {
        String v = str(name);
        try {
            return v == null || v.isEmpty() ? def : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            throw new Router.ApiError(400, "参数错误 " + name);
        }
    }

    public boolean bool(String name, boolean def) {
        String v = str(name);
        return v == null || v.isEmpty() ? def : Boolean.parseBoolean(v.trim());
    }

    /** Every value of a repeated parameter (ids=1&ids=2), comma lists split too. */
    public List<Integer> ints(String name) {
        List<Integer> out = new ArrayList<>();
        List<String> v = params.get(name);
        if (v == null) return out;
        for (String s : v) {
            for (String p : s.replace("[", "").replace("]", "").split(",")) {
                if (!p.trim().isEmpty()) out.add(toInt(name, p.trim()));
            }
        }
        return out;
    }

    public List<Upload> uploads(String name) {
        List<Upload> out = new ArrayList<>();
        for (Upload u : uploads) if (u.name.equals(name)) out.add(u);
        return out;
    }

    public Upload upload(String name) {
        List<Upload> u = uploads(name);
        return u.isEmpty() ? null : u.get(0);
    }

    public List<Upload> allUploads() {
        return uploads;
    }

    public int pageNum() {
        return Math.max(1, intOr("pageNum", 1));
    }

    public int pageSize() {
        return Math.max(1, intOr("pageSize", 10));
    }

    /** The JSON body read as the given class. */
    public <T> T json(Class<T> type) {
        T t = Json.GSON.fromJson(body, type);
        if (t == null) throw new Router.ApiError(400, "缺少请求体");
        return t;
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    private static int toInt(String name, String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException | NullPointerException e) {
            throw new Router.ApiError(400, "参数错误 " + name);
        }
    }

    private void add(String name, String value) {
        params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    private void parseUrlEncoded(String raw) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            add(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private void parseMultipart(byte[] raw, String type) throws UnsupportedEncodingException {
        int b = type.indexOf("boundary=");
        if (b < 0) return;
        String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(raw, delimiter, start);
            if (next < 0) break;
            int headerEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(raw, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(raw, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            addPart(headers, content);
            pos = next;
        }
    }

    private void addPart(String headers, byte[] content) throws UnsupportedEncodingException {
        String name = null;
        String fileName = null;
        String contentType = "";
        for (String line : headers.split("\r\n")) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                name = attribute(line, "name");
                fileName = attribute(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                contentType = lower.substring(13).trim();
            }
        }
        if (name == null) return;
        if (fileName != null) {
            uploads.add(new Upload(name, URLDecoder.decode(fileName, "UTF-8"), content));
            return;
        }
        String text = new String(content, StandardCharsets.UTF_8);
        if (contentType.startsWith("application/json")) {
            // Values the app's body builders send as JSON parts: numbers, strings, null, arrays.
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonNull()) return;
            text = e.isJsonPrimitive() ? e.getAsString() : text;
        }
        add(name, text);
    }

    private static String attribute(String line, String key) {
        String marker = key + "=\"";
        int i = line.indexOf("; " + marker);
        if (i < 0) return null;
        int start = i + 2 + marker.length();
        int end = line.indexOf('"', start);
        return end < 0 ? null : line.substring(start, end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
