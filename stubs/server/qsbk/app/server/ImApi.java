// Part of the back-end stand-in (see StubServer): the IM host lookup and the IM relay, a plain TCP
// server on its own loopback port speaking one JSON object a line. A client first sends
// {"type":"auth","uid","token"}; each later line is a chat message that goes to the sockets of its
// "to" user, or, for "to" = "group:ID", to the other members of that group. Also the IM screens'
// lookups: nearby and random users, group search and creation, grabbing a red packet, and the
// like/comment notices computed from the likes and comments the store holds.
package qsbk.app.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class ImApi {
    private static final String GROUP_PREFIX = "group:";

    private final Store mStore;
    private final ServerSocket mServer;
    private final Map<String, List<OutputStream>> mClients = new ConcurrentHashMap<>();
    /** Lines to a user not connected, sent when that user connects, as a line can come before the relay has read a new client's auth. */
    private final Map<String, List<byte[]>> mMissed = new java.util.HashMap<>();

    private ImApi(Store store) throws IOException {
        mStore = store;
        mServer = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "stub-im-relay");
        t.setDaemon(true);
        t.start();
    }

    static void register(StubServer s) throws IOException {
        Store st = s.store;
        ImApi im = new ImApi(st);
        s.closeables.add(im.mServer);
        registerNotices(s);
        // Official accounts: everyone hears them until they cancel one that allows it.
        s.on("OFFICIAL_SUBSCRIBE_LIST", "/official/subscribe/list", r -> {
            String uid = r.needUser();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : st.list("officials")) out.add(official(st, o, uid));
            return Json.ok("data", out);
        });
        s.on("OFFICIAL_INFO", "/official/*/info", r -> official(st, st.get("officials", r.var(0)), r.needUser()));
        s.on("OFFICIAL_SUBSCRIBE", "/official/subscribe", r -> {
            String uid = r.needUser();
            JsonObject o = st.get("officials", r.need("pid"));
            boolean cancel = r.num("cancel", 0) == 1;
            if (cancel && Json.num(o, "cancel") != 1) throw new StubServer.ApiError(-120, "此号不可取消收听");
            if (cancel) st.set("official_off", Json.str(o, "id")).add(uid);
            else st.set("official_off", Json.str(o, "id")).remove(uid);
            return official(st, o, uid);
        });
        s.on("IM_HOST", "/im/host", r -> {
            r.needUser();
            return Json.ok("host", "127.0.0.1", "port", im.mServer.getLocalPort());
        });
        s.on("NEARBY_USERS", "/user/nearby", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject u : st.list("users")) {
                if (!Json.str(u, "id").equals(r.uid())) out.add(UserApi.brief(st, Json.str(u, "id")));
            }
            return StubServer.page(r, out, "data");
        });
        s.on("RANDOM_USER", "/user/random", r -> {
            List<JsonObject> others = new ArrayList<>();
            for (JsonObject u : st.list("users")) if (!Json.str(u, "id").equals(r.uid())) others.add(u);
            if (others.isEmpty()) throw new StubServer.ApiError(-1, "没有更多糗友了");
            JsonObject u = others.get((int) (Math.random() * others.size()));
            return Json.ok("user", UserApi.brief(st, Json.str(u, "id")));
        });
        s.on("NEARBY_GROUPS", "/group/nearby", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : st.list("groups")) {
                JsonObject o = Json.copy(g);
                o.addProperty("location", g.has("location") ? Json.str(g, "location") : "附近");
                out.add(o);
            }
            return StubServer.page(r, out, "groups");
        });
        s.on("URL_SEARCH_GROUP", "/group/search", r -> {
            String q = r.need("q");
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject g : st.list("groups")) if (String.valueOf(Json.str(g, "name")).contains(q)) hits.add(g);
            return StubServer.page(r, hits, "data");
        });
        s.on("URL_CREATE_GROUP", "/group/create", r -> {
            String uid = r.needUser();
            String name = r.need("name").trim();
            if (name.isEmpty() || name.length() > 12) throw new StubServer.ApiError(-111, "群名称为1到12个字");
            JsonArray members = new JsonArray();
            members.add(uid);
            JsonObject g = Json.obj("name", name, "owner_id", uid, "intro", r.str("intro") == null ? "" : r.str("intro"),
                    "icon", "", "member_count", 1, "level", 1);
            g.add("members", members);
            return Json.ok("data", st.add("groups", g));
        });
        s.on("LAISEE_GRAB", "/laisee/*/grab", r -> {
            String uid = r.needUser();
            JsonObject l = st.find("laisees", r.var(0));
            // The packet's secret travels in the chat message that carries it; only its holders may open it.
            if (l == null || r.str("secret") == null || !r.str("secret").equals(Json.str(l, "secret"))) throw new StubServer.ApiError(40004, "红包不存在");
            if (st.has("laisee_got", r.var(0), uid)) throw new StubServer.ApiError(40001, "你已经领过这个红包了");
            if (Json.num(l, "remain") <= 0) throw new StubServer.ApiError(40002, "手慢了，红包派完了");
            if (l.has("phrase") && !Json.str(l, "phrase").equals(r.str("phrase"))) throw new StubServer.ApiError(40003, "口令不对");
            l.addProperty("remain", Json.num(l, "remain") - 1);
            st.set("laisee_got", r.var(0)).add(uid);
            JsonObject out = Json.copy(l);
            out.add("sender", UserApi.brief(st, Json.str(l, "sender_id")));
            out.addProperty("got", true);
            return Json.ok("laisee", out);
        });
    }

    /**
     * The notices of the viewer's posts: one per post (or comment) of theirs that others liked,
     * with who liked it, newest first, minus the ones the viewer deleted.
     */
    private static void registerNotices(StubServer s) {
        Store st = s.store;
        s.on("QIUSHI_LIKE_NOTICE_FEEDS", "/notice/article/likes", r -> {
            String uid = r.needUser();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : st.list("articles")) {
                String id = Json.str(a, "id");
                if (uid.equals(Json.str(a, "user_id")) && !st.has("notice_del", uid, "qa" + id)) {
                    JsonObject n = likeNotice(st, st.set("up", id), "qiushi_article_like", "赞了你的糗事", a);
                    if (n != null) {
                        n.addProperty("notice_id", id);
                        n.add("article", ArticleApi.render(st, a, uid));
                        out.add(n);
                    }
                }
            }
            return StubServer.page(r, out, "data");
        });
        s.on("QIUSHI_DELETE_LIKE_NOTICE", "/notice/article/like/*/delete", r -> {
            st.set("notice_del", r.needUser()).add("qa" + r.var(0));
            return Json.ok();
        });
        s.on("CIRCLE_LIKE_NOTICE_FEEDS", "/notice/circle/likes", r -> {
            String uid = r.needUser();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : st.list("circle_articles")) {
                String id = Json.str(a, "id");
                if (uid.equals(Json.str(a, "user_id")) && !st.has("notice_del", uid, "ca" + id)) {
                    JsonObject n = likeNotice(st, st.set("clike_a", id), "circle_article_like", "赞了你的动态", a);
                    if (n != null) {
                        n.addProperty("id", Integer.parseInt(id));
                        n.add("circle_article", CircleApi.render(st, a, uid));
                        out.add(n);
                    }
                }
            }
            return StubServer.page(r, out, "data");
        });
        s.on("CIRCLE_COMMENT_NOTICES", "/notice/circle/comments", r -> {
            String uid = r.needUser();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject c : st.list("circle_comments")) {
                JsonObject a = st.find("circle_articles", Json.str(c, "article_id"));
                String id = Json.str(c, "id");
                if (a != null && uid.equals(Json.str(a, "user_id")) && !uid.equals(Json.str(c, "user_id")) && !st.has("notice_del", uid, "cc" + id)) {
                    out.add(Json.obj("id", Integer.parseInt(id), "circle_article", CircleApi.render(st, a, uid),
                            "circle_comment", CircleApi.renderComment(st, c, uid), "user", UserApi.brief(st, Json.str(c, "user_id")),
                            "notice_type", "circle_comment_origin", "updated_at", Json.num(c, "created_at")));
                }
            }
            return StubServer.page(r, out, "data");
        });
        s.on("CIRCLE_DELETE_NOTICE", "/notice/circle/delete", r -> {
            String kind = String.valueOf(r.str("notice_type")).contains("like") ? "ca" : "cc";
            st.set("notice_del", r.needUser()).add(kind + r.need("id"));
            return Json.ok();
        });
        s.on("QIUSHI_LIKE_USERS", "/notice/article/like/users", r -> StubServer.page(r, briefs(st, st.set("up", r.need("article_id"))), "data"));
        s.on("QIUSHI_COMMENT_LIKE_USERS", "/notice/comment/like/users", r -> StubServer.page(r, briefs(st, st.set("clike", r.need("comment_id"))), "data"));
        s.on("CIRCLE_LIKE_VOTE_USERS", "/notice/circle/like/users", r -> StubServer.page(r, briefs(st, st.set("clike_a", r.need("article_id"))), "data"));
    }

    /** A group renamed by its owner (the rename screen posts the name to the group's detail URL). */
    static JsonObject rename(Store st, StubServer.Req r) {
        JsonObject g = st.get("groups", r.var(0));
        if (!r.needUser().equals(Json.str(g, "owner_id"))) throw new StubServer.ApiError(-110, "只有群主可以修改");
        String name = r.need("name").trim();
        if (name.isEmpty() || name.length() > 12) throw new StubServer.ApiError(-111, "群名称为1到12个字");
        g.addProperty("name", name);
        return Json.ok("data", Json.copy(g));
    }

    /** A user's fans, the ones not yet seen first as new; clr_count=1 from the user marks them seen. */
    static JsonObject fans(Store st, StubServer.Req r, List<JsonObject> fans) {
        String owner = r.var(0);
        for (JsonObject f : fans) f.addProperty("is_new", !st.has("fans_seen", owner, Json.str(f, "id")));
        fans.sort((a, b) -> Boolean.compare(b.get("is_new").getAsBoolean(), a.get("is_new").getAsBoolean()));
        JsonObject page = StubServer.page(r, fans, "data");
        if (owner.equals(r.uid()) && r.num("clr_count", 0) == 1) for (JsonObject f : fans) st.set("fans_seen", owner).add(Json.str(f, "id"));
        return page;
    }

    private static JsonObject official(Store st, JsonObject o, String uid) {
        return Json.ok("pid", Json.str(o, "id"), "pname", Json.str(o, "name"), "pcover", Json.str(o, "icon"), "avatar", Json.str(o, "icon"),
                "brief", Json.str(o, "brief"), "cancel", Json.num(o, "cancel"), "subscribe", st.has("official_off", Json.str(o, "id"), uid) ? 0 : 1);
    }

    private static JsonObject likeNotice(Store st, java.util.Set<String> likers, String type, String content, JsonObject target) {
        if (likers.isEmpty()) return null;
        List<JsonObject> users = briefs(st, likers);
        return Json.obj("user_list", users, "user_count", users.size(), "notice_type", type, "notice_content", content,
                "updated_at", Json.num(target, "created_at"));
    }

    private static List<JsonObject> briefs(Store st, java.util.Collection<String> ids) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids) {
            JsonObject u = UserApi.brief(st, id);
            if (u != null) out.add(0, u);
        }
        return out;
    }

    private void acceptLoop() {
        while (!mServer.isClosed()) {
            try {
                Socket socket = mServer.accept();
                Thread t = new Thread(() -> serve(socket), "stub-im-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        String uid = null;
        OutputStream out = null;
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            out = s.getOutputStream();
            JsonObject auth = JsonParser.parseString(in.readLine()).getAsJsonObject();
            uid = Json.str(auth, "uid");
            if (!"auth".equals(Json.str(auth, "type")) || uid == null || !uid.equals(mStore.userOfToken(Json.str(auth, "token")))) return;
            synchronized (this) {
                mClients.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(out);
                for (byte[] m : mMissed.getOrDefault(uid, new ArrayList<>())) out.write(m);
                mMissed.remove(uid);
            }
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) continue;
                JsonObject msg = JsonParser.parseString(line).getAsJsonObject();
                msg.addProperty("from", uid);
                route(uid, msg);
            }
        } catch (Exception ignored) {
        } finally {
            if (uid != null && out != null && mClients.containsKey(uid)) mClients.get(uid).remove(out);
        }
    }

    private synchronized void route(String from, JsonObject msg) {
        String to = Json.str(msg, "to");
        if (to == null) return;
        List<String> targets = new ArrayList<>();
        if (to.startsWith(GROUP_PREFIX)) {
            JsonObject g = mStore.find("groups", to.substring(GROUP_PREFIX.length()));
            if (g == null || !g.has("members")) return;
            g.getAsJsonArray("members").forEach(m -> targets.add(m.getAsString()));
            if (!targets.remove(from)) return;
        } else {
            targets.add(to);
        }
        byte[] line = (msg + "\n").getBytes(StandardCharsets.UTF_8);
        JsonArray missed = new JsonArray();
        for (String target : targets) {
            if (mClients.getOrDefault(target, new ArrayList<>()).isEmpty()) {
                missed.add(target);
                if (!to.startsWith(GROUP_PREFIX)) mMissed.computeIfAbsent(target, k -> new ArrayList<>()).add(line);
            }
            for (OutputStream o : mClients.getOrDefault(target, new ArrayList<>())) {
                try {
                    synchronized (o) {
                        o.write(line);
                        o.flush();
                    }
                } catch (IOException e) {
                    mClients.get(target).remove(o);
                }
            }
        }
        // A group message is kept for the members not connected (/group/messages/offline) and for the group's activity.
        if (to.startsWith(GROUP_PREFIX)) {
            synchronized (mStore) {
                mStore.add("group_messages", Json.obj("group", to.substring(GROUP_PREFIX.length()), "from", from, "msg", msg, "missed", missed));
            }
        }
    }
}
