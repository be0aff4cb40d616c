// Part of the back-end stand-in (see StubServer): live lists, rooms, live users, gifts and coins.
package qsbk.app.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class LiveApi {
    private LiveApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.on("LIVE_HOT_LIST", "/live/list/hot", r -> feeds(st, r, 0, true));
        s.on("LIVE_NEW_LIST", "/live/list/new", r -> feeds(st, r, 0, false));
        s.on("LIVE_AUDIO_LIST", "/live/list/audio", r -> feeds(st, r, 1, true));
        s.on("LIVE_FOUND", "/live/found", r -> feeds(st, r, 0, false));
        // Rooms on air for the article feed: the followed anchors' first, then the others.
        s.on("LIVE_QIUSHI_RECOMMEND", "/live/recommend/qiushi", r -> {
            List<JsonObject> follow = new ArrayList<>(), other = new ArrayList<>();
            for (JsonObject l : st.list("lives")) {
                if (Json.num(l, "status") == 1) (st.has("follow", Json.str(l, "user_id"), r.uid()) ? follow : other).add(room(st, l, r.uid()));
            }
            return Json.ok("data", Json.obj("follow", follow, "recommend", other));
        });
        s.on("LIVE_FOLLOW_ALL", "/live/follow/all", r -> {
            List<String> followed = st.targetsOf("follow", r.needUser());
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject l : st.list("lives")) if (followed.contains(Json.str(l, "user_id"))) out.add(room(st, l, r.uid()));
            return StubServer.page(r, out, "feeds");
        });
        // Room status of a creator: 1 while one of their rooms is on air, 0 otherwise.
        s.on("GET_LIVE", "/live/get", r -> {
            String creator = r.need("creator_id", "uid");
            int type = "1".equals(r.str("contact_type")) ? 1 : 0;
            for (JsonObject l : st.list("lives")) {
                if (creator.equals(Json.str(l, "user_id")) && type == Json.num(l, "room_type")) {
                    JsonObject room = room(st, l, r.uid());
                    return Json.ok("status", Json.num(l, "status"), "live", room, "room_id", Json.num(l, "room_id"));
                }
            }
            return Json.ok("status", 0);
        });
        s.on("LIVE_ROOM", "/live/room/*/enter", r -> {
            for (JsonObject l : st.list("lives")) {
                if (r.var(0).equals(Json.str(l, "room_id"))) {
                    l.addProperty("visitors_count", Json.num(l, "visitors_count") + 1);
                    // srvIP is the live host in websocket form; the relay itself is at server.wsUrl().
                    return Json.ok("live", room(st, l, r.uid()), "roomID", Json.num(l, "room_id"), "srvIP", "wss://live.host.example",
                            "ws_url", r.server.wsUrl(), "online", r.server.relay.size(r.var(0)));
                }
            }
            throw new StubServer.ApiError(-1404, "直播间不存在");
        });
        s.on("USER_INFO", "/user/*/info", r -> {
            String uid = r.str("query_source_id", "user_id") != null ? r.str("query_source_id", "user_id") : r.var(0);
            return Json.ok("user", user(st, uid, r.uid()), "gallery", new ArrayList<>(), "cover_video", null);
        });
        s.on("LIVE_USER_INFO", "/live/user/info", r -> Json.ok("user", user(st, r.need("query_source_id", "user_id", "uid"), r.uid())));
        s.on("USER_FOLLOW_NEW", "/user/follow", r -> follow(st, r, r.need("f_uid", "uid"), true));
        s.on("USER_UNFOLLOW_NEW", "/user/unfollow", r -> follow(st, r, r.need("unf_uid", "uid"), false));
        s.on("RECOMMEND_ANCHOR_LIST", "/live/list/recommend", r -> feeds(st, r, 0, true));
        s.on("LIVE_SPEC_GIFT", "/live/gift/special", r -> Json.ok("gift_list", st.list("gifts")));
        s.on("GET_BALANCE", "/user/balance", r -> {
            JsonObject u = st.get("users", r.needUser());
            return Json.ok("balance", Json.num(u, "coin"), "coin", Json.num(u, "coin"), "data", Json.obj("balance", Json.num(u, "coin")));
        });
    }

    private static JsonObject feeds(Store st, StubServer.Req r, int roomType, boolean hot) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : st.list("lives")) {
            if (roomType == Json.num(l, "room_type") && Json.num(l, "status") == 1) out.add(room(st, l, r.uid()));
        }
        if (hot) out.sort((a, b) -> Json.num(b, "visitors_count") - Json.num(a, "visitors_count"));
        JsonObject page = StubServer.page(r, out, "feeds");
        page.add("banners", Json.of(r.page() == 1 ? MiscApi.banners(st, "live").get("data") : new com.google.gson.JsonArray()));
        return page;
    }

    static JsonObject room(Store st, JsonObject l, String viewer) {
        JsonObject o = Json.copy(l);
        o.add("author", user(st, Json.str(l, "user_id"), viewer));
        o.remove("user_id");
        return o;
    }

    /** A user as the live part's User reads it (platform id, origin and origin_id). */
    static JsonObject user(Store st, String uid, String viewer) {
        JsonObject u = st.get("users", uid);
        long id = Long.parseLong(uid);
        return Json.obj("id", id, "origin", 1, "origin_id", id, "name", Json.str(u, "login"), "headurl", "https://static.host.example/avatar/" + uid + "/" + Json.str(u, "icon"),
                "intro", Json.str(u, "signature"), "gender", Json.str(u, "gender"), "age", Json.num(u, "age"), "level", Json.num(u, "level"),
                "is_follow", st.has("follow", uid, viewer), "is_block", st.has("black", uid, viewer),
                "follow_count", st.targetsOf("follow", uid).size(), "followed_count", st.set("follow", uid).size());
    }

    private static JsonObject follow(Store st, StubServer.Req r, String other, boolean on) {
        String me = r.needUser();
        st.get("users", other);
        if (me.equals(other)) throw new StubServer.ApiError(-1, "不能关注自己");
        if (on) st.set("follow", other).add(me);
        else st.set("follow", other).remove(me);
        return Json.ok("is_follow", on, "fans_count", st.set("follow", other).size());
    }
}
