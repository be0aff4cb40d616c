// Part of the back-end stand-in (see StubServer): circle posts, their comments and likes, topics.
package qsbk.app.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class CircleApi {
    private CircleApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        // Kinds: follow (posts of users the caller follows), video, audio, or any other for all.
        // Circle feeds: follow (posts of the users the caller follows), nearby (everyone's, newest
        // first), video, topic (posts in a topic), a user's posts, and voice posts.
        s.on("CIRCLE_FOLLOW_LIST", "/circle/article/follow", r -> StubServer.page(r, articles(st, r, "follow", null), "data"));
        s.on("CIRCLE_NEARBY_LIST", "/circle/article/nearby", r -> StubServer.page(r, articles(st, r, "all", null), "data"));
        s.on("CIRCLE_VIDEO_LIST", "/circle/article/video", r -> StubServer.page(r, articles(st, r, "video", null), "data"));
        s.on("CIRCLE_VIDEO_IMMERSION", "/circle/article/video", r -> StubServer.page(r, articles(st, r, "video", null), "data"));
        s.on("CIRCLE_TOPIC_ARTICLE_FEED", "/circle/topic/articles", r -> StubServer.page(r, articles(st, r, "topic", null), "data"));
        s.on("CIRCLE_USER_ARTICLES", "/circle/user/*/articles", r -> StubServer.page(r, articles(st, r, "all", r.var(0)), "data"));
        s.on("CIRCLE_VOICE_SHUDONG_LIST", "/circle/audio/list", r -> StubServer.page(r, articles(st, r, "audio", null), "data"));
        s.on("CIRCLE_MY_AUIDO_HOLE", "/circle/audio/mine", r -> StubServer.page(r, articles(st, r, "audio", r.needUser()), "data"));
        s.on("CIRCLE_PUBLISH", "/circle/article/publish", r -> {
            String uid = UserApi.needPhone(st, r, 30014);
            String content = r.str("content");
            if ((content == null || content.trim().isEmpty()) && r.str("audio", "pic_urls") == null) throw new StubServer.ApiError(10002, "内容不能为空");
            JsonObject a = Json.obj("user_id", uid, "content", content == null ? "" : content.trim(), "type", r.str("audio") != null ? "audio" : "text",
                    "topic_id", r.str("topic_id"), "likes", 0, "share_count", 0);
            JsonElement pics = r.body != null && r.body.has("pic_urls") ? r.body.get("pic_urls") : r.str("pic_urls") == null ? null : JsonParser.parseString(r.str("pic_urls"));
            if (pics != null && pics.isJsonArray()) {
                com.google.gson.JsonArray stored = new com.google.gson.JsonArray();
                for (JsonElement p : pics.getAsJsonArray()) {
                    // A picture is a web address or one the poster uploaded, named by its upload key.
                    String key = p.isJsonObject() ? Json.str(p.getAsJsonObject(), "url") : p.getAsString();
                    if (!key.startsWith("http") && !uploaded(st, uid, key)) throw new StubServer.ApiError(10004, "图片不存在");
                    stored.add(Json.obj("url", key, "w", 0, "h", 0));
                }
                a.add("pic_urls", stored);
            }
            JsonElement audio = r.body != null && r.body.has("audio") ? r.body.get("audio") : r.str("audio") == null ? null : JsonParser.parseString(r.str("audio"));
            if (audio != null && audio.isJsonObject() && audio.getAsJsonObject().has("url")) {
                // A voice post's clip is one the poster uploaded.
                String key = Json.str(audio.getAsJsonObject(), "url");
                if (!uploaded(st, uid, key)) throw new StubServer.ApiError(10004, "语音不存在");
                a.add("audio", audio);
            }
            st.add("circle_articles", a);
            JsonObject out = render(st, a, uid);
            out.addProperty("err", 0);
            out.addProperty("is_me", true);
            out.addProperty("score", 2);
            return out;
        });
        s.on("CIRCLE_ARTICLE_INFO", "/circle/article/*/comments", r -> {
            JsonObject a = st.get("circle_articles", r.var(0));
            String viewer = r.uid();
            List<JsonObject> all = new ArrayList<>(), hot = new ArrayList<>();
            for (JsonObject c : comments(st, r.var(0), null)) {
                JsonObject rc = renderComment(st, c, viewer);
                all.add(rc);
                if (Json.num(rc, "like_count") >= 5) hot.add(rc);
            }
            JsonObject out = StubServer.page(r, all, "comments");
            out.add("hot_comments", Json.of(r.page() == 1 ? hot : Collections.emptyList()));
            out.add("article", render(st, a, viewer));
            JsonObject reply = r.str("reply_cid") == null ? null : st.find("circle_comments", r.str("reply_cid"));
            if (reply != null) out.add("reply_comment", renderComment(st, reply, viewer));
            return out;
        });
        s.on("CIRCLE_OWNER_COMMENT", "/circle/article/*/comments/owner", r -> {
            JsonObject a = st.get("circle_articles", r.var(0));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : comments(st, r.var(0), null)) {
                if (Json.str(a, "user_id").equals(Json.str(c, "user_id"))) out.add(renderComment(st, c, r.uid()));
            }
            return StubServer.page(r, out, "data");
        });
        s.on("CIRCLE_ARTICLE_COMMENT_DETIAL", "/circle/article/*/comment/*/replies", r -> {
            JsonObject main = st.get("circle_comments", r.var(1));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : comments(st, r.var(0), r.var(1))) out.add(renderComment(st, c, r.uid()));
            JsonObject page = StubServer.page(r, ArticleApi.order(out, r.str("order")), "items");
            page.add("comment", renderComment(st, main, r.uid()));
            JsonObject top = r.str("reply_cid") == null ? null : st.find("circle_comments", r.str("reply_cid"));
            if (top != null) page.add("reply_comment", renderComment(st, top, r.uid()));
            return page;
        });
        s.on("CIRCLE_ADD_COMMENT", "/circle/article/*/comment/create", r -> {
            String uid = UserApi.needPhone(st, r, 40006);
            st.get("circle_articles", r.var(0));
            String content = r.str("content");
            if ((content == null || content.trim().isEmpty()) && r.str("pic_url", "audio") == null) throw new StubServer.ApiError(10002, "评论内容不能为空");
            if (content != null && content.length() > 500) throw new StubServer.ApiError(10003, "评论内容不能超过500个字哦");
            JsonObject c = Json.obj("article_id", r.var(0), "user_id", uid, "content", content == null ? "" : content.trim(), "likes", 0);
            String parent = r.str("comment_id");
            if (parent != null) {
                JsonObject p = st.get("circle_comments", parent);
                c.addProperty("parent_id", Json.str(p, "parent_id") != null ? Json.str(p, "parent_id") : parent);
                c.addProperty("reply_id", parent);
            }
            if (r.str("pic_url") != null) c.addProperty("pic_url", r.str("pic_url"));
            st.add("circle_comments", c);
            JsonObject out = Json.ok("comment_id", Json.str(c, "id"), "comment", renderComment(st, c, uid), "score", 1);
            // The first comment on a post earns the comment mission's reward.
            if (st.set("commented", uid).add(r.var(0))) out.add("qiushi_mission", MiscApi.mission(st, "comment", uid));
            return out;
        });
        // Only its author deletes a post; it leaves every list.
        s.on("CIRCLE_ARTICLE_DELETE", "/circle/article/*/delete", r -> {
            String uid = r.needUser();
            JsonObject a = st.get("circle_articles", r.var(0));
            if (!uid.equals(Json.str(a, "user_id"))) throw new StubServer.ApiError(10011, "只能删除自己的动态");
            st.list("circle_articles").remove(a);
            return Json.ok();
        });
        // The comment's author, the post's author or an admin deletes a comment with its replies.
        s.on("CIRCLE_DELETE_COMMENT", "/circle/article/*/comment/*/delete", r -> {
            String uid = r.needUser();
            JsonObject a = st.get("circle_articles", r.var(0)), c = st.get("circle_comments", r.var(1));
            if (!uid.equals(Json.str(c, "user_id")) && !uid.equals(Json.str(a, "user_id"))) UserApi.needAdmin(st, r);
            st.list("circle_comments").removeIf(o -> r.var(1).equals(Json.str(o, "id")) || r.var(1).equals(Json.str(o, "parent_id")));
            return Json.ok();
        });
        // The cloud storage's form upload: "token" is an upload token the token routes gave out (session token : sign : policy),
        // "file" the file. A clip put in the video bucket becomes a video, which the storage's callback answers with.
        s.on(null, "/upload", r -> {
            String[] token = String.valueOf(part(r.text, "token")).split(":");
            String uid = st.userOfToken(token[0]);
            if (uid == null) throw new StubServer.ApiError(401, "bad token");
            // The file's bytes, one char each.
            String file = part(new String(r.raw, java.nio.charset.StandardCharsets.ISO_8859_1), "file");
            if (file == null || file.isEmpty()) throw new StubServer.ApiError(400, "no file");
            String key = part(r.text, "key") != null ? part(r.text, "key") : uid + "/" + java.util.UUID.randomUUID();
            st.add("uploads", Json.obj("key", key, "user_id", uid, "size", file.length(), "data", file));
            if (token.length < 3 || !new String(java.util.Base64.getUrlDecoder().decode(token[2]), java.nio.charset.StandardCharsets.UTF_8).contains("\"scope\":\"video\"")) {
                return Json.obj("key", key, "hash", Integer.toHexString(file.hashCode()));
            }
            JsonObject v = st.add("videos", Json.obj("user_id", uid, "key", key, "content", part(r.text, "x:content"), "song_id", part(r.text, "x:song_id")));
            return Json.obj("id", Long.parseLong(Json.str(v, "id")), "share", Json.obj("caption", Json.str(v, "content"), "url", "https://m.host.example/video/" + Json.str(v, "id")),
                    "thumbnail_url", "https://static.host.example/video/" + key + ".jpg");
        });
        // Speech to text of an uploaded voice clip; with no speech engine here nothing is recognized.
        s.on("CIRCLE_AUDIO_TO_TEXT", "/circle/audio/text", r -> {
            String uid = r.needUser(), key = r.need("voice_data");
            if (!uploaded(st, uid, key)) throw new StubServer.ApiError(10004, "语音不存在");
            return Json.ok("data", Json.obj("text", ""));
        });
        s.on("CIRCLE_COMMENT_LIKE", "/circle/comment/*/like", r -> {
            String uid = r.needUser();
            JsonObject c = st.get("circle_comments", r.var(0));
            boolean liked = st.toggle("cclike", r.var(0), uid);
            return Json.ok("liked", liked, "like_count", Json.num(c, "likes") + st.set("cclike", r.var(0)).size());
        });
        s.on("CIRCLE_ARTICLE_LIKE", "/circle/article/*/like", r -> like(st, r, true));
        s.on("CIRCLE_ARTICLE_UNLIKE", "/circle/article/*/unlike", r -> like(st, r, false));
        s.on("CIRCLE_COMMENT_REPORT", "/circle/comment/*/report", r -> {
            String uid = r.needUser();
            st.get("circle_comments", r.var(0));
            if (!st.set("report", r.var(0)).add(uid)) throw new StubServer.ApiError(10012, "已经举报过了");
            return Json.ok();
        });
        // The weekly episodes, newest first.
        s.on("CIRCLE_TOPIC_ALL_COLLECTIONS", "/circle/topic/collections", r -> {
            List<JsonObject> out = new ArrayList<>(st.list("circle_topic_episodes"));
            Collections.reverse(out);
            return StubServer.page(r, out, "data");
        });
        s.on("CIRCLE_TOPIC_CATEGORY_ALL", "/circle/topic/category/all", r -> Json.ok("categories", st.list("circle_topic_categories")));
        s.on("CIRCLE_TOPIC_CATEGORY_LIST", "/circle/topic/category/*", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : st.list("circle_topics")) {
                if ("0".equals(r.var(0)) || r.var(0).equals(Json.str(t, "category_id"))) out.add(topic(st, t));
            }
            return StubServer.page(r, out, "data");
        });
        // Topics of one weekly episode, under its title.
        s.on("CIRCLE_TOPIC_EPISODE", "/circle/topic/collection/*", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : st.list("circle_topics")) if (r.var(0).equals(Json.str(t, "episode_id"))) out.add(topic(st, t));
            return Json.ok("title", Json.str(st.get("circle_topic_episodes", r.var(0)), "title"), "data", out, "has_more", false);
        });
        // Topics ranked by their posts: type=week counts the last 7 days only.
        s.on("CIRCLE_TOPIC_RANK", "/circle/topic/rank", r -> {
            long since = "week".equals(r.str("type")) ? System.currentTimeMillis() / 1000 - 7 * 86400 : 0;
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : st.list("circle_topics")) {
                JsonObject o = topic(st, t);
                int n = 0;
                for (JsonObject a : st.list("circle_articles")) if (Json.str(t, "id").equals(Json.str(a, "topic_id")) && Json.num(a, "created_at") >= since) n++;
                o.addProperty("rank_count", n);
                out.add(o);
            }
            out.sort((a, b) -> Json.num(b, "rank_count") - Json.num(a, "rank_count"));
            return StubServer.page(r, out, "data");
        });
        s.on("CIRCLE_TOPIC_ARTICLES", "/circle/topic/*/articles", r -> {
            JsonObject t = topic(st, st.get("circle_topics", r.var(0)));
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject a : st.list("circle_articles")) if (r.var(0).equals(Json.str(a, "topic_id"))) posts.add(render(st, a, r.uid()));
            JsonObject page = StubServer.page(r, posts, "data");
            page.add("topic", t);
            return page;
        });
    }

    private static boolean uploaded(Store st, String uid, String key) {
        for (JsonObject u : st.list("uploads")) if (Json.str(u, "key").equals(key) && uid.equals(Json.str(u, "user_id"))) return true;
        return false;
    }

    /** The value of one field of a multipart form body, or null. */
    private static String part(String body, String name) {
        if (body == null) return null;
        int at = body.indexOf("name=\"" + name + "\"");
        if (at < 0) return null;
        int start = body.indexOf("\r\n\r\n", at);
        int end = start < 0 ? -1 : body.indexOf("\r\n--", start + 4);
        return end < 0 ? null : body.substring(start + 4, end);
    }

    private static JsonObject like(Store st, StubServer.Req r, boolean on) {
        String uid = r.needUser();
        JsonObject a = st.get("circle_articles", r.var(0));
        if (on) st.set("clike_a", r.var(0)).add(uid);
        else st.set("clike_a", r.var(0)).remove(uid);
        return Json.ok("liked", on, "like_count", Json.num(a, "likes") + st.set("clike_a", r.var(0)).size());
    }

    private static List<JsonObject> articles(Store st, StubServer.Req r, String kind, String author) {
        String viewer = r.uid();
        List<String> followed = viewer == null ? Collections.emptyList() : st.targetsOf("follow", viewer);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : st.list("circle_articles")) {
            if (author != null && !author.equals(Json.str(a, "user_id"))) continue;
            if ("follow".equals(kind) && !followed.contains(Json.str(a, "user_id"))) continue;
            if ("topic".equals(kind) && Json.str(a, "topic_id") == null) continue;
            if (("video".equals(kind) || "audio".equals(kind)) && !kind.equals(Json.str(a, "type"))) continue;
            out.add(render(st, a, viewer));
        }
        return out;
    }

    private static List<JsonObject> comments(Store st, String articleId, String parent) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : st.list("circle_comments")) {
            if (!articleId.equals(Json.str(c, "article_id"))) continue;
            if (parent == null ? Json.str(c, "parent_id") == null : parent.equals(Json.str(c, "parent_id"))) out.add(c);
        }
        return out;
    }

    static JsonObject topic(Store st, JsonObject t) {
        JsonObject o = Json.copy(t);
        int n = 0;
        for (JsonObject a : st.list("circle_articles")) if (Json.str(t, "id").equals(Json.str(a, "topic_id"))) n++;
        o.addProperty("article_count", n);
        return o;
    }

    static JsonObject render(Store st, JsonObject a, String viewer) {
        String id = Json.str(a, "id");
        JsonObject o = Json.copy(a);
        o.remove("likes");
        o.add("user", UserApi.brief(st, Json.str(a, "user_id")));
        o.addProperty("like_count", Json.num(a, "likes") + st.set("clike_a", id).size());
        o.addProperty("liked", st.has("clike_a", id, viewer));
        o.addProperty("comment_count", comments(st, id, null).size());
        o.addProperty("is_me", viewer != null && viewer.equals(Json.str(a, "user_id")));
        if (!o.has("pic_urls")) o.add("pic_urls", Json.of(Collections.emptyList()));
        if (Json.str(a, "topic_id") != null) o.add("topic", st.find("circle_topics", Json.str(a, "topic_id")));
        o.addProperty("status", 0);
        return o;
    }

    static JsonObject renderComment(Store st, JsonObject c, String viewer) {
        String id = Json.str(c, "id");
        JsonObject o = Json.copy(c);
        o.remove("likes");
        o.add("user", UserApi.brief(st, Json.str(c, "user_id")));
        o.addProperty("like_count", Json.num(c, "likes") + st.set("cclike", id).size());
        o.addProperty("liked", st.has("cclike", id, viewer));
        o.addProperty("status", ArticleApi.isTrue(c, "deleted") ? 0 : 1);
        o.addProperty("is_me", viewer != null && viewer.equals(Json.str(c, "user_id")));
        if (Json.str(c, "reply_id") != null) {
            JsonObject to = st.find("circle_comments", Json.str(c, "reply_id"));
            if (to != null) o.add("reply", Json.obj("id", Json.str(to, "id"), "content", Json.str(to, "content"), "user", UserApi.brief(st, Json.str(to, "user_id"))));
        }
        if (Json.str(c, "parent_id") == null) {
            List<JsonObject> subs = new ArrayList<>();
            for (JsonObject sc : st.list("circle_comments")) if (id.equals(Json.str(sc, "parent_id"))) subs.add(sc);
            List<JsonObject> first = new ArrayList<>();
            for (int i = subs.size() - 1; i >= 0 && first.size() < 2; i--) first.add(renderComment(st, subs.get(i), viewer));
            o.addProperty("sub_comments_count", subs.size());
            o.add("sub_comments", Json.of(first));
        }
        return o;
    }
}
