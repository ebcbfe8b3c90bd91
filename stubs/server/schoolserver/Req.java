// Stand-in for the school server (own code written from the app's callers): one HTTP request, parsed.
package schoolserver;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A request: method, path (no leading '/', e.g. "api_new/app-info.php"), host, query parameters,
 * form fields (x-www-form-urlencoded, UTF-8), multipart parts and the raw body.
 */
public class Req {
    /** One multipart part: a text field (filename null) or a file. */
    public static class Part {
        public final String name, filename, contentType;
        public final byte[] bytes;

        Part(String name, String filename, String contentType, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        public String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    public final String method, path, host, rawQuery, contentType;
    public final Map<String, String> query, form, headers;
    public final List<Part> parts;
    public final byte[] body;

    Req(String method, String path, String host, String rawQuery, Map<String, String> headers, byte[] body) {
        this.method = method;
        this.path = path;
        this.host = host;
        this.rawQuery = rawQuery == null ? "" : rawQuery;
        this.headers = headers;
        this.body = body;
        String ct = headers.get("content-type");
        this.contentType = ct == null ? "" : ct;
        this.query = parseUrlEncoded(this.rawQuery);
        this.form = this.contentType.toLowerCase().startsWith("application/x-www-form-urlencoded")
                ? parseUrlEncoded(new String(body, StandardCharsets.UTF_8)) : new LinkedHashMap<String, String>();
        this.parts = this.contentType.toLowerCase().startsWith("multipart/") ? parseMultipart(body, this.contentType)
                : new ArrayList<Part>();
    }

    /** Query parameter, or "" when absent. */
    public String q(String name) {
        String v = query.get(name);
        return v == null ? "" : v;
    }

    /** Form field or multipart text field, or "" when absent. */
    public String f(String name) {
        String v = form.get(name);
        if (v != null) return v;
        Part p = part(name);
        return p != null && p.filename == null ? p.text() : "";
    }

    /** Query parameter, else form/multipart field, else "". */
    public String param(String name) {
        String v = query.get(name);
        return v != null ? v : f(name);
    }

    /** The multipart part with this name, or null. */
    public Part part(String name) {
        for (Part p : parts) if (p.name.equals(name)) return p;
        return null;
    }

    /** The raw body as UTF-8 text. */
    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /**
     * The app's `json` form field as text: plain JSON as sent, or Base64 (Base64.DEFAULT, with line
     * breaks) decoded. "" when absent.
     */
    public String jsonText() {
        String v = param("json").trim();
        if (v.isEmpty() || v.startsWith("{") || v.startsWith("[")) return v;
        return new String(Base64.getMimeDecoder().decode(v), StandardCharsets.UTF_8);
    }

    /** The app's `json` field as a map (numbers: Long or Double, arrays: List); empty when absent. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> json() {
        String t = jsonText();
        if (t.isEmpty()) return new LinkedHashMap<String, Object>();
        Map<String, Object> m = SchoolServer.GSON.fromJson(t, LinkedHashMap.class);
        return m == null ? new LinkedHashMap<String, Object>() : m;
    }

    /** A JSON value as the app's getString would give it ("" for null, 5 not 5.0 for whole numbers). */
    public static String str(Object v) {
        if (v == null) return "";
        if (v instanceof Double && ((Double) v) == Math.rint((Double) v) && !((Double) v).isInfinite())
            return String.valueOf(((Double) v).longValue());
        if (v instanceof String) return (String) v;
        if (v instanceof Number || v instanceof Boolean) return v.toString();
        return SchoolServer.GSON.toJson(v);
    }

    static Map<String, String> parseUrlEncoded(String s) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = decode(i < 0 ? pair : pair.substring(0, i));
            String v = i < 0 ? "" : decode(pair.substring(i + 1));
            if (!m.containsKey(k)) m.put(k, v);
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static List<Part> parseMultipart(byte[] body, String contentType) {
        List<Part> out = new ArrayList<Part>();
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return out;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4, dataEnd = next - 2; // CRLF before the delimiter
            if (dataEnd < dataStart) dataEnd = dataStart;
            String name = null, filename = null, type = null;
            for (String line : head.split("\r\n")) {
                String low = line.toLowerCase();
                if (low.startsWith("content-disposition:")) {
                    name = attr(line, "name");
                    filename = attr(line, "filename");
                } else if (low.startsWith("content-type:")) {
                    type = line.substring(13).trim();
                }
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(body, dataStart, dataEnd - dataStart);
            if (name != null) out.add(new Part(name, filename, type, data.toByteArray()));
            pos = next;
        }
        return out;
    }

    private static String attr(String line, String key) {
        for (String p : line.split(";")) {
            p = p.trim();
            if (p.startsWith(key + "=")) return p.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
