// Stands in for the app's back end (api, live and pay hosts): a loopback HTTP server holding its
// data in memory, seeded from stubs/server/seed.json, routing by path only.
package qsbk.app.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Executors;

public class StubServer {

    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** An error answered as {"err":code,"err_msg":msg}. */
    public static class ApiError extends RuntimeException {
        final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private record Route(String[] segs, Handler handler) {
        Route(String pattern, Handler handler) {
            this(split(pattern), handler);
        }

        /** The wildcard segments' values, or null when the path does not match. */
        String[] match(String[] path) {
            if (path.length != segs.length) return null;
            List<String> vars = new ArrayList<>();
            for (int i = 0; i < segs.length; i++) {
                if (segs[i].equals("*")) vars.add(path[i]);
                else if (!segs[i].equals(path[i])) return null;
            }
            return vars.toArray(new String[0]);
        }
    }

    /** A handler's answer sent as it is (a file part), not as JSON; range is its Content-Range. */
    record Raw(int status, String type, String range, byte[] body) {
    }

    private final HttpServer mHttp;
    private final List<Route> mRoutes = new ArrayList<>();
    private final Map<String, Handler> mNamed = new LinkedHashMap<>();
    private final List<String> mSalts = new ArrayList<>();
    final Store store;
    final LiveRelay relay;
    /** Sockets of the other stand-ins (IM), closed with the server. */
    final List<java.io.Closeable> closeables = new ArrayList<>();

    private StubServer(HttpServer http, Store store, LiveRelay relay) {
        mHttp = http;
        this.store = store;
        this.relay = relay;
    }

    public static StubServer start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            StubServer s = new StubServer(http, Store.load(readSeed()), new LiveRelay());
            MiscApi.register(s);
            UserApi.register(s);
            ArticleApi.register(s);
            CircleApi.register(s);
            LiveApi.register(s);
            LiveGames.register(s);
            ProfileApi.register(s);
            ImApi.register(s);
            GameApi.register(s);
            WalletApi.register(s);
            AdApi.register(s);
            LiveFeatApi.register(s);
            MediaApi.register(s);
            s.syncPaths();
            http.createContext("/", s::serve);
            http.setExecutor(Executors.newCachedThreadPool(run -> {
                Thread t = new Thread(run, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return mHttp.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** The live rooms' websocket relay, "ws://127.0.0.1:PORT"; a room is its last path segment. */
    public String wsUrl() {
        return "ws://127.0.0.1:" + relay.port();
    }

    public void stop() {
        relay.stop();
        for (java.io.Closeable c : closeables) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
        mHttp.stop(0);
        ((java.util.concurrent.ExecutorService) mHttp.getExecutor()).shutdownNow();
    }

    /** Registers a handler under a default path; name is the URL constant that carries the real one. */
    void on(String name, String path, Handler h) {
        mRoutes.add(new Route(path, h));
        if (name != null) mNamed.put(name, h);
    }

    /**
     * The app's URL constants are the source of truth for paths: where they can be read (the app's
     * classes on the class path), each named route is also served under the constant's path. The
     * request-signing salts are read from the app's NetRequest the same way.
     */
    private void syncPaths() {
        ClassLoader cl = StubServer.class.getClassLoader();
        List<Route> extra = new ArrayList<>();
        for (String holder : new String[]{"qsbk.app.Constants", "qsbk.app.core.net.UrlConstants"}) {
            for (Map.Entry<String, Handler> e : mNamed.entrySet()) {
                try {
                    String p = pathOf((String) Class.forName(holder, true, cl).getField(e.getKey()).get(null));
                    if (p != null) extra.add(new Route(p, e.getValue()));
                } catch (Throwable ignored) {
                }
            }
        }
        mRoutes.addAll(0, extra);
        try {
            Class<?> net = Class.forName("qsbk.app.core.net.NetRequest", true, cl);
            for (String f : new String[]{"API_SALT", "LIVE_SALT", "PAY_SALT"}) mSalts.add((String) net.getField(f).get(null));
        } catch (Throwable ignored) {
        }
    }

    static String pathOf(String url) {
        int s = url.indexOf("://");
        if (s < 0) return null;
        int p = url.indexOf('/', s + 3);
        String path = p < 0 ? "/" : url.substring(p);
        int q = path.indexOf('?');
        if (q >= 0) path = path.substring(0, q);
        StringBuilder b = new StringBuilder();
        for (String seg : split(path)) b.append('/').append(seg.contains("%") ? "*" : seg);
        // A constant ending in "/" gets an id appended by its callers.
        if (path.length() > 1 && path.endsWith("/")) b.append("/*");
        return b.length() == 0 ? "/" : b.toString();
    }

    private static String[] split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out.toArray(new String[0]);
    }

    // a 1x1 grey PNG, answered for every image path (avatars, covers, pictures, splash)
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mN4+P//fwAJgwPf+D7tXgAAAABJRU5ErkJggg==");

    private void serve(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getPath().toLowerCase(java.util.Locale.ROOT);
        if (raw.matches(".*\\.(png|jpe?g|gif|webp)$")) {
            send(ex, 200, "image/png", PNG);
            return;
        }
        if (raw.endsWith(".html")) {
            send(ex, 200, "text/html; charset=utf-8", "<html><body><p>本地测试页面</p></body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int status = 200;
        Object result;
        try {
            Req r = Req.read(ex, this);
            // Among matching routes the one with the fewest wildcards wins (the first on a tie).
            Route route = null;
            for (Route rt : mRoutes) {
                String[] vars = rt.match(split(r.path));
                if (vars != null && (route == null || vars.length < r.vars.length)) {
                    route = rt;
                    r.vars = vars;
                }
            }
            if (route != null && !signOk(r.signed)) {
                result = Json.err(-4, "签名错误");
            } else if (route == null) {
                status = 404;
                result = Json.err(404, "no such api: " + r.path);
            } else {
                synchronized (store) {
                    result = route.handler.handle(r);
                }
            }
        } catch (ApiError e) {
            result = Json.err(e.code, e.getMessage());
        } catch (Exception e) {
            status = 500;
            result = Json.err(500, String.valueOf(e));
        }
        if (result instanceof Raw file) {
            if (file.range() != null) ex.getResponseHeaders().set("Content-Range", file.range());
            send(ex, file.status(), file.type(), file.body());
            return;
        }
        send(ex, status, "application/json; charset=utf-8", String.valueOf(result).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A HEAD request gets the answer's headers, its length included, without the body.
        if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /**
     * NetRequest signs its params: md5 of the sorted "k=v&" pairs (without sign) followed by the
     * host's salt. The salts are read from the app's NetRequest; requests without a sign pass.
     */
    private boolean signOk(Map<String, String> params) {
        String sign = params.get("sign");
        if (sign == null || !params.containsKey("ts") || mSalts.isEmpty()) return true;
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("sign")) text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        for (String salt : mSalts) if (md5(text + salt).equalsIgnoreCase(sign)) return true;
        return false;
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String readSeed() throws IOException {
        String prop = System.getProperty("stub.seed");
        if (prop != null) return Files.readString(Paths.get(prop));
        for (String res : new String[]{"/qsbk/app/server/seed.json", "/seed.json"}) {
            try (InputStream in = StubServer.class.getResourceAsStream(res)) {
                if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path p = dir.resolve("stubs/server/seed.json");
            if (Files.isRegularFile(p)) return Files.readString(p);
        }
        throw new IOException("stubs/server/seed.json not found");
    }

    /** One request: path, merged query/form/JSON parameters, and the caller's token. */
    public static final class Req {
        String method;
        String path;
        String[] vars = new String[0];
        final Map<String, String> params = new LinkedHashMap<>();
        JsonObject body;
        String text;
        byte[] raw;
        Map<String, String> signed;
        String token;
        String range;
        StubServer server;

        static Req read(HttpExchange ex, StubServer s) throws IOException {
            Req r = new Req();
            r.server = s;
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath();
            r.range = ex.getRequestHeaders().getFirst("Range");
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
            Map<String, String> query = new LinkedHashMap<>(r.params);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            ex.getRequestBody().transferTo(buf);
            String text = buf.toString(StandardCharsets.UTF_8).trim();
            r.text = text;
            r.raw = buf.toByteArray();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (text.startsWith("{")) {
                try {
                    r.body = JsonParser.parseString(text).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : r.body.entrySet()) {
                        JsonElement v = e.getValue();
                        r.params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                    }
                } catch (RuntimeException ignored) {
                }
            } else if (!type.contains("multipart")) {
                Map<String, String> form = new LinkedHashMap<>();
                parseForm(text, form);
                r.params.putAll(form);
                if (!form.isEmpty()) query = form;
            }
            r.signed = query;
            // HttpClient sends the token as Qbtoken, NetRequest as Token.
            for (String h : new String[]{"Qbtoken", "Token"}) if (r.token == null) r.token = ex.getRequestHeaders().getFirst(h);
            if (r.token == null) r.token = r.str("qbtoken", "token");
            return r;
        }

        private static void parseForm(String raw, Map<String, String> out) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                if (!k.isEmpty()) out.put(k, v);
            }
        }

        public boolean isPost() {
            return "POST".equalsIgnoreCase(method);
        }

        public String var(int i) {
            return i < vars.length ? vars[i] : null;
        }

        public String str(String... keys) {
            for (String k : keys) {
                String v = params.get(k);
                if (v != null && !v.isEmpty()) return v;
            }
            return null;
        }

        public String need(String... keys) {
            String v = str(keys);
            if (v == null) throw new ApiError(1, "缺少参数 " + keys[0]);
            return v;
        }

        public int num(String key, int def) {
            String v = str(key);
            return v != null && v.trim().matches("-?\\d{1,9}") ? Integer.parseInt(v.trim()) : def;
        }

        public int page() {
            return Math.max(1, num("page", num("p", 1)));
        }

        public int count() {
            return Math.max(1, Math.min(100, num("count", num("per_page", num("limit", 20)))));
        }

        /** The logged-in user's id, or null for a guest. */
        public String uid() {
            return server.store.userOfToken(token);
        }

        public String needUser() {
            String uid = uid();
            if (uid == null) throw new ApiError(107, "请先登录");
            return uid;
        }
    }

    /** A page of items plus the fields the app's list callers read for more/total. */
    static JsonObject page(Req r, List<JsonObject> all, String key) {
        int page = r.page(), count = r.count();
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * count; i < Math.min(all.size(), page * count); i++) items.add(all.get(i));
        boolean more = page * count < all.size();
        return Json.ok(key, items, "total", all.size(), "page", page, "count", items.size(),
                "has_more", more, "refresh", page == 1 ? items.size() : 0);
    }
}
