// Part of the back-end stand-in (see StubServer): privacy gate, remote config, banners, search.
package qsbk.app.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class MiscApi {
    private MiscApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        // GET asks whether the caller (uid, or "0" for a guest) has agreed; POST records it.
        s.on("AGREE_PRIVACY", "/user/privacy/agree", r -> {
            String who = r.uid() == null ? "0" : r.uid();
            if (r.isPost()) {
                st.set("privacy", "agree").add(who);
                return Json.ok("check", true);
            }
            return Json.ok("check", st.has("privacy", "agree", who));
        });
        s.on("CONFIG", "/config", r -> {
            return merge(Json.ok(), Json.copy(st.config));
        });
        s.on("DOMAIN_CONF", "/config/domain", r -> Json.ok("data", Json.obj()));
        s.on("BANNER_MY_PROFILE", "/banner/profile", r -> banners(st, "my_profile"));
        s.on("BLACK_HOUSE_BANNER", "/banner/blackhouse", r -> banners(st, "black_house"));
        s.on("MISSION_COIN_BANNER", "/banner/mission", r -> banners(st, "mission_coin"));
        s.on("PUSH_DOMAINS", "/push/domains", r -> Json.ok());
        s.on("COMMENT_HOT_WROD", "/comment/hotword", r -> Json.ok("data", st.settings.has("hot_words") ? st.settings.get("hot_words") : Json.of(new ArrayList<>())));
        // The circle's comment bar asks its own route for the same words; it has no GIFs ("pic").
        s.on("CIRCLE_HOT_WORD_GIF", "/circle/gif/hotword", r -> Json.ok("data", st.settings.has("hot_words") && !"pic".equals(r.str("type")) ? st.settings.get("hot_words") : Json.of(new ArrayList<>())));
        s.on("SPLASH_AD", "/splash/ads", r -> Json.ok("items", st.list("splash_ads")));
        s.on("QB_AD", "/ads/feed", r -> Json.ok("ads", st.list("ads")));
        s.on("IMMERSION_API_AD", "/ads/immersion", r -> Json.ok("ads", st.list("ads")));
        // Play-loop statistics are accepted and not kept.
        s.on("VIDEO_LOOP_STAT", "/video/loop/stat", r -> Json.ok());
        s.on("CIRCLE_VIDEO_LOOP_STAT", "/circle/video/loop/stat", r -> Json.ok());
        s.on("FOUND_GET_GAME_AND_CHICKEN", "/found/games", r -> Json.ok("game", st.settings.get("found_game"),
                "video", st.settings.get("found_video"), "interval", Json.num(st.settings, "found_interval")));
        s.on("API_NCG_RED_DOT", "/ncg/reddot", r -> Json.ok("redDotSwitch", false));
        s.on("MISSION_ARTICLE_VIEW", "/mission/article/view", r -> {
            String uid = r.needUser();
            // The first finished read of a post earns the read mission's reward.
            if (!st.set("read", uid).add(r.need("article_id"))) return Json.ok("read_count", st.set("read", uid).size());
            return Json.ok("read_count", st.set("read", uid).size(), "qiushi_mission", mission(st, "read", uid));
        });
        s.on("URL_RANK_GROUP_LIST", "/group/rank", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : st.list("groups")) out.add(group(st, g));
            out.sort((a, b) -> Json.num(b, "level") * 1000 + Json.num(b, "member_count") - Json.num(a, "level") * 1000 - Json.num(a, "member_count"));
            // Each group's place in the whole ranking, its members' active days this week and whether the caller owns it.
            for (int i = 0; i < out.size(); i++) {
                JsonObject g = out.get(i);
                java.util.Set<String> active = new java.util.HashSet<>();
                for (JsonObject m : st.list("group_messages")) {
                    long at = m.get("created_at").getAsLong();
                    if (Json.str(g, "id").equals(Json.str(m, "group")) && at > System.currentTimeMillis() / 1000 - 7 * 86400) active.add(Json.str(m, "from") + "/" + at / 86400);
                }
                g.addProperty("rank", i + 1);
                g.addProperty("active", active.size());
                g.addProperty("is_owner", Json.str(g, "owner_id").equals(r.uid()));
            }
            JsonObject page = StubServer.page(r, out, "data");
            page.addProperty("cur_page", r.page());
            page.addProperty("first_rank", (r.page() - 1) * r.count() + 1);
            return page;
        });
        s.on("URL_JOINED_GROUPS", "/group/joined", r -> {
            String uid = r.needUser();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : st.list("groups")) if (g.has("members") && g.getAsJsonArray("members").contains(Json.of(uid))) out.add(group(st, g));
            return Json.ok("groups", out);
        });
        // Group chat itself runs over IM; the relay keeps each group message for the members it could not reach,
        // and they get them here once, oldest first.
        s.on("URL_GROUP_MSGS", "/group/messages/offline", r -> {
            String uid = r.needUser();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : st.list("group_messages")) if (m.getAsJsonArray("missed").remove(Json.of(uid))) out.add(0, m.getAsJsonObject("msg"));
            return Json.ok("data", out);
        });
        s.on("URL_GROUP_DETAIL", "/group/*/detail", r -> r.isPost() && r.str("name") != null ? ImApi.rename(st, r) : Json.ok("data", group(st, st.get("groups", r.var(0))), "group", group(st, st.get("groups", r.var(0)))));
        // Only the owner may rename a group or change its introduction.
        s.on("URL_MOTIFY_GROUP_INFO", "/group/*/update", r -> {
            JsonObject g = st.get("groups", r.var(0));
            if (!r.needUser().equals(Json.str(g, "owner_id"))) throw new StubServer.ApiError(-110, "只有群主可以修改");
            String name = r.str("name");
            if (name != null && (name.trim().isEmpty() || name.length() > 20)) throw new StubServer.ApiError(-111, "群名称为1到20个字");
            if (name != null) g.addProperty("name", name.trim());
            if (r.str("intro", "description") != null) g.addProperty("intro", r.str("intro", "description"));
            return Json.ok("data", group(st, g));
        });
        // Upload tokens for the cloud-storage stand-in: fresh per call, bound to the caller.
        s.on("URL_GET_TOKEN", "/user/*/cover/token", r -> merge(Json.ok(), upload(st, r)));
        s.on("URL_QINIU_KEY", "/user/*/cover/key", r -> merge(Json.ok(), upload(st, r)));
        s.on("CIRCLE_IMAGE_TOKEN", "/circle/image/token", r -> merge(Json.ok(), upload(st, r)));
        s.on("CIRCLE_AUDIO_TOKEN", "/circle/audio/token", r -> merge(Json.ok(), upload(st, r)));
        s.on("UPLOAD_VIDEO_TOKEN", "/upload/video/token", r -> merge(Json.ok(), upload(st, r)));
        s.on("COMMENT_IMAGE_TOKEN", "/comment/image/token", r -> Json.ok("tokens", List.of(upload(st, r))));
        s.on("SEARCH", "/article/search", r -> {
            String q = r.need("q", "query", "keyword", "key");
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject a : st.list("articles")) {
                if (String.valueOf(Json.str(a, "content")).contains(q) && !ArticleApi.deleted(a)) hits.add(ArticleApi.render(st, a, r.uid()));
            }
            return StubServer.page(r, hits, "items");
        });
        s.on("URL_SEARCH_QIUYOU_REL", "/user/search", r -> {
            String q = r.need("q", "query", "keyword", "key");
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject u : st.list("users")) {
                if (String.valueOf(Json.str(u, "login")).contains(q)) hits.add(UserApi.brief(st, Json.str(u, "id")));
            }
            return StubServer.page(r, hits, "data");
        });
    }

    private static JsonObject merge(JsonObject into, JsonObject from) {
        for (String k : from.keySet()) into.add(k, from.get(k));
        return into;
    }

    /** A mission's reward popup as the app reads it (the coins, their text and the button's deep link); the coins go to uid. */
    static JsonObject mission(Store st, String id, String uid) {
        JsonObject m = Json.copy(st.get("missions", id));
        WalletApi.credit(st, st.get("users", uid), Json.num(m, "coin_num"), "m" + System.nanoTime(), Json.str(m, "name"), "mission_" + id);
        m.remove("id");
        m.remove("name");
        m.addProperty("has_coin", Json.num(m, "coin_num") > 0);
        return m;
    }

    private static JsonObject upload(Store st, StubServer.Req r) {
        String uid = r.needUser();
        String key = uid + "/" + java.util.UUID.randomUUID();
        // Shaped as the storage SDK checks it: the caller's session token : a signature : the url-safe base64 put policy,
        // whose scope names the bucket (clips go to the video bucket).
        String policy = Json.obj("scope", r.path.startsWith("/upload/video") ? "video" : "qsbk", "deadline", System.currentTimeMillis() / 1000 + 3600).toString();
        String token = st.tokenFor(uid) + ":stub:" + java.util.Base64.getUrlEncoder().encodeToString(policy.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return Json.obj("uptoken", token, "token", token, "key", key);
    }

    private static JsonObject group(Store st, JsonObject g) {
        JsonObject o = Json.copy(g);
        o.add("owner", UserApi.brief(st, Json.str(g, "owner_id")));
        return o;
    }

    static JsonObject banners(Store st, String place) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : st.list("banners")) if (place.equals(Json.str(b, "place"))) out.add(b);
        return Json.ok("data", out, "banners", out);
    }
}
