// Part of the back-end stand-in (see StubServer): the game centre's sign-in code, its game list and
// the game packages, which are served in byte ranges for the segmented downloader.
package qsbk.app.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

final class GameApi {
    // The signing secret the app and the game platform share (the app's placeholder).
    static final String SECRET = "YOUR_NCG_SIGN_SECRET";

    private GameApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        // The code is signed like the app signs it: SHA1 of the secret and the values in key order.
        s.on("API_NCG_GET_CODE", "/ncg/code", r -> {
            Map<String, String> signed = new TreeMap<>();
            for (String k : new String[]{"appid", "timestamp", "userId"}) signed.put(k, r.need(k));
            StringBuilder text = new StringBuilder(SECRET);
            for (String v : signed.values()) text.append(v);
            if (!hex(MessageDigest.getInstance("SHA-1").digest(text.toString().getBytes(StandardCharsets.UTF_8))).equalsIgnoreCase(r.need("sign"))) {
                throw new StubServer.ApiError(-3, "签名错误");
            }
            st.get("users", signed.get("userId"));
            String code = UUID.randomUUID().toString().replace("-", "");
            st.set("ncg_code", code).add(signed.get("userId"));
            return Json.ok("result", Json.obj("err", 0, "msg", "", "code", code));
        });
        s.on(null, "/ncg/games", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : st.list("ncg_games")) out.add(info(r, g));
            return Json.ok("games", out);
        });
        // "Range: bytes=a-b" (or "a-") answers 206 with that part, as the downloader's segments ask.
        s.on(null, "/ncg/game/*/package", r -> {
            byte[] body = bytes(st.get("ncg_games", r.var(0)));
            String range = r.range;
            if (range == null || !range.startsWith("bytes=")) return new StubServer.Raw(200, "application/vnd.android.package-archive", null, body);
            String[] ab = range.substring(6).split("-", -1);
            int from = Integer.parseInt(ab[0].trim());
            int to = ab[1].trim().isEmpty() ? body.length - 1 : Math.min(body.length - 1, Integer.parseInt(ab[1].trim()));
            if (from > to) throw new StubServer.ApiError(416, "range not satisfiable");
            byte[] part = new byte[to - from + 1];
            System.arraycopy(body, from, part, 0, part.length);
            return new StubServer.Raw(206, "application/vnd.android.package-archive", "bytes " + from + "-" + to + "/" + body.length, part);
        });
    }

    /** The page's description of a game: where its package is, how big, and its md5. */
    private static JsonObject info(StubServer.Req r, JsonObject g) throws Exception {
        byte[] body = bytes(g);
        String base = "http://127.0.0.1:" + r.server.port();
        return Json.obj("gameId", Json.str(g, "id"), "gameName", Json.str(g, "name"), "packageName", Json.str(g, "package"),
                "version", Json.str(g, "version"), "url", base + "/ncg/game/" + Json.str(g, "id") + "/package",
                "fileSize", body.length, "md5", hex(MessageDigest.getInstance("MD5").digest(body)));
    }

    /** A game's package: "size" bytes generated from its id, the same on every call. */
    private static byte[] bytes(JsonObject g) {
        byte[] body = new byte[Json.num(g, "size")];
        new Random(Json.str(g, "id").hashCode()).nextBytes(body);
        return body;
    }

    private static String hex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
