// Stand-in for the delivery backend servers behind the placeholder hosts: appapi.php (c/a in the query,
// urlencoded UTF-8 form in the body, JSON envelope answers), the APK download at the config's
// deliver_android_url, the alert sound and generated images (/img/...) on http://media.example,
// and multipart image uploads.
// HTTPS on 127.0.0.1:443 (key store target/stubs.p12), HTTP on 127.0.0.1:80; the Host header is ignored.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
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
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Backend {
    public static final String SOUND_PATH = "/SMApp/storestaff/source/new_order.mp3";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One received multipart upload. */
    public static class Upload {
        public String path, field, filename, contentType, url;
        public byte[] bytes;
        public Map<String, String> fields = new LinkedHashMap<>();
    }

    private static HttpsServer https;
    private static HttpServer http;
    private static ExecutorService pool;
    private static Deliver state;
    private static final Map<String, Integer> counts = new HashMap<>();
    private static final Map<String, Map<String, String>> lastParams = new HashMap<>();
    private static final List<Upload> uploads = new ArrayList<>();
    private static final Map<String, byte[]> uploaded = new HashMap<>();
    private static final Map<String, Object[]> canned = new HashMap<>();

    /** Loads the seed and starts both servers; does nothing when already running. */
    public static synchronized void start() {
        if (https != null) return;
        reset();
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/stubs.p12"))) {
                ks.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            });
            https = HttpsServer.create(new InetSocketAddress(System.getProperty("backend.address", "127.0.0.1"), 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", Backend::handle);
            https.setExecutor(pool);
            https.start();
            http = HttpServer.create(new InetSocketAddress(System.getProperty("backend.address", "127.0.0.1"), 80), 0);
            http.createContext("/", Backend::handle);
            http.setExecutor(pool);
            http.start();
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("backend did not start", e);
        }
    }

    public static synchronized void stop() {
        if (https != null) https.stop(0);
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        https = null;
        http = null;
        pool = null;
    }

    /** Reloads the seed (system property backend.seed) and forgets tickets, counts and uploads. */
    public static synchronized void reset() {
        state = Deliver.load(System.getProperty("backend.seed", "stubs/backend/seed.json"));
        counts.clear();
        lastParams.clear();
        uploads.clear();
        uploaded.clear();
        canned.clear();
    }

    // ---- access for tests ----

    /** A fresh ticket for the courier with this phone, as a password login would give. */
    public static synchronized String ticket(String phone) {
        return state.ticket(state.couriers.get(phone));
    }

    /** Adds a grabbable order from the first store and returns its supply_id. */
    public static synchronized String addWaitingOrder() {
        Deliver.Order o = newOrder();
        o.state = Deliver.WAITING;
        state.add(o);
        return o.supply_id;
    }

    private static Deliver.Order newOrder() {
        Deliver.Order o = new Deliver.Order();
        o.supply_id = state.nextId();
        o.real_orderid = "T" + o.supply_id;
        o.store_id = state.stores.keySet().iterator().next();
        o.pay_method = 1;
        o.name = "测试顾客";
        o.phone = "13700000000";
        o.aim_site = "杭州市西湖区学院路77号";
        o.aim_lat = 30.2860;
        o.aim_lnt = 120.1390;
        o.freight_charge = "5.00";
        o.note = "";
        o.order_time = java.time.LocalDateTime.now().format(Deliver.TIME);
        o.appoint_time = java.time.LocalDateTime.now().plusHours(1).format(Deliver.TIME);
        Deliver.Goods g = new Deliver.Goods();
        g.name = "苹果";
        g.num = "2";
        g.price = "6.50";
        o.goods.add(g);
        return o;
    }

    /** The live order, or null. */
    public static synchronized Deliver.Order order(String supplyId) {
        return state.orders.get(supplyId);
    }

    public static synchronized List<Deliver.Order> orders() {
        return new ArrayList<>(state.orders.values());
    }

    /** Sets a config value, e.g. ("deliver_android_version", 99) or ("is_packapp", true). */
    public static synchronized void setConfig(String key, Object value) {
        state.config.add(key, GSON.toJsonTree(value));
    }

    /** The last {lat, lng} uploaded by the courier with this phone, or null. */
    public static synchronized double[] lastLocation(String phone) {
        Deliver.Courier c = state.couriers.get(phone);
        return c == null ? null : c.location;
    }

    /** Requests seen for an appapi action (the a= value), a file path, or "upload". */
    public static synchronized int requestCount(String key) {
        Integer n = counts.get(key);
        return n == null ? 0 : n;
    }

    /** Query and form fields of the last request for this action, or null. */
    public static synchronized Map<String, String> lastParams(String action) {
        return lastParams.get(action);
    }

    public static synchronized List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    /** The next call of this action is answered with this status and body (e.g. an error page), not by the state. */
    public static synchronized void answerNext(String action, int code, String body) {
        canned.put(action, new Object[]{code, body});
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            boolean multipart = type != null && type.toLowerCase().startsWith("multipart/form-data");
            if (path.endsWith("/appapi.php")) {
                Map<String, String> p = form(uri.getRawQuery());
                String c = p.get("c"), a = p.get("a");
                if (!multipart) p.putAll(form(new String(body, StandardCharsets.UTF_8)));
                Map<String, Object> res = null;
                Object[] page;
                synchronized (Backend.class) {
                    count(a);
                    lastParams.put(a, p);
                    page = canned.remove(a);
                    if (page == null) res = state.call(c, a, p);
                }
                if (page != null) send(ex, (Integer) page[0], "text/html; charset=utf-8", ((String) page[1]).getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(res).getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(ex.getRequestMethod()) && multipart) {
                Map<String, Object> res;
                synchronized (Backend.class) {
                    count("upload");
                    res = upload(path, type, body);
                }
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(res).getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] file;
                String mime = "application/octet-stream";
                synchronized (Backend.class) {
                    count(path);
                    file = uploaded.get(path);
                    if (SOUND_PATH.equals(path)) {
                        file = silentMp3();
                        mime = "audio/mpeg";
                    } else if (path.equals(apkPath())) {
                        file = apk();
                        mime = "application/vnd.android.package-archive";
                    } else if (path.startsWith("/img/")) {
                        file = image(path);
                        mime = "image/png";
                    }
                }
                if (file == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, mime, "HEAD".equals(ex.getRequestMethod()) ? null : file);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void count(String key) {
        Integer n = counts.get(key);
        counts.put(key, n == null ? 1 : n + 1);
    }

    private static String apkPath() {
        try {
            return URI.create(state.config.get("deliver_android_url").getAsString()).getPath();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (bytes == null) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                m.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException ignored) {
            }
        }
        return m;
    }

    private static String header(String head, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /** Parses multipart/form-data; the part with a filename is the file. */
    private static Map<String, Object> upload(String path, String type, byte[] body) {
        String boundary = header(type, "boundary=\"?([^\";]+)");
        Upload up = null;
        Map<String, String> fields = new LinkedHashMap<>();
        if (boundary != null) {
            String raw = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : raw.split(Pattern.quote("--" + boundary))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h), data = part.substring(h + 4);
                if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                String name = header(head, "[; ]name=\"([^\"]*)\"");
                String filename = header(head, "filename=\"([^\"]*)\"");
                if (filename != null && up == null) {
                    up = new Upload();
                    up.field = name;
                    up.filename = filename;
                    up.contentType = header(head, "Content-Type:\\s*([^\\r\\n]+)");
                    up.bytes = data.getBytes(StandardCharsets.ISO_8859_1);
                } else if (name != null) {
                    fields.put(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
        if (up == null) return Deliver.fail(1, "没有收到文件");
        up.path = path;
        up.fields = fields;
        int dot = up.filename.lastIndexOf('.');
        String served = "/upload/" + (uploads.size() + 1) + (dot < 0 ? "" : up.filename.substring(dot));
        up.url = "http://media.example" + served;
        uploads.add(up);
        uploaded.put(served, up.bytes);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("url", up.url);
        r.put("name", up.filename);
        r.put("size", up.bytes.length);
        return Deliver.ok(r);
    }

    /** About a quarter second of silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, 417 bytes each). */
    static byte[] silentMp3() {
        byte[] mp3 = new byte[417 * 10];
        for (int i = 0; i < mp3.length; i += 417) {
            mp3[i] = (byte) 0xFF;
            mp3[i + 1] = (byte) 0xFB;
            mp3[i + 2] = (byte) 0x90;
            mp3[i + 3] = (byte) 0x64;
        }
        return mp3;
    }

    /** A 32x32 PNG in one colour taken from the path, standing in for a stored picture. */
    static byte[] image(String path) {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(32, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = path.hashCode() & 0xFFFFFF;
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A zip archive with a manifest and a stored payload, standing in for the update package. */
    static byte[] apk() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
                zip.write("Manifest-Version: 1.0\r\n".getBytes(StandardCharsets.UTF_8));
                ZipEntry payload = new ZipEntry("assets/payload.bin");
                byte[] data = new byte[256 * 1024]; // over 100 reads of 1 KB, so progress reaches 100%
                for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 31);
                java.util.zip.CRC32 crc = new java.util.zip.CRC32();
                crc.update(data);
                payload.setMethod(ZipEntry.STORED);
                payload.setSize(data.length);
                payload.setCrc(crc.getValue());
                zip.putNextEntry(payload);
                zip.write(data);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
