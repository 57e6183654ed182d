/*
 * Stands in for the app's backend: one answer of the stub server, either the app's JSON envelope
 * {code, msg, data} (always HTTP 200, as the app reads business failures from code and msg) or raw
 * bytes (images, stored files).
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Reply {

    public final int status;
    public final String contentType;
    public final byte[] body;
    private final String summary;

    private Reply(int status, String contentType, byte[] body, String summary) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
        this.summary = summary;
    }

    public static Reply ok(Object data) {
        return envelope(200, "操作成功", data);
    }

    public static Reply envelope(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        String json = Json.GSON.toJson(m);
        return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8),
                code == 200 ? "200" : code + " " + msg);
    }

    public static Reply status(int status, String contentType, byte[] body) {
        return new Reply(status, contentType, body, "HTTP " + status + ", " + body.length + " bytes");
    }

    String summary() {
        return summary;
    }
}
