// Stand-in for the app's own backend (api.service.example, search.example, api.app.example), which can't be had here:
// serves the app's calls from the data files in stubs/server/data.
package backend;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A local backend in which one handler serves both an HTTP and an HTTPS server. It routes each
 * request by method and path to a JSON reply built from the files in dataDir, uploaded images kept
 * in a temporary folder, or two in-memory records: view counts per app id and push receipts. Views
 * are never written to apps.json; catalogue() and POST /view add them to the file's viewsCount on
 * every read. Build it only through start(), which binds both ports, and end it with stop().
 */
public class BackendServer {
    /**
     * Accepts names of word characters, dots and hyphens that don't start with a dot and contain
     * no "..", so no slash or parent step can lead outside dir: "icon-1.png" passes, while "../x",
     * ".x" and "a/b" fail.
     */
    private static final Pattern SAFE_NAME = Pattern.compile("(?!.*\\.\\.)[\\w-][\\w.-]*");
    private final Path dataDir;
    /**
     * A new folder for each server instance, so uploads from an earlier run are never served.
     */
    private final Path uploadDir = Files.createTempDirectory("backend-uploads");
    /**
     * Maps app id to the views counted since start. Handlers run on pool threads at the same time,
     * so the map is concurrent and each count is atomic.
     */
    private final Map<Long, AtomicInteger> views = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so GET /push/received can copy the list while POSTs add to it.
     */
    private final List<Map<String, Object>> receipts = new CopyOnWriteArrayList<>();
    private final AtomicInteger uploadSeq = new AtomicInteger();
    /**
     * Shared by both servers, and shut down by stop().
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private HttpServer http;
    private HttpsServer https;

    private BackendServer(Path dataDir) throws IOException {
        this.dataDir = dataDir.toAbsolutePath();
        uploadDir.toFile().deleteOnExit(); // the uploads in it are marked too, and go first
    }

    /**
     * Loads backend.p12 from dataDir's parent for the TLS key (stubs/server/data gives
     * stubs/server/backend.p12). It then binds to the ports in the system properties
     * backend.http.port and backend.https.port, which default to 80 and 443; port 0 takes any free
     * port, and main logs the port actually bound. A bad keystore comes out as an IOException.
     */
    public static BackendServer start(Path dataDir) throws IOException {
        BackendServer s = new BackendServer(dataDir);
        SSLContext ctx;
        char[] password = "backend".toCharArray();
        try (InputStream in = Files.newInputStream(s.dataDir.getParent().resolve("backend.p12"))) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            ctx = SSLContext.getInstance("TLS");
            // No trust managers or random source are given, so the defaults are used; only the
            // server's own key matters here.
            ctx.init(kmf.getKeyManagers(), null, null);
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException("cannot load backend.p12", e);
        }
        s.http = HttpServer.create(new InetSocketAddress(Integer.getInteger("backend.http.port", 80)), 0);
        try {
            s.https = HttpsServer.create(new InetSocketAddress(Integer.getInteger("backend.https.port", 443)), 0);
        } catch (IOException e) {
            s.http.start(); // the port is only let go by a running server's stop
            s.http.stop(0);
            throw e;
        }
        s.https.setHttpsConfigurator(new HttpsConfigurator(ctx));
        // The HTTPS configurator is set before either server starts. Both servers share one
        // handler and one executor, so routes and counts are common to them.
        for (HttpServer server : List.of(s.http, s.https)) {
            server.createContext("/", s::handle);
            server.setExecutor(s.executor);
            server.start();
        }
        return s;
    }

    /**
     * Stops both servers without waiting for open exchanges and interrupts any handlers still
     * running.
     */
    public void stop() {
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(Path.of(args.length > 0 ? args[0] : "stubs/server/data"));
        System.out.println("backend: listening on http port " + s.http.getAddress().getPort() + " and https port "
                + s.https.getAddress().getPort() + ", data from " + s.dataDir);
    }

    /**
     * Reads the whole body before routing and builds the key as "METHOD path", e.g. "POST /view";
     * getPath drops the query string, so "/apps_list?x=1" still matches. Any exception from a
     * route is logged and answered with 500 {"error":true}, and try-with-resources closes the
     * exchange on every path.
     */
    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            byte[] body = ex.getRequestBody().readAllBytes();
            String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
            try {
                route(ex, route, body);
            } catch (Exception e) {
                log(route + " failed: " + e);
                json(ex, 500, obj("error", true));
            }
        }
    }

    /**
     * Routes by exact key except for the two file prefixes; anything else gets 404. POST /info
     * returns info.json with "apps" set to the current catalogue, and only logs the form fields.
     */
    private void route(HttpExchange ex, String route, byte[] body) throws IOException {
        if (route.equals("POST /info")) {
            Map<String, String> f = form(body);
            Map<String, Object> info = readJson("info.json");
            info.put("apps", catalogue());
            log("info for device=" + f.get("device_id") + " operator=" + f.get("operator") + " version_code="
                    + f.get("version_code"));
            json(ex, 200, info);
        } else if (route.equals("POST /push/received")) {
            Map<String, String> f = form(body);
            receipts.add(obj("device_id", f.get("device_id"), "pushId", f.get("pushId")));
            log("push receipt device=" + f.get("device_id") + " pushId=" + f.get("pushId"));
            json(ex, 200, obj("error", false));
        } else if (route.equals("GET /push/received")) {
            // Copies the list, so the reply is a snapshot of the receipts at this moment.
            json(ex, 200, new ArrayList<>(receipts));
        } else if (route.equals("POST /app/index.php")) {
            upload(ex, body);
        } else if (route.startsWith("GET /app/uploads/")) {
            file(ex, uploadDir, route.substring("GET /app/uploads/".length()), "image/jpeg");
        } else if (route.equals("GET /apps_list")) {
            log("apps list");
            json(ex, 200, catalogue());
        } else if (route.equals("POST /view")) {
            Map<String, String> f = form(body);
            // Searches both apps and slider, comparing the id's text with the trimmed field: id 4
            // matches "4" and " 4 " but not "04". The first match wins.
            Map<String, Object> app = all(readJson("apps.json")).stream().filter(a -> String.valueOf(a.get("id"))
                    .equals(f.getOrDefault("appId", "").trim())).findFirst().orElse(null);
            if (app == null) {
                notFound(ex, "view for unknown app " + f.get("appId"));
                return;
            }
            long id = ((Number) app.get("id")).longValue();
            // Returns the file's count plus this id's counter after the increment: a base of 100
            // gives 101 for the first view and 102 for the second, the same figure catalogue()
            // reports next.
            long now = ((Number) app.get("viewsCount")).longValue()
                    + views.computeIfAbsent(id, k -> new AtomicInteger()).incrementAndGet();
            log("view counted for app " + id + " (now " + now + ") device=" + f.get("device_id"));
            json(ex, 200, obj("error", false, "viewsCount", now));
        } else if (route.startsWith("GET /files/") && route.endsWith(".png")) {
            file(ex, dataDir.resolve("files"), route.substring("GET /files/".length()), "image/png");
        } else {
            notFound(ex, "no route for " + route);
        }
    }

    /**
     * Stores the "image" part under a name built from the "imei" part and a running number, and
     * answers with the URL that GET /app/uploads/ serves it from. A missing or empty image gets a
     * 200 reply with error true, not a 404.
     */
    private void upload(HttpExchange ex, byte[] body) throws IOException {
        Map<String, byte[]> parts = multipart(body, ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] image = parts.get("image");
        if (image == null || image.length == 0) {
            log("upload without image");
            json(ex, 200, obj("error", true, "message", "no image"));
            return;
        }
        // Every character outside A-Z, a-z, 0-9, _ and - becomes "_", e.g. "35 12:7" gives
        // "35_12_7", so the stored name passes SAFE_NAME when it is read back.
        String imei = new String(parts.getOrDefault("imei", new byte[0]), UTF_8).replaceAll("[^A-Za-z0-9_-]", "_");
        // An empty imei gives "upload"; the counter keeps names unique within one run:
        // upload_1.jpg, upload_2.jpg.
        String name = (imei.isEmpty() ? "upload" : imei) + "_" + uploadSeq.incrementAndGet() + ".jpg";
        Files.write(uploadDir.resolve(name), image);
        uploadDir.resolve(name).toFile().deleteOnExit();
        log("stored upload " + name + " (" + image.length + " bytes) email="
                + new String(parts.getOrDefault("email", new byte[0]), UTF_8));
        json(ex, 200, obj("error", false, "file_path", "http://search.example/app/uploads/" + name));
    }

    private void file(HttpExchange ex, Path dir, String name, String type) throws IOException {
        // Answers 404 when the name fails SAFE_NAME or no regular file has that name; otherwise it
        // sends the whole file with the given type.
        if (!SAFE_NAME.matcher(name).matches() || !Files.isRegularFile(dir.resolve(name))) {
            notFound(ex, "no file " + name);
            return;
        }
        log("file " + name);
        send(ex, 200, type, Files.readAllBytes(dir.resolve(name)));
    }

    /** The app objects of apps.json's list and slider. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> all(Map<String, Object> data) {
        // Holds the parsed maps themselves, not copies, so catalogue() changes data through them.
        // A missing key adds nothing, and a value that isn't a list throws ClassCastException,
        // which handle turns into a 500.
        List<Map<String, Object>> all = new ArrayList<>();
        all.addAll((List<Map<String, Object>>) data.getOrDefault("apps", List.of()));
        all.addAll((List<Map<String, Object>>) data.getOrDefault("slider", List.of()));
        return all;
    }

    /** The catalogue of apps.json, each viewsCount raised by the views counted since start. */
    private Map<String, Object> catalogue() throws IOException {
        // Read afresh on each call, so edits to apps.json show at once, and the counts are added
        // to a new parse each time.
        Map<String, Object> data = readJson("apps.json");
        for (Map<String, Object> app : all(data)) {
            AtomicInteger n = views.get(((Number) app.get("id")).longValue());
            // viewsCount 10 with 2 counted views gives 12; an id listed both in apps and in slider
            // is raised in both places.
            app.put("viewsCount", ((Number) app.get("viewsCount")).longValue() + (n == null ? 0 : n.get()));
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> readJson(String name) throws IOException {
        // Parses the file on every call with a new Json; the cast assumes the file holds a JSON
        // object.
        return (Map<String, Object>) new Json().parse(Files.readString(dataDir.resolve(name), UTF_8));
    }

    private static void log(String line) {
        System.out.println("backend: " + line);
    }

    /**
     * Parses a urlencoded form. Reading the body as ISO-8859-1 keeps each byte as one char, and
     * URLDecoder then turns %XX escapes and "+" into UTF-8 text: "appId=4&device_id=a%20b" gives
     * appId=4 and device_id="a b". A pair without "=" maps to "", the empty piece from an empty
     * body is skipped, and a repeated key keeps its last value.
     */
    private static Map<String, String> form(byte[] body) {
        Map<String, String> f = new HashMap<>();
        for (String pair : new String(body, ISO_8859_1).split("&")) {
            String[] kv = pair.split("=", 2);
            if (!pair.isEmpty()) {
                f.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
            }
        }
        return f;
    }

    /** Parses a multipart/form-data body into its parts by field name (binary-safe: ISO-8859-1 maps bytes 1:1). */
    private static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        // The boundary may come quoted or bare. Without one, delim is null, the loop never runs,
        // and the map stays empty.
        Matcher m = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))").matcher(Objects.toString(contentType, ""));
        String b = "\r\n" + new String(body, ISO_8859_1); // a CRLF in front makes the first delimiter like the others
        String delim = m.find() ? "\r\n--" + (m.group(1) != null ? m.group(1) : m.group(2)) : null;
        // Each turn takes one part, from a delimiter to the next, and stops at the closing
        // delimiter (followed by "--") or when no further delimiter exists. Example: with boundary
        // XY, "--XY\r\nContent-Disposition: form-data; name=\"imei\"\r\n\r\n123\r\n--XY--" puts
        // delim "\r\n--XY" at 0 and gives imei "123". The next delimiter's CRLF isn't part of the
        // value, and its trailing "--" ends the loop.
        for (int pos = delim == null ? -1 : b.indexOf(delim); pos >= 0 && !b.startsWith("--", pos + delim.length()); ) {
            int start = pos + delim.length();
            int next = b.indexOf(delim, start);
            int he = b.indexOf("\r\n\r\n", start); // the headers start with the delimiter's CRLF
            if (next < 0) {
                break;
            } else if (he >= 0 && he < next) {
                // Header bytes are decoded as UTF-8, so non-ASCII field names come out right.
                String headers = new String(b.substring(start, he).getBytes(ISO_8859_1), UTF_8);
                // Requiring a space or semicolon before name= keeps filename="..." from matching.
                // A part without a name is dropped, and a repeated name keeps the last part.
                Matcher name = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"").matcher(headers);
                if (name.find()) {
                    parts.put(name.group(1), b.substring(he + 4, next).getBytes(ISO_8859_1));
                }
            }
            pos = next;
        }
        return parts;
    }

    private static Map<String, Object> obj(Object... kv) {
        // Keeps the pairs in their written order, so obj("error", false, "viewsCount", 7) is
        // written as {"error":false,"viewsCount":7}.
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static void notFound(HttpExchange ex, String why) throws IOException {
        log(why);
        json(ex, 404, obj("error", true));
    }

    private static void json(HttpExchange ex, int status, Object value) throws IOException {
        byte[] data = Json.write(new StringBuilder(), value).toString().getBytes(UTF_8);
        send(ex, status, "application/json; charset=utf-8", data);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // -1 tells HttpExchange there is no body; 0 would mean a chunked body of unknown length.
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        ex.getResponseBody().write(data);
    }

    /** Minimal JSON reader (to Map, List, String, Long, Double, Boolean, null) and writer. */
    private static final class Json {
        /**
         * Skips whitespace, then takes a number with optional sign, fraction and exponent, a run
         * of word characters (true, false, null), or any single other character such as "{", ":"
         * or a quote: "  -12.5e3," yields "-12.5e3". String contents are never matched as tokens;
         * string() reads them by hand.
         */
        private static final Pattern TOKEN = Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?(?:[eE][+-]?\\d+)?|\\w+|.)");
        private String s;
        /**
         * i starts at 0 and parse doesn't reset it, so each instance reads only one text.
         */
        private int i;

        Object parse(String text) {
            s = text;
            return value();
        }

        private String next() {
            Matcher m = TOKEN.matcher(s).region(i, s.length());
            // lookingAt anchors the match at i. At the end of the text nothing matches, so
            // truncated input throws IllegalArgumentException.
            if (!m.lookingAt()) {
                throw new IllegalArgumentException("bad JSON at " + i);
            }
            i = m.end();
            return m.group(1);
        }

        /**
         * For { and [ it reads one token ahead to spot an empty container, rewinding to mark
         * otherwise: "[1,2]" reads 1, ",", 2, then "]" ends the loop and is checked. Object keys
         * must be quoted strings. Any other token is taken as a number: "42" gives Long 42 and
         * "4.0" gives Double 4.0, while a bare word other than true, false or null throws
         * NumberFormatException.
         */
        private Object value() {
            String t = next();
            if (t.equals("{") || t.equals("[")) {
                boolean map = t.equals("{");
                Map<String, Object> m = new LinkedHashMap<>();
                List<Object> l = new ArrayList<>();
                int mark = i;
                if (!next().equals(map ? "}" : "]")) {
                    i = mark;
                    do {
                        if (map) {
                            String key = string(next());
                            expect(next(), ":");
                            m.put(key, value());
                        } else {
                            l.add(value());
                        }
                    } while ((t = next()).equals(","));
                    expect(t, map ? "}" : "]");
                }
                return map ? m : l;
            } else if (t.equals("\"")) {
                return string(t);
            } else if (t.equals("true") || t.equals("false") || t.equals("null")) {
                return t.equals("null") ? null : Boolean.valueOf(t);
            }
            return t.matches("-?\\d+") ? (Object) Long.parseLong(t) : Double.parseDouble(t);
        }

        private void expect(String got, String want) {
            if (!got.equals(want)) {
                throw new IllegalArgumentException("expected " + want + " but got " + got + " at " + i);
            }
        }

        private String string(String open) {
            expect(open, "\"");
            StringBuilder sb = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    int k = "bfnrt".indexOf(c);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i += 4), 16);
                    } else if (k >= 0) {
                        c = "\b\f\n\r\t".charAt(k);
                    }
                }
                sb.append(c);
            }
            return sb.toString();
        }

        static StringBuilder write(StringBuilder sb, Object v) {
            if (v instanceof Map<?, ?> || v instanceof Collection<?>) {
                boolean map = v instanceof Map<?, ?>;
                sb.append(map ? '{' : '[');
                for (Object o : map ? ((Map<?, ?>) v).entrySet() : (Collection<?>) v) {
                    if (map) {
                        write(sb, String.valueOf(((Map.Entry<?, ?>) o).getKey())).append(':');
                        o = ((Map.Entry<?, ?>) o).getValue();
                    }
                    write(sb, o).append(',');
                }
                if (sb.charAt(sb.length() - 1) == ',') {
                    sb.setLength(sb.length() - 1);
                }
                return sb.append(map ? '}' : ']');
            } else if (v instanceof String str) {
                sb.append('"');
                for (char c : str.toCharArray()) {
                    if (c == '"' || c == '\\') {
                        sb.append('\\').append(c);
                    } else {
                        sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                    }
                }
                return sb.append('"');
            }
            return sb.append(v);
        }
    }
}
