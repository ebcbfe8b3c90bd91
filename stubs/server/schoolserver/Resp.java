// Stand-in for the school server (own code written from the app's callers): one HTTP answer.
package schoolserver;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** An answer: status code, content type and bytes. Build it with the static helpers. */
public class Resp {
    public final int code;
    public final String contentType;
    public final byte[] bytes;

    public Resp(int code, String contentType, byte[] bytes) {
        this.code = code;
        this.contentType = contentType;
        this.bytes = bytes;
    }

    /** Any Map/List/String/Number as JSON text (utf-8), HTTP 200. */
    public static Resp json(Object value) {
        return new Resp(200, "application/json; charset=utf-8",
                SchoolServer.GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    /** {"status":1,"data":data}. */
    public static Resp ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("status", 1);
        m.put("data", data);
        return json(m);
    }

    /** {"status":1,"msg":msg}. */
    public static Resp okMsg(String msg) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("status", 1);
        m.put("msg", msg);
        return json(m);
    }

    /** {"status":0,"msg":msg}, HTTP 200 (the app reads msg). */
    public static Resp fail(String msg) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("status", 0);
        m.put("msg", msg);
        return json(m);
    }

    /** A map of alternating keys and values, in order: map("status", 1, "data", x). */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** An HTML page (utf-8), HTTP 200. */
    public static Resp html(String page) {
        return new Resp(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** Bytes with a content type, HTTP 200. */
    public static Resp bytes(byte[] data, String contentType) {
        return new Resp(200, contentType, data);
    }

    /** The same answer with another HTTP status code. */
    public Resp status(int newCode) {
        return new Resp(newCode, contentType, bytes);
    }

    /** HTTP 404 with {"status":0,"msg":...}. */
    public static Resp notFound(String what) {
        return fail("Not found: " + what).status(404);
    }

    /** HTML-escapes text for report pages. */
    public static String esc(Object v) {
        String s = v == null ? "" : v.toString();
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
