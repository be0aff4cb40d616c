// Part of the back-end stand-in (see StubServer): the in-room round games. A room on air whose live
// has a game_id runs rounds of that game as its live_games entry sets them: the round starts (44)
// with the roles and their odds, bets come in for bet_seconds (46, paid from the user's coins or,
// with d 1, package coins), then a random result (45) shows for show_seconds before the next round.
// A bet on the winner pays the bet x the role's odds (47 to each bettor, 43 the best bets).
package qsbk.app.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

final class LiveGames {
    private static final Random RANDOM = new Random();

    private LiveGames() {
    }

    static void register(StubServer s) {
        ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(run -> {
            Thread t = new Thread(run, "stub-live-games");
            t.setDaemon(true);
            return t;
        });
        timer.scheduleWithFixedDelay(() -> {
            synchronized (s.store) {
                tick(s.store, s.relay, System.currentTimeMillis());
            }
        }, 0, 200, TimeUnit.MILLISECONDS);
        s.closeables.add(timer::shutdownNow);
    }

    /** Starts a room's next round once the last result has shown, and ends the betting when its time is up. */
    private static void tick(Store st, LiveRelay relay, long now) {
        for (JsonObject l : st.list("lives")) {
            JsonObject game = st.find("live_games", Json.str(l, "game_id")), round = current(st, Json.str(l, "room_id"));
            if (game == null || Json.num(l, "status") != 1 || round != null && now < round.get("ends").getAsLong()) continue;
            if (round == null || Json.num(round, "s") == 2) start(st, relay, Json.str(l, "room_id"), game, now);
            else settle(st, relay, round, game, now);
        }
    }

    private static JsonObject current(Store st, String room) {
        JsonObject found = null;
        for (JsonObject r : st.list("game_rounds")) if (r.get("room").getAsString().equals(room)) found = r;
        return found;
    }

    private static void start(Store st, LiveRelay relay, String room, JsonObject game, long now) {
        JsonArray roles = game.getAsJsonArray("roles").deepCopy();
        for (JsonElement e : roles) e.getAsJsonObject().addProperty("v", 0);
        JsonObject round = Json.obj("room", room, "g", Json.num(game, "id"), "r", st.list("game_rounds").size() + 1, "s", 1,
                "ends", now + Json.num(game, "bet_seconds") * 1000L, "rb", roles, "bets", new JsonArray());
        st.list("game_rounds").add(round);
        relay.broadcast(room, Json.obj("p", 44, "m", state(round, null, now)).toString(), null);
    }

    /** The round as a user sees it: status s (1 betting, 2 result), seconds left cd, the roles with their totals v and the user's own bets s. */
    private static JsonObject state(JsonObject round, String uid, long now) {
        JsonArray rb = round.getAsJsonArray("rb").deepCopy();
        for (JsonElement e : rb) {
            int mine = 0;
            for (JsonElement b : round.getAsJsonArray("bets")) {
                if (Json.str(b.getAsJsonObject(), "user_id").equals(uid) && Json.num(b.getAsJsonObject(), "ri") == Json.num(e.getAsJsonObject(), "i")) mine += Json.num(b.getAsJsonObject(), "c");
            }
            e.getAsJsonObject().addProperty("s", mine);
        }
        return Json.obj("g", Json.num(round, "g"), "r", Json.num(round, "r"), "s", Json.num(round, "s"),
                "cd", Math.max(0, (round.get("ends").getAsLong() - now + 999) / 1000), "rb", rb);
    }

    /** A user coming into the room gets the whole state of its round. */
    static void enter(Store st, LiveRelay relay, String room, String uid) {
        JsonObject round = current(st, room);
        if (round != null) relay.sendTo(room, uid, Json.obj("p", 49, "m", state(round, uid, System.currentTimeMillis())).toString());
    }

    /** A bet (46) on role ri of round r: refused outside the betting or beyond the purse; else paid, told to the bettor (10, 42) and the room (46). */
    static String bet(Store st, LiveRelay relay, String room, String uid, JsonObject msg, Consumer<String> reply) {
        JsonObject m = msg.getAsJsonObject("m"), round = current(st, room), u = uid == null ? null : st.find("users", uid), role = null;
        for (JsonElement e : round == null ? new JsonArray() : round.getAsJsonArray("rb")) if (Json.num(e.getAsJsonObject(), "i") == Json.num(m, "ri")) role = e.getAsJsonObject();
        String purse = Json.num(m, "d") == 1 ? "package_coin" : "coin";
        int count = Json.num(m, "c");
        String error = u == null || role == null || count <= 0 ? "下注失败" : Json.num(round, "s") != 1 || Json.num(round, "r") != Json.num(m, "r") ? "本局已停止下注"
                : Json.num(u, purse) < count ? "余额不足" : null;
        if (error != null) {
            reply.accept(Json.obj("p", 9, "m", Json.obj("e", "余额不足".equals(error) ? -2 : -1, "m", error)).toString());
            return null;
        }
        u.addProperty(purse, Json.num(u, purse) - count);
        role.addProperty("v", Json.num(role, "v") + count);
        round.getAsJsonArray("bets").add(Json.obj("user_id", uid, "ri", Json.num(role, "i"), "c", count, "purse", purse));
        reply.accept(Json.obj("p", 10, "m", Json.obj("c", Json.num(u, "coin"), "p", Json.num(u, "package_coin"))).toString());
        JsonObject mine = state(round, uid, System.currentTimeMillis());
        mine.addProperty("b", Json.num(u, "coin"));
        mine.addProperty("pc", Json.num(u, "package_coin"));
        reply.accept(Json.obj("p", 42, "i", Long.parseLong(uid), "m", mine).toString());
        relay.broadcast(room, Json.obj("p", 46, "i", Long.parseLong(uid), "m", Json.obj("g", Json.num(round, "g"), "r", Json.num(round, "r"), "ri", Json.num(role, "i"),
                "bt", Json.num(role, "v"), "c", count, "u", LiveApi.liveUser(st, uid))).toString(), null);
        return null;
    }

    /** Ends the betting: a random result, the winners paid, the room told the result and the best bets, each bettor their own. */
    private static void settle(Store st, LiveRelay relay, JsonObject round, JsonObject game, long now) {
        List<JsonObject> roles = new ArrayList<>();
        for (JsonElement e : round.getAsJsonArray("rb")) roles.add(e.getAsJsonObject());
        long winner = deal(game, roles);
        double odds = 0;
        for (JsonObject role : roles) if (Json.num(role, "i") == winner) odds = role.get("t").getAsDouble();
        round.addProperty("s", 2);
        round.addProperty("ends", now + Json.num(game, "show_seconds") * 1000L);
        Map<String, Long> won = new LinkedHashMap<>();
        for (JsonElement e : round.getAsJsonArray("bets")) {
            JsonObject b = e.getAsJsonObject(), u = st.get("users", Json.str(b, "user_id"));
            long w = Json.num(b, "ri") == winner ? Math.round(Json.num(b, "c") * odds) : 0;
            u.addProperty(Json.str(b, "purse"), Json.num(u, Json.str(b, "purse")) + w);
            won.merge(Json.str(b, "user_id"), w, Long::sum);
        }
        String room = Json.str(round, "room");
        relay.broadcast(room, Json.obj("p", 45, "m", state(round, null, now)).toString(), null);
        List<JsonObject> best = new ArrayList<>();
        for (Map.Entry<String, Long> e : won.entrySet()) {
            JsonObject u = st.get("users", e.getKey()), user = LiveApi.liveUser(st, e.getKey());
            relay.sendTo(room, e.getKey(), Json.obj("p", 47, "i", Long.parseLong(e.getKey()), "m", Json.obj("g", Json.num(round, "g"), "r", Json.num(round, "r"),
                    "w", e.getValue() > 0, "wn", e.getValue(), "b", Json.num(u, "coin"), "pc", Json.num(u, "package_coin"))).toString());
            if (e.getValue() > 0) best.add(Json.obj("u", Long.parseLong(e.getKey()), "n", Json.str(user, "n"), "a", Json.str(user, "a"), "s", 1, "l", Json.num(user, "l"), "w", e.getValue()));
        }
        best.sort((a, b) -> Long.compare(b.get("w").getAsLong(), a.get("w").getAsLong()));
        for (int i = 0; i < best.size(); i++) best.get(i).addProperty("r", i + 1);
        relay.broadcast(room, Json.obj("p", 43, "m", Json.obj("g", Json.num(round, "g"), "r", Json.num(round, "r"), "bb", best.subList(0, Math.min(3, best.size())))).toString(), null);
    }

    /**
     * Puts a random result r (c result, p group, e type) on each role and gives the winner, as the
     * game's views read it: "dice" three dice, c the winning role (the second role on a triple,
     * else the first up to 10 points, the third above), e "s" for a straight; "wheel" the slot p of
     * the game's slots, c 1 for the role it names; "cards" (the others) a hand of the game's cards
     * count from one deck for each role, c their rank, the highest wins.
     */
    private static long deal(JsonObject game, List<JsonObject> roles) {
        String kind = Json.str(game, "result");
        List<Integer> group = new ArrayList<>();
        long winner = 0;
        if ("dice".equals(kind)) {
            for (int i = 0; i < 3; i++) group.add(1 + RANDOM.nextInt(6));
            List<Integer> d = new ArrayList<>(group);
            Collections.sort(d);
            winner = Json.num(roles.get(d.get(0).equals(d.get(2)) ? 1 : d.get(0) + d.get(1) + d.get(2) <= 10 ? 0 : 2), "i");
            for (JsonObject role : roles) role.add("r", Json.obj("c", winner, "p", group, "e", d.get(0) + 1 == d.get(1) && d.get(1) + 1 == d.get(2) ? "s" : null));
        } else if ("wheel".equals(kind)) {
            int slot = RANDOM.nextInt(game.getAsJsonArray("slots").size());
            winner = game.getAsJsonArray("slots").get(slot).getAsLong();
            for (JsonObject role : roles) role.add("r", Json.obj("c", Json.num(role, "i") == winner ? 1 : 0, "p", List.of(slot)));
        } else {
            int n = Json.num(game, "cards");
            List<Integer> ranks = new ArrayList<>();
            for (int i = 0; i < 52; i++) group.add(i);
            for (int i = 1; i <= roles.size(); i++) ranks.add(i);
            Collections.shuffle(group, RANDOM);
            Collections.shuffle(ranks, RANDOM);
            for (int i = 0; i < roles.size(); i++) {
                roles.get(i).add("r", Json.obj("c", ranks.get(i), "p", new ArrayList<>(group.subList(i * n, i * n + n))));
                if (ranks.get(i) == roles.size()) winner = Json.num(roles.get(i), "i");
            }
        }
        return winner;
    }
}
