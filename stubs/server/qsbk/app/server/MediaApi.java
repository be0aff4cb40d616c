package qsbk.app.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/** Media files: the videos the posts name (high_url/low_url), with byte ranges as players ask. */
final class MediaApi {

    private MediaApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.on(null, "/media/*", r -> {
            String name = r.var(0);
            JsonObject post = null;
            for (JsonObject a : st.list("articles")) {
                if (name.equals(fileOf(Json.str(a, "high_url"))) || name.equals(fileOf(Json.str(a, "low_url")))) post = a;
            }
            if (post == null) throw new StubServer.ApiError(404, "no such media: " + name);
            // An MP4 header, then one line per second of the post's duration.
            StringBuilder b = new StringBuilder("\0\0\0\u0018ftypmp42");
            for (int i = 0; i < Math.max(1, Json.num(post, "duration")); i++) b.append(Json.str(post, "id")).append(" second ").append(i).append('\n');
            byte[] body = b.toString().getBytes(StandardCharsets.UTF_8);
            String range = r.range;
            if (range == null || !range.startsWith("bytes=")) return new StubServer.Raw(200, "video/mp4", null, body);
            String[] ab = range.substring(6).split("-", -1);
            int from = Integer.parseInt(ab[0].trim());
            int to = ab[1].trim().isEmpty() ? body.length - 1 : Math.min(body.length - 1, Integer.parseInt(ab[1].trim()));
            byte[] part = java.util.Arrays.copyOfRange(body, from, to + 1);
            return new StubServer.Raw(206, "video/mp4", "bytes " + from + "-" + to + "/" + body.length, part);
        });
    }

    private static String fileOf(String url) {
        return url == null ? null : url.substring(url.lastIndexOf('/') + 1);
    }
}
