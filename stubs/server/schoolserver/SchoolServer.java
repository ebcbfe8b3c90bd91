// Stand-in for the school server (own code written from the app's callers): the HTTP/HTTPS server, the routing
// and the store (H2 in memory, created from schema.sql and seed.sql).
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The school server replacement. start() listens on 127.0.0.1:80 (http) and :443 (https, key store from
 * -Dschool.keystore, password -Dschool.keystore.password, alias "school"); ports can be moved with
 * -Dschool.http.port / -Dschool.https.port. Requests are routed by URL path only (the host is ignored).
 * The store is built once per JVM: a second copy of this class (another class loader, e.g. another
 * Robolectric sandbox) finds the running one through System properties and shares its store.
 */
public class SchoolServer {
    public static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .serializeNulls().disableHtmlEscaping().create();
    public static final String DB_URL = "jdbc:h2:mem:school;DB_CLOSE_DELAY=-1";
    /** Host used when an answer must carry an absolute URL (all hosts point at this server). */
    public static final String BASE = "http://school.example/";

    private static final String KEY_DB = "schoolserver.db", KEY_RESET = "schoolserver.reset",
            KEY_PORTS = "schoolserver.ports";
    private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<String, Handler>();

    /** Registers a handler for a path ("api_new/app-info.php"); a path ending in '/' takes everything below it. */
    public static void route(String path, Handler h) {
        ROUTES.put(trimPath(path), h);
    }

    /** Starts the store and both servers once per JVM; returns when listening. */
    public static void start() {
        Properties props = System.getProperties();
        synchronized (props) {
            if (props.get(KEY_DB) != null) return;
            try {
                Class.forName("org.h2.Driver");
                build();
                CoreEndpoints.register();
                StudentEndpoints.register();
                StudentMoreEndpoints.register();
                FeeEndpoints.register();
                TeacherEndpoints.register();
                AdminEndpoints.register();
                ReportPages.register();
                PortalEndpoints.register();
                int http = Integer.getInteger("school.http.port", 80);
                int https = Integer.getInteger("school.https.port", 443);
                ExecutorService pool = Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "school-server");
                    t.setDaemon(true);
                    return t;
                });
                InetAddress lo = InetAddress.getByName("127.0.0.1");
                HttpServer hs = HttpServer.create(new InetSocketAddress(lo, http), 50);
                hs.createContext("/", SchoolServer::dispatch);
                hs.setExecutor(pool);
                File ks = new File(System.getProperty("school.keystore", "target/stubs-cert.p12"));
                HttpsServer ss = null;
                if (https > 0 && ks.isFile()) {
                    char[] pw = System.getProperty("school.keystore.password", "changeit").toCharArray();
                    KeyStore store = KeyStore.getInstance("PKCS12");
                    try (InputStream in = new FileInputStream(ks)) {
                        store.load(in, pw);
                    }
                    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                    kmf.init(store, pw);
                    SSLContext ctx = SSLContext.getInstance("TLS");
                    ctx.init(kmf.getKeyManagers(), null, null);
                    ss = HttpsServer.create(new InetSocketAddress(lo, https), 50);
                    ss.setHttpsConfigurator(new HttpsConfigurator(ctx));
                    ss.createContext("/", SchoolServer::dispatch);
                    ss.setExecutor(pool);
                } else if (https > 0) {
                    System.err.println("school server: no key store at " + ks.getAbsolutePath() + ", https is off");
                }
                hs.start();
                if (ss != null) ss.start();
                props.put(KEY_PORTS, http + "," + (ss != null ? https : 0));
                props.put(KEY_RESET, (Runnable) () -> {
                    synchronized (SchoolServer.class) {
                        try {
                            build();
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
                props.put(KEY_DB, (Supplier<Connection>) () -> {
                    try {
                        return DriverManager.getConnection(DB_URL);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                });
            } catch (Exception e) {
                throw new RuntimeException("school server did not start: " + e, e);
            }
        }
    }

    public static int httpPort() {
        return Integer.parseInt(String.valueOf(System.getProperties().get(KEY_PORTS)).split(",")[0]);
    }

    /** The https port, or 0 when https is off. */
    public static int httpsPort() {
        return Integer.parseInt(String.valueOf(System.getProperties().get(KEY_PORTS)).split(",")[1]);
    }

    /** A new connection to the store (starts the server if needed); close it after use. */
    @SuppressWarnings("unchecked")
    public static Connection db() {
        start();
        return ((Supplier<Connection>) System.getProperties().get(KEY_DB)).get();
    }

    /** Drops everything and re-creates the store from schema.sql and seed.sql. */
    public static void reset() {
        start();
        ((Runnable) System.getProperties().get(KEY_RESET)).run();
    }

    // ---- store helpers (values always as parameters) ----

    /** All rows, as maps with lower-case column names; NULL is "", dates are "yyyy-MM-dd". */
    public static List<Map<String, Object>> rows(String sql, Object... params) {
        try (Connection c = db(); PreparedStatement ps = prepare(c, sql, params); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
            while (rs.next()) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                for (int i = 1; i <= md.getColumnCount(); i++) m.put(md.getColumnLabel(i).toLowerCase(), value(rs.getObject(i)));
                out.add(m);
            }
            return out;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage() + " in: " + sql, e);
        }
    }

    /** The first row, or null. */
    public static Map<String, Object> row(String sql, Object... params) {
        List<Map<String, Object>> r = rows(sql, params);
        return r.isEmpty() ? null : r.get(0);
    }

    /** The first column of the first row as text, or null when there is no row. */
    public static String one(String sql, Object... params) {
        Map<String, Object> r = row(sql, params);
        return r == null ? null : String.valueOf(r.values().iterator().next());
    }

    /** The first column of every row as text. */
    public static List<String> list(String sql, Object... params) {
        List<String> out = new ArrayList<String>();
        for (Map<String, Object> r : rows(sql, params)) out.add(String.valueOf(r.values().iterator().next()));
        return out;
    }

    /** INSERT/UPDATE/DELETE/MERGE; returns the row count. */
    public static int update(String sql, Object... params) {
        try (Connection c = db(); PreparedStatement ps = prepare(c, sql, params)) {
            return ps.executeUpdate();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage() + " in: " + sql, e);
        }
    }

    /** INSERT; returns the generated id (or -1). */
    public static long insert(String sql, Object... params) {
        try (Connection c = db(); PreparedStatement ps = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
            ps.executeUpdate();
            try (ResultSet k = ps.getGeneratedKeys()) {
                return k.next() ? k.getLong(1) : -1;
            }
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage() + " in: " + sql, e);
        }
    }

    /** The current session name ("2024-2025"). */
    public static String currentSession() {
        return one("SELECT name FROM sessions WHERE is_current");
    }

    // ---- media ----

    /** Stores a served file at path ("media/photo/x.JPEG"), replacing any older one. */
    public static void saveMedia(String path, byte[] bytes) {
        update("MERGE INTO media (path, content_type, color, bytes) KEY (path) VALUES (?, ?, NULL, ?)",
                trimPath(path), contentTypeOf(path), bytes);
    }

    /** Folder whose files are also served below media/ (e.g. files the FTP stand-in receives). */
    public static File mediaDir() {
        return new File(System.getProperty("school.media", "target/stubs-media"));
    }

    static String contentTypeOf(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    /** A plain PNG of one colour ("#RRGGBB"). */
    public static byte[] png(String color, int w, int h) {
        try {
            int rgb = Integer.parseInt(color.substring(1), 16);
            byte[] raw = new byte[h * (1 + w * 3)];
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) {
                    int o = y * (1 + w * 3) + 1 + x * 3;
                    raw[o] = (byte) (rgb >> 16);
                    raw[o + 1] = (byte) (rgb >> 8);
                    raw[o + 2] = (byte) rgb;
                }
            Deflater d = new Deflater();
            d.setInput(raw);
            d.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!d.finished()) z.write(buf, 0, d.deflate(buf));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
            chunk(out, "IHDR", ihdr);
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    // ---- internals ----

    private static void build() throws Exception {
        File dir = new File(System.getProperty("school.dir", "stubs/server"));
        try (Connection c = DriverManager.getConnection(DB_URL); Statement st = c.createStatement()) {
            st.execute("DROP ALL OBJECTS");
            runScript(st, new File(dir, "schema.sql"));
            runScript(st, new File(dir, "seed.sql"));
            // then each part's own tables and rows (<part>.sql), in name order
            File[] parts = dir.listFiles((d, n) -> n.endsWith(".sql") && !n.equals("schema.sql") && !n.equals("seed.sql"));
            java.util.Arrays.sort(parts);
            for (File f : parts) runScript(st, f);
        }
    }

    private static void runScript(Statement st, File f) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().startsWith("--")) continue;
            sb.append(line).append('\n');
            if (line.trim().endsWith(";")) {
                String sql = sb.toString().trim();
                sb.setLength(0);
                try {
                    st.execute(sql.substring(0, sql.length() - 1));
                } catch (Exception e) {
                    throw new RuntimeException(f.getName() + ": " + e.getMessage(), e);
                }
            }
        }
    }

    private static PreparedStatement prepare(Connection c, String sql, Object... params) throws Exception {
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
        return ps;
    }

    private static Object value(Object v) {
        if (v == null) return "";
        if (v instanceof java.sql.Timestamp) {
            String s = v.toString();
            return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
        }
        if (v instanceof java.util.Date || v instanceof java.time.temporal.TemporalAccessor) return v.toString();
        if (v instanceof BigDecimal) return new BigDecimal(((BigDecimal) v).stripTrailingZeros().toPlainString());
        return v;
    }

    static String trimPath(String p) {
        String s = p == null ? "" : p.replaceAll("/{2,}", "/");
        while (s.startsWith("/")) s = s.substring(1);
        return s;
    }

    /** The decoded path of a request target ("//x/y" stays a path, not a host). */
    private static String rawPath(String target) {
        String p = target == null ? "" : target;
        int q = p.indexOf('?');
        if (q >= 0) p = p.substring(0, q);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < p.length(); i++) {
            char c = p.charAt(i);
            if (c == '%' && i + 2 < p.length() && Character.digit(p.charAt(i + 1), 16) >= 0 && Character.digit(p.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(p.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Handler find(String path) {
        Handler h = ROUTES.get(path);
        for (int i = path.lastIndexOf('/'); h == null && i >= 0; i = path.lastIndexOf('/', i - 1)) {
            h = ROUTES.get(path.substring(0, i + 1));
            if (i == 0) break;
        }
        return h;
    }

    private static void dispatch(HttpExchange ex) {
        Resp resp;
        String path = trimPath(rawPath(ex.getRequestURI().getRawSchemeSpecificPart()));
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            }
            Map<String, String> headers = new LinkedHashMap<String, String>();
            for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet())
                if (!e.getValue().isEmpty()) headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            String host = headers.containsKey("host") ? headers.get("host").replaceAll(":\\d+$", "") : "";
            Req req = new Req(ex.getRequestMethod(), path, host, ex.getRequestURI().getRawQuery(), headers, body.toByteArray());
            Handler h = find(path);
            if (h == null) {
                System.err.println("school server: no endpoint for " + ex.getRequestMethod() + " /" + path);
                resp = Resp.notFound("/" + path);
            } else {
                resp = h.handle(req);
                if (resp == null) resp = Resp.notFound("/" + path);
            }
        } catch (Throwable t) {
            System.err.println("school server: error at /" + path + ": " + t);
            t.printStackTrace();
            resp = Resp.fail("Server error: " + t.getMessage()).status(500);
        }
        if (System.getProperty("school.log") != null)
            System.out.println("school server: " + ex.getRequestMethod() + " /" + path + " -> " + resp.code);
        try {
            ex.getResponseHeaders().set("Content-Type", resp.contentType);
            ex.sendResponseHeaders(resp.code, resp.bytes.length == 0 ? -1 : resp.bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(resp.bytes);
            }
        } catch (Exception e) {
            System.err.println("school server: could not answer /" + path + ": " + e);
        } finally {
            ex.close();
        }
    }
}
