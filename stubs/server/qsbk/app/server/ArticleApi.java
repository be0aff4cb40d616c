// Part of the back-end stand-in (see StubServer): article feeds, detail, votes, comments, collects.
package qsbk.app.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class ArticleApi {
    private ArticleApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        // Feeds by kind: video/image/text keep that format, follow the followed users' posts, day
        // sorts by up votes, history oldest first; any other kind lists every article, newest first.
        s.on("VIDEO", "/article/list/video", r -> feed(st, r, "video"));
        s.on("ARTICLE_LIST", "/article/list/*", r -> feed(st, r, r.var(0)));
        s.on("ARTICLE_DETAIL", "/article/*", r -> {
            JsonObject a = render(st, st.get("articles", r.var(0)), r.uid());
            return Json.ok("article", a);
        });
        s.on("ONES_ARTICLES", "/user/*/articles", r -> {
            List<JsonObject> out = new ArrayList<>();
            String viewer = r.uid();
            for (JsonObject a : st.list("articles")) {
                boolean mine = r.var(0).equals(viewer);
                if (r.var(0).equals(Json.str(a, "user_id")) && (mine || !isTrue(a, "anonymous"))) out.add(render(st, a, viewer));
            }
            return StubServer.page(r, out, "items");
        });
        // A user's highlights: type 1 (chosen) their posts with 100 up votes or more, else all originals.
        s.on("USER_HIGHLIGHT_ARTICLES", "/user/*/articles/highlight", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : st.list("articles")) {
                if (!r.var(0).equals(Json.str(a, "user_id")) || isTrue(a, "anonymous")) continue;
                JsonObject o = render(st, a, r.uid());
                if (r.num("type", 0) != 1 || Json.num(o.getAsJsonObject("votes"), "up") >= 100) out.add(o);
            }
            return StubServer.page(r, out, "items");
        });
        s.on("VIDEO_IMMERSION_USER", "/user/*/videos", r -> userVideos(st, r));
        s.on("VIDEO_IMMERSION_MY", "/user/*/videos/mine", r -> userVideos(st, r));
        s.on("QIUSHI_CIRCLE_VIDEO_RECOMMEND", "/article/video/recommend", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : st.list("circle_articles")) if ("video".equals(Json.str(a, "type"))) out.add(CircleApi.render(st, a, r.uid()));
            return StubServer.page(r, out, "data");
        });
        // The caller's comments with at least 10 likes, each with its article under "article".
        s.on("QIUSHI_HOT_COMMENT", "/user/*/comments/hot", r -> userComments(st, r, false));
        s.on("QIUSHI_MAGIC_COMMENT", "/user/*/comments/magic", r -> userComments(st, r, true));
        s.on("REFRESH_HISTORY_URL", "/user/history/refresh", r -> {
            String uid = r.needUser();
            List<JsonObject> out = new ArrayList<>();
            for (String id : st.set("seen", uid)) {
                JsonObject a = st.find("articles", id);
                if (a != null) out.add(0, render(st, a, uid));
            }
            return StubServer.page(r, out, "items");
        });
        s.on("QIUSHI_TOPIC_LIST", "/topic/list", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : st.list("topics")) out.add(topic(st, t, r.uid()));
            return StubServer.page(r, out, "data");
        });
        s.on("QIUSHI_TOPIC_INFO", "/topic/*", r -> Json.ok("topic", topic(st, st.get("topics", r.var(0)), r.uid())));
        s.on("READ_ARTICLES", "/article/read", r -> read(st, r, "articles"));
        s.on("READ_CIRCLE_ARTICLES", "/circle/article/read", r -> read(st, r, "circle_articles"));
        s.on("ARTICLE_REPORT", "/article/*/report", r -> report(st, r, "articles"));
        s.on("CIRCLE_ARTICLE_REPORT", "/circle/article/*/report", r -> report(st, r, "circle_articles"));
        s.on("QIUSHI_TOPIC_DEFAULT", "/topic/*/articles", r -> topicArticles(st, r, false));
        s.on("QIUSHI_TOPIC_NEW", "/topic/*/articles/new", r -> topicArticles(st, r, true));
        s.on("ARTICLE_CREATE", "/article/create", r -> {
            String uid = r.needUser();
            String content = r.need("content").trim();
            if (content.length() < 2) throw new StubServer.ApiError(10001, "内容太短");
            JsonObject a = Json.obj("user_id", uid, "content", content, "format", r.str("format") == null ? "word" : r.str("format"),
                    "anonymous", "true".equals(r.str("anonymous")) || "1".equals(r.str("anonymous")),
                    "topic_id", r.str("topic_id"), "up", 0, "down", 0, "share_count", 0);
            st.add("articles", a);
            JsonObject out = render(st, a, uid);
            return Json.ok("article", out, "data", out, "id", Json.str(a, "id"));
        });
        s.on("ANONYMOUS_CREATE", "/article/*/anonymous", r -> {
            JsonObject a = own(st, r);
            a.addProperty("anonymous", true);
            return Json.ok();
        });
        s.on("DELETE_CREATE", "/article/*/delete", r -> {
            own(st, r);
            st.remove("articles", r.var(0));
            return Json.ok();
        });
        // type up or dn sets the caller's vote on article_id; a type starting with "_" takes it back.
        s.on("VOTE", "/article/vote", r -> {
            String uid = r.needUser(), id = r.need("article_id");
            JsonObject a = st.get("articles", id);
            String type = r.need("type");
            st.set("up", id).remove(uid);
            st.set("dn", id).remove(uid);
            if (!type.startsWith("_")) st.set(type.startsWith("d") ? "dn" : "up", id).add(uid);
            JsonObject out = render(st, a, uid);
            return Json.ok("votes", out.get("votes"), "vote", out.get("vote"));
        });
        s.on("ARTICLE_UNLIKE", "/article/*/unlike", r -> {
            String uid = r.needUser();
            st.set("unlike", r.var(0)).add(uid);
            if (r.str("toid") != null) st.set("unlike_" + r.str("type"), r.str("toid")).add(uid);
            return Json.ok();
        });
        s.on("ARTICLE_SHARE", "/article/share", r -> share(st, "articles", r));
        s.on("CIRCLE_ARTICLE_SHARE", "/circle/article/share", r -> share(st, "circle_articles", r));
        s.on("SHARE_URL", "/article/*/share", r -> Json.ok("url", "https://static.host.example/share/article/" + Json.str(st.get("articles", r.var(0)), "id")));
        s.on("ADMIN_FORBID_QIUSHI_COMMENT", "/admin/comment/*/forbid", r -> {
            UserApi.needAdmin(st, r);
            st.get("comments", r.var(0)).addProperty("deleted", true);
            return Json.ok();
        });
        s.on("ADMIN_FORBID_CIRCLE_COMMENT", "/admin/circle/comment/*/forbid", r -> {
            UserApi.needAdmin(st, r);
            st.get("circle_comments", r.var(0)).addProperty("deleted", true);
            return Json.ok();
        });
        s.on("MY_COLLECTIONS", "/user/collections", r -> {
            String uid = r.needUser();
            List<JsonObject> out = new ArrayList<>();
            for (String id : st.targetsOf("fav", uid)) if (st.find("articles", id) != null) out.add(render(st, st.find("articles", id), uid));
            return StubServer.page(r, out, "items");
        });
        s.on("COLLECT", "/article/*/collect", r -> collect(st, r, true));
        s.on("DELETE_COLLECT", "/article/*/collect/delete", r -> collect(st, r, false));

        s.on("ARTICLE_COMMENTS", "/article/*/comments", r -> comments(st, r, "all"));
        s.on("ARTICLE_OWNER_COMMENTS", "/article/*/comments/owner", r -> comments(st, r, "owner"));
        s.on("ARTICLE_FRIEND_COMMENTS", "/article/*/comments/friend", r -> comments(st, r, "friend"));
        s.on("COMMENT_CREATE", "/article/*/comment/create", r -> {
            String uid = r.needUser();
            JsonObject a = st.get("articles", r.var(0));
            if (Json.str(a, "allow_comment") != null && !isTrue(a, "allow_comment")) throw new StubServer.ApiError(10010, "该糗事已关闭评论");
            String content = r.str("content");
            if ((content == null || content.trim().isEmpty()) && r.str("attachments") == null) throw new StubServer.ApiError(10002, "评论内容不能为空");
            JsonObject c = Json.obj("article_id", r.var(0), "user_id", uid, "content", content == null ? "" : content.trim(), "likes", 0);
            String refer = r.str("refer_id");
            if (refer != null) {
                JsonObject target = st.get("comments", refer);
                c.addProperty("parent_id", Json.str(target, "parent_id") != null ? Json.str(target, "parent_id") : refer);
                c.addProperty("refer_id", refer);
            }
            // An attached picture (its upload key) is shown from the static host.
            com.google.gson.JsonArray atts = r.body != null && r.body.has("attachments") && r.body.get("attachments").isJsonArray() ? r.body.getAsJsonArray("attachments") : null;
            if (atts != null && atts.size() > 0 && atts.get(0).isJsonObject()) {
                String key = Json.str(atts.get(0).getAsJsonObject(), "key");
                c.add("image", Json.obj("url", "https://static.host.example/comment/" + key + (key.contains(".") ? "" : ".jpg"), "width", 300, "height", 300));
            }
            st.add("comments", c);
            JsonObject out = renderComment(st, c, uid);
            out.addProperty("err", 0);
            out.addProperty("err_msg", "");
            out.add("comment", renderComment(st, c, uid));
            return out;
        });
        s.on("COMMENT_DETAIL", "/article/*/comment/*/replies", r -> {
            st.get("articles", r.var(0));
            JsonObject main = st.get("comments", r.var(1));
            String viewer = r.uid();
            List<JsonObject> replies = new ArrayList<>();
            for (JsonObject c : st.list("comments")) if (r.var(1).equals(Json.str(c, "parent_id"))) replies.add(renderComment(st, c, viewer));
            JsonObject out = StubServer.page(r, order(replies, r.str("order")), "items");
            out.add("comment", renderComment(st, main, viewer));
            return out;
        });
        s.on("LIKE_COMMENT", "/article/*/comment/like", r -> {
            String uid = r.needUser();
            JsonObject c = st.get("comments", r.need("comment_id", "id"));
            boolean liked = st.toggle("clike", Json.str(c, "id"), uid);
            return Json.ok("liked", liked, "like_count", likeCount(st, c));
        });
        // An appeal against a post's removal: at least 15 characters, once per user and post.
        s.on("USER_APPEAL", "/user/appeal", r -> {
            String uid = r.needUser(), content = r.need("content").trim(), id = r.need("article_id");
            st.get("articles", id);
            if (content.length() < 15) throw new StubServer.ApiError(10014, "申诉内容至少15个字");
            if (!st.set("appeal", id).add(uid)) throw new StubServer.ApiError(10013, "已经申诉过了");
            st.add("appeals", Json.obj("user_id", uid, "article_id", id, "content", content));
            return Json.ok();
        });
        s.on("DELETE_MY_COMMENT", "/comment/delete/mine", r -> deleteComment(st, r, false));
        s.on("DELETE_OTHER_COMMENT", "/comment/delete/other", r -> deleteComment(st, r, true));
    }

    /** Own comments may be deleted by their author; others' only by the article's author or an admin. */
    private static JsonObject deleteComment(Store st, StubServer.Req r, boolean others) {
        String uid = r.needUser();
        JsonObject c = st.get("comments", r.need("comment_id"));
        JsonObject a = st.get("articles", Json.str(c, "article_id"));
        boolean allowed = others ? uid.equals(Json.str(a, "user_id")) || "admin".equals(Json.str(st.get("users", uid), "role"))
                : uid.equals(Json.str(c, "user_id"));
        if (!allowed) throw new StubServer.ApiError(10011, "没有权限删除");
        st.list("comments").removeIf(x -> r.need("comment_id").equals(Json.str(x, "id")) || r.need("comment_id").equals(Json.str(x, "parent_id")));
        return Json.ok();
    }

    private static JsonObject topic(Store st, JsonObject t, String viewer) {
        JsonObject o = Json.copy(t);
        int n = 0;
        for (JsonObject a : st.list("articles")) if (Json.str(t, "id").equals(Json.str(a, "topic_id"))) n++;
        o.addProperty("article_count", n);
        o.addProperty("subscribed", st.has("topic_sub", Json.str(t, "id"), viewer));
        return o;
    }

    /** Read marks: "ids" is a comma list or a JSON array of article ids; answers the count read. */
    private static JsonObject read(Store st, StubServer.Req r, String coll) {
        String uid = r.uid() == null ? "0" : r.uid();
        for (String id : r.need("ids").replaceAll("[\\[\\]\" ]", "").split(",")) {
            if (st.find(coll, id) != null) st.set("read_" + coll, uid).add(id);
        }
        return Json.ok("count", st.set("read_" + coll, uid).size());
    }

    private static JsonObject report(Store st, StubServer.Req r, String coll) {
        String uid = r.needUser();
        st.get(coll, r.var(0));
        if (!st.set("report_" + coll, r.var(0)).add(uid)) throw new StubServer.ApiError(10012, "已经举报过了");
        return Json.ok();
    }

    private static JsonObject share(Store st, String coll, StubServer.Req r) {
        JsonObject a = st.get(coll, r.need("article_id"));
        a.addProperty("share_count", Json.num(a, "share_count") + 1);
        return Json.ok("share_count", Json.num(a, "share_count"));
    }

    private static JsonObject userVideos(Store st, StubServer.Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : st.list("articles")) {
            if (r.var(0).equals(Json.str(a, "user_id")) && "video".equals(Json.str(a, "format")) && !isTrue(a, "anonymous")) out.add(render(st, a, r.uid()));
        }
        return StubServer.page(r, out, "items");
    }

    private static JsonObject userComments(Store st, StubServer.Req r, boolean magic) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : st.list("comments")) {
            if (!r.var(0).equals(Json.str(c, "user_id"))) continue;
            if (magic ? !isTrue(c, "magic") : likeCount(st, c) < 10) continue;
            JsonObject rc = renderComment(st, c, r.uid());
            JsonObject a = st.find("articles", Json.str(c, "article_id"));
            if (a != null) rc.add("article", render(st, a, r.uid()));
            out.add(rc);
        }
        return StubServer.page(r, out, "items");
    }

    /**
     * Top-level comments of an article, newest first: all of them (with the liked ones under "hot"
     * on page 1), the poster's own, or those of users the caller follows.
     */
    private static JsonObject comments(Store st, StubServer.Req r, String which) {
        JsonObject a = st.get("articles", r.var(0));
        String viewer = r.uid();
        List<JsonObject> all = new ArrayList<>(), hot = new ArrayList<>();
        for (JsonObject c : st.list("comments")) {
            if (!r.var(0).equals(Json.str(c, "article_id")) || Json.str(c, "parent_id") != null) continue;
            String author = Json.str(c, "user_id");
            if ("owner".equals(which) && !author.equals(Json.str(a, "user_id"))) continue;
            if ("friend".equals(which) && !st.has("follow", author, viewer)) continue;
            JsonObject rc = renderComment(st, c, viewer);
            all.add(rc);
            if (Json.num(rc, "like_count") >= 10) hot.add(rc);
        }
        JsonObject out = StubServer.page(r, all, "items");
        if ("all".equals(which)) out.add("hot", Json.of(r.page() == 1 ? order(hot, "like") : new ArrayList<>()));
        return out;
    }

    /** Replies come stored newest first: "like" sorts by likes, "asc" gives oldest first. */
    static List<JsonObject> order(List<JsonObject> list, String order) {
        if ("like".equals(order)) list.sort((x, y) -> Json.num(y, "like_count") - Json.num(x, "like_count"));
        if ("asc".equals(order)) java.util.Collections.reverse(list);
        return list;
    }

    static boolean isTrue(JsonObject o, String k) {
        String v = Json.str(o, k);
        return "true".equals(v) || "1".equals(v);
    }

    private static JsonObject own(Store st, StubServer.Req r) {
        String uid = r.needUser();
        JsonObject a = st.get("articles", r.var(0));
        if (!uid.equals(Json.str(a, "user_id"))) throw new StubServer.ApiError(10011, "只能操作自己的糗事");
        return a;
    }

    private static JsonObject feed(Store st, StubServer.Req r, String kind) {
        String viewer = r.uid();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : st.list("articles")) {
            String id = Json.str(a, "id");
            if (viewer != null && (st.has("unlike", id, viewer) || st.has("unlike_user", Json.str(a, "user_id"), viewer))) continue;
            String format = Json.str(a, "format");
            if ("immersion".equals(kind) && !"video".equals(format)) continue;
            if (("video".equals(kind) || "image".equals(kind)) && !kind.equals(format)) continue;
            if ("text".equals(kind) && !"word".equals(format)) continue;
            if ("follow".equals(kind) && !st.has("follow", Json.str(a, "user_id"), viewer)) continue;
            if ("ids".equals(kind) && !java.util.Arrays.asList(r.need("ids").split(",")).contains(id)) continue;
            out.add(render(st, a, viewer));
        }
        if ("day".equals(kind)) out.sort((x, y) -> Json.num(y.getAsJsonObject("votes"), "up") - Json.num(x.getAsJsonObject("votes"), "up"));
        if ("history".equals(kind)) java.util.Collections.reverse(out);
        JsonObject page = StubServer.page(r, out, "items");
        if (viewer != null) {
            for (com.google.gson.JsonElement e : page.getAsJsonArray("items")) st.set("seen", viewer).add(Json.str(e.getAsJsonObject(), "id"));
        }
        // The recommended circle topics ride along; the app mixes them into the list (config rcmd_ct).
        List<JsonObject> topics = new ArrayList<>();
        for (JsonObject t : st.list("circle_topics")) if (isTrue(t, "recommended")) topics.add(CircleApi.topic(st, t));
        page.add("topics", Json.of(topics));
        return page;
    }

    private static JsonObject topicArticles(Store st, StubServer.Req r, boolean newest) {
        if (r.token != null && !r.token.isEmpty() && r.uid() == null) throw new StubServer.ApiError(-10000, "登录已失效，请重新登录");
        JsonObject topic = st.get("topics", r.var(0));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : st.list("articles")) if (r.var(0).equals(Json.str(a, "topic_id"))) out.add(render(st, a, r.uid()));
        if (!newest) out.sort((x, y) -> Json.num(y.getAsJsonObject("votes"), "up") - Json.num(x.getAsJsonObject("votes"), "up"));
        JsonObject page = StubServer.page(r, out, "items");
        page.add("data", page.get("items"));
        page.add("topic", topic);
        return page;
    }

    private static JsonObject collect(Store st, StubServer.Req r, boolean on) {
        String uid = r.needUser();
        st.get("articles", r.var(0));
        if (on) st.set("fav", r.var(0)).add(uid);
        else st.set("fav", r.var(0)).remove(uid);
        return Json.ok("collected", on, "count", st.set("fav", r.var(0)).size());
    }

    static JsonObject render(Store st, JsonObject a, String viewer) {
        String id = Json.str(a, "id");
        JsonObject o = Json.copy(a);
        boolean anonymous = isTrue(a, "anonymous");
        JsonObject user = anonymous ? null : UserApi.brief(st, Json.str(a, "user_id"));
        if (user != null) user.addProperty("relationship", UserApi.relation(st, viewer, Json.str(a, "user_id")));
        o.add("user", user);
        o.addProperty("anonymous", anonymous);
        if (anonymous) o.remove("user_id");
        int up = Json.num(a, "up") + st.set("up", id).size(), down = Json.num(a, "down") + st.set("dn", id).size();
        o.remove("up");
        o.remove("down");
        o.add("votes", Json.obj("up", up, "down", down));
        String vote = st.has("up", id, viewer) ? "up" : st.has("dn", id, viewer) ? "dn" : null;
        o.add("vote", Json.of(vote));
        int count = 0;
        JsonObject hot = null;
        for (JsonObject c : st.list("comments")) {
            if (!id.equals(Json.str(c, "article_id"))) continue;
            count++;
            if (Json.str(c, "parent_id") == null && (hot == null || likeCount(st, c) > Json.num(hot, "like_count")) && likeCount(st, c) >= 10) {
                hot = renderComment(st, c, viewer);
            }
        }
        o.addProperty("comments_count", count);
        o.add("hot_comment", hot);
        o.addProperty("collected", st.has("fav", id, viewer));
        if (Json.str(a, "topic_id") != null) o.add("topic", st.find("topics", Json.str(a, "topic_id")));
        o.addProperty("state", "publish");
        return o;
    }

    static int likeCount(Store st, JsonObject c) {
        return Json.num(c, "likes") + st.set("clike", Json.str(c, "id")).size();
    }

    static JsonObject renderComment(Store st, JsonObject c, String viewer) {
        String id = Json.str(c, "id");
        JsonObject o = Json.copy(c);
        o.remove("likes");
        o.add("user", UserApi.brief(st, Json.str(c, "user_id")));
        o.addProperty("like_count", likeCount(st, c));
        o.addProperty("liked", st.has("clike", id, viewer));
        if (Json.str(c, "refer_id") != null && !Json.str(c, "refer_id").equals(Json.str(c, "parent_id"))) {
            JsonObject refer = st.find("comments", Json.str(c, "refer_id"));
            if (refer != null) o.add("refer", Json.obj("id", Json.str(refer, "id"), "content", Json.str(refer, "content"),
                    "user", UserApi.brief(st, Json.str(refer, "user_id"))));
        }
        if (Json.str(c, "parent_id") == null) {
            List<JsonObject> subs = new ArrayList<>();
            for (JsonObject sc : st.list("comments")) {
                if (id.equals(Json.str(sc, "parent_id"))) subs.add(sc);
            }
            List<JsonObject> first = new ArrayList<>();
            for (int i = subs.size() - 1; i >= 0 && first.size() < 2; i--) first.add(renderComment(st, subs.get(i), viewer));
            o.addProperty("sub_comments_count", subs.size());
            o.add("sub_comments", Json.of(first));
        }
        return o;
    }
}
