// Part of the back-end stand-in (see StubServer): the in-memory data, seeded from seed.json.
package qsbk.app.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Store {
    final JsonObject config;
    /** The server's own settings (found-page items, hot words). */
    final JsonObject settings;
    private final Map<String, List<JsonObject>> mColls = new HashMap<>();
    private final Map<String, Set<String>> mRel = new HashMap<>();
    private final Map<String, String> mTokens = new HashMap<>();
    private long mNextId = 900000;

    private Store(JsonObject seed) {
        config = seed.has("config") ? seed.getAsJsonObject("config") : new JsonObject();
        settings = seed.has("settings") ? seed.getAsJsonObject("settings") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getValue().isJsonArray() && !e.getKey().equals("relations")) {
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement item : e.getValue().getAsJsonArray()) list.add(item.getAsJsonObject());
                mColls.put(e.getKey(), list);
            }
        }
        if (seed.has("relations")) {
            // Each entry is [kind, target, uid], e.g. ["follow", "1002", "1001"]: 1001 follows 1002.
            for (JsonElement rel : seed.getAsJsonArray("relations")) {
                set(rel.getAsJsonArray().get(0).getAsString(), rel.getAsJsonArray().get(1).getAsString())
                        .add(rel.getAsJsonArray().get(2).getAsString());
            }
        }
    }

    static Store load(String text) {
        return new Store(JsonParser.parseString(text).getAsJsonObject());
    }

    List<JsonObject> list(String coll) {
        return mColls.computeIfAbsent(coll, k -> new ArrayList<>());
    }

    JsonObject find(String coll, String id) {
        if (id == null) return null;
        for (JsonObject o : list(coll)) if (id.equals(Json.str(o, "id"))) return o;
        return null;
    }

    JsonObject get(String coll, String id) {
        JsonObject o = find(coll, id);
        // The app tells a missing post (40001) and a missing comment (30001) apart from other misses.
        if (o == null) throw new StubServer.ApiError(coll.endsWith("articles") ? 40001 : coll.endsWith("comments") ? 30001 : 404, "内容不存在");
        return o;
    }

    /** Stores a new item at the head of its collection with a fresh id and creation time. */
    JsonObject add(String coll, JsonObject o) {
        o.addProperty("id", String.valueOf(++mNextId));
        o.addProperty("created_at", System.currentTimeMillis() / 1000);
        list(coll).add(0, o);
        return o;
    }

    boolean remove(String coll, String id) {
        return list(coll).removeIf(o -> id.equals(Json.str(o, "id")));
    }

    // relations: kind + target -> the user ids that hold it (follow, up, down, like, fav, ...)
    Set<String> set(String kind, String target) {
        return mRel.computeIfAbsent(kind + ":" + target, k -> new LinkedHashSet<>());
    }

    boolean has(String kind, String target, String uid) {
        return uid != null && set(kind, target).contains(uid);
    }

    /** Adds uid when absent and removes it when present; returns whether it now holds. */
    boolean toggle(String kind, String target, String uid) {
        Set<String> s = set(kind, target);
        if (s.remove(uid)) return false;
        s.add(uid);
        return true;
    }

    /** The targets of a kind that uid holds, e.g. the users uid follows. */
    List<String> targetsOf(String kind, String uid) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, Set<String>> e : mRel.entrySet()) {
            if (e.getKey().startsWith(kind + ":") && e.getValue().contains(uid)) out.add(e.getKey().substring(kind.length() + 1));
        }
        return out;
    }

    String login(String login, String pass) {
        for (JsonObject u : list("users")) {
            if (login.equals(Json.str(u, "login")) || login.equals(Json.str(u, "phone"))) {
                if (!pass.equals(Json.str(u, "password"))) throw new StubServer.ApiError(20003, "密码错误");
                return tokenFor(Json.str(u, "id"));
            }
        }
        throw new StubServer.ApiError(20002, "用户不存在");
    }

    String tokenFor(String uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(token, uid);
        return token;
    }

    /** Ends every session of uid except keep. */
    void revokeOthers(String uid, String keep) {
        mTokens.entrySet().removeIf(e -> e.getValue().equals(uid) && !e.getKey().equals(keep));
    }

    void logout(String token) {
        mTokens.remove(token);
    }

    String userOfToken(String token) {
        return token == null ? null : mTokens.get(token);
    }
}
