/*
 * Stand-in for the app's backend (the shop's API, SMS, image, ad and version services), which can't be had.
 * It serves every path the app calls from stubs/server/data/catalog.json and from what users create
 * while it runs (kept in memory). Routing is by the URL path alone, case-insensitively; request bodies
 * are the JSON of the app's parameter maps.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class StubServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** An answer with an HTTP error status, for endpoints whose body the app ignores. */
    static final class Status {
        final int code;
        Status(int code) {
            this.code = code;
        }
    }

    /** A plain-text or binary answer. */
    static final class Raw {
        final String type;
        final byte[] bytes;
        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private final HttpServer server;
    final Catalog catalog;
    final Accounts accounts;
    final Trade trade;
    private final Map<String, Function<JsonObject, Object>> routes = new HashMap<>();

    private StubServer(int port) throws IOException {
        catalog = new Catalog();
        accounts = new Accounts();
        trade = new Trade(this);
        accounts.addRoutes(routes);
        catalog.addRoutes(routes);
        trade.addRoutes(routes);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::exchange);
        server.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The texts the SMS endpoint was asked to send, oldest first. */
    public List<String> sentSms() {
        synchronized (this) {
            return new ArrayList<>(accounts.sms);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        StubServer s = start(port);
        System.out.println("http://127.0.0.1:" + s.port() + "/");
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] in = ex.getRequestBody().readAllBytes();
            Object answer;
            synchronized (this) {
                answer = route(path, new String(in, StandardCharsets.UTF_8));
            }
            if (answer instanceof Status) {
                send(ex, ((Status) answer).code, "text/plain; charset=utf-8", new byte[0]);
            } else if (answer instanceof Raw) {
                send(ex, 200, ((Raw) answer).type, ((Raw) answer).bytes);
            } else if (answer instanceof String) {
                send(ex, 200, "text/plain; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    private Object route(String path, String body) {
        String key = path.toLowerCase();
        Function<JsonObject, Object> f = routes.get(key);
        if (f != null) {
            return f.apply(parse(body));
        }
        if (key.equals("/image/uploadimagebyte")) {
            return accounts.upload(parse(body));
        }
        String[] seg = path.substring(1).split("/");
        if (seg.length == 2 && seg[0].equalsIgnoreCase("download")) {
            return catalog.download(seg[1]);
        }
        if (seg.length == 1 && key.startsWith("/app-")) {
            String[] p = seg[0].split("-");
            return p.length == 4 ? catalog.ads(p[1], p[2], p[3]) : new Status(404);
        }
        if (seg.length == 1 && !seg[0].isEmpty()) {
            byte[] img = accounts.images.get(seg[0]);
            if (img != null) {
                return new Raw(accounts.imageTypes.get(seg[0]), img);
            }
            img = catalog.placeholder(seg[0]);
            return img != null ? new Raw("image/png", img) : new Status(404);
        }
        return new Status(404);
    }

    private static JsonObject parse(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    // ---- JSON helpers shared by the domain classes ----

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String str(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) {
            return null;
        }
        JsonElement e = o.get(k);
        if (!e.isJsonPrimitive()) {
            return e.toString();
        }
        if (e.getAsJsonPrimitive().isNumber()) {
            return numText(e.getAsDouble());
        }
        return e.getAsString();
    }

    static String text(JsonObject o, String k) {
        String s = str(o, k);
        return s == null ? "" : s;
    }

    static double num(JsonObject o, String k) {
        String s = str(o, k);
        if (s == null || s.trim().isEmpty()) {
            return 0;
        }
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int integer(JsonObject o, String k) {
        return (int) num(o, k);
    }

    static JsonObject obj(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : null;
    }

    static JsonArray arr(JsonObject o, String k) {
        return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    /** A number as text, without a decimal point when it is whole. */
    static String numText(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    static double round2(double d) {
        return Math.round(d * 100) / 100.0;
    }

    /** An ordered map from key, value pairs. */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** The SecureBaseData object, whichever of its three names the endpoint uses. */
    static JsonObject secure(JsonObject req) {
        JsonObject s = obj(req, "SecureBaseData");
        if (s == null) {
            s = obj(req, "SecureBase");
        }
        if (s == null) {
            s = obj(req, "SecureData");
        }
        return s;
    }

    /** The page block of a list: items of the 1-based page, and the numbers the beans read. */
    static final class Page<T> {
        final List<T> items;
        final int current, size, total, pages;

        Page(List<T> all, int current, int size) {
            this.current = Math.max(current, 1);
            this.size = size > 0 ? size : 10;
            this.total = all.size();
            this.pages = (total + this.size - 1) / this.size;
            int from = Math.min((this.current - 1) * this.size, total);
            this.items = new ArrayList<>(all.subList(from, Math.min(from + this.size, total)));
        }

        Map<String, Object> pageBean() {
            return map("PageSize", size, "TotalRecord", total, "TotalPage", pages, "CurrentPage", current);
        }
    }
}
