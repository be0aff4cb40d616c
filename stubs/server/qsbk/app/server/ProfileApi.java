// Part of the back-end stand-in (see StubServer): the user home's profile tab, computed from the data.
package qsbk.app.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class ProfileApi {
    private ProfileApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.on("USER_MEDALS", "/user/*/medals", r -> Json.ok("medals", of(st, "medals", r.var(0))));
        s.on("PERSONAL_PROFILE_STATISTICS", "/user/*/profile/statistics", r -> {
            String uid = r.var(0);
            int up = 0, original = 0, hot = 0, magic = 0;
            for (JsonObject a : st.list("articles")) {
                if (!uid.equals(Json.str(a, "user_id"))) continue;
                original++;
                if (Json.num(a, "up") + st.set("up", Json.str(a, "id")).size() >= 100) up++;
            }
            for (JsonObject c : st.list("comments")) {
                if (!uid.equals(Json.str(c, "user_id"))) continue;
                if (ArticleApi.likeCount(st, c) >= 10) hot++;
                if (ArticleApi.isTrue(c, "magic")) magic++;
            }
            return Json.ok("up_article_num", up, "original_article_num", original, "hot_comment_num", hot,
                    "magic_comment_num", magic, "medal_num", of(st, "medals", uid).size());
        });
        // Live side of a user: their fans, level, "happy" (coins of the gifts they sent) and "total" (coins of the gifts they received).
        s.on("PERSONAL_LIVE", "/user/*/live", r -> {
            String uid = r.var(0);
            List<JsonObject> fans = new ArrayList<>();
            for (String f : st.set("follow", uid)) fans.add(UserApi.brief(st, f));
            int happy = 0, total = 0;
            for (JsonObject g : st.list("gift_sends")) {
                if (uid.equals(Json.str(g, "from"))) happy += Json.num(g, "coin");
                if (uid.equals(Json.str(g, "to"))) total += Json.num(g, "coin");
            }
            return Json.ok("fans", fans, "total", total, "level", Json.num(st.get("users", uid), "level"), "happy", happy, "family", null);
        });
        s.on("PERSONAL_QIUSHI_TOPICS", "/user/*/topics", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (String id : st.targetsOf("topic_sub", r.var(0))) out.add(st.get("topics", id));
            return Json.ok("topics", out, "total", out.size());
        });
        s.on("PERSONAL_GROUPS", "/user/*/groups", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : st.list("groups")) if (g.has("members") && g.getAsJsonArray("members").contains(Json.of(r.var(0)))) out.add(g);
            return Json.ok("groups", out, "total", out.size());
        });
        // Circle topics the user has posted in.
        s.on("PERSONAL_CIRCLE_TOPICS", "/user/*/circle/topics", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : of(st, "circle_articles", r.var(0))) {
                JsonObject t = st.find("circle_topics", Json.str(a, "topic_id"));
                if (t != null && !out.contains(t)) out.add(t);
            }
            return Json.ok("topics", out, "total", out.size());
        });
        // The user's latest circle post, how many they posted today, and their circle level and score.
        s.on("PERSONAL_DYNAMIC", "/user/*/dynamic", r -> {
            List<JsonObject> posts = of(st, "circle_articles", r.var(0));
            long dayStart = java.time.LocalDate.now(java.time.ZoneId.of("Asia/Shanghai")).atStartOfDay(java.time.ZoneId.of("Asia/Shanghai")).toEpochSecond();
            int today = 0, score = 0;
            for (JsonObject a : posts) {
                if (Json.num(a, "created_at") >= dayStart) today++;
                score += 2 + Json.num(a, "likes");
            }
            return Json.ok("article", posts.isEmpty() ? null : CircleApi.render(st, posts.get(0), r.uid()),
                    "today", today, "level", 1 + score / 50, "score", score);
        });
    }

    private static List<JsonObject> of(Store st, String coll, String uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : st.list(coll)) if (uid.equals(Json.str(o, "user_id"))) out.add(o);
        return out;
    }
}
