// Part of the back-end stand-in (see StubServer): the live features around the room: gift ranks,
// levels, bag and market, user tasks, noble, guard, family, 1v1 hosts, going live.
package qsbk.app.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class LiveFeatApi {
    private static final long DAY = 86400;

    private LiveFeatApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        // type 1: who sent most, type 2: who received most; with user_id: who sent most to that user.
        s.on("LIVE_GIFT_RANK", "/live/rank/gift", r -> {
            boolean byReceiver = r.num("type", 1) == 2 && r.str("user_id") == null;
            Map<String, Integer> sums = new LinkedHashMap<>();
            for (JsonObject g : st.list("gift_sends")) {
                if (r.str("user_id") != null && !r.str("user_id").equals(Json.str(g, "to"))) continue;
                sums.merge(Json.str(g, byReceiver ? "to" : "from"), Json.num(g, "coin"), Integer::sum);
            }
            List<Map.Entry<String, Integer>> sorted = new ArrayList<>(sums.entrySet());
            sorted.sort((a, b) -> b.getValue() - a.getValue());
            List<JsonObject> out = new ArrayList<>();
            for (Map.Entry<String, Integer> e : sorted) {
                JsonObject u = st.get("users", e.getKey());
                long id = Long.parseLong(e.getKey());
                out.add(Json.obj("n", Json.str(u, "login"), "a", LiveApi.user(st, e.getKey(), null).get("headurl").getAsString(),
                        "c", e.getValue(), "r", out.size() + 1, "u", id, "p", id, "l", Json.num(u, "level"), "s", 1));
            }
            return StubServer.page(r, out, "ranks");
        });
        s.on("USER_EXP", "/user/exp", r -> exp(st, r.str("user_id") != null && st.find("users", r.str("user_id")) != null ? r.str("user_id") : r.needUser()));
        registerBag(s, st);
        registerTasks(s, st);
        registerNoble(s, st);
        registerGuard(s, st);
        registerFamily(s, st);
        registerGoLive(s, st);
        registerAudioRoom(s, st);
        // A 1v1 host's page: the user, and the host's call settings when they take calls.
        s.on("USER_1v1_INFO", "/user/1v1/info", r -> {
            String uid = r.need("user_id");
            JsonObject user = LiveApi.user(st, uid, r.uid()), call = null;
            for (JsonObject a : st.list("adventure_hosts")) {
                if (uid.equals(Json.str(a, "user_id"))) {
                    call = Json.copy(a);
                    call.remove("user_id");
                    call.addProperty("creator_id", Long.parseLong(uid));
                }
            }
            if (call != null) user.add("adventure", call);
            return Json.ok("user", user, "gallery", new ArrayList<>(), "cover_video", null, "one2oneinfo", call);
        });
        // The companion live app's package, as the download page links it.
        s.on(null, "/live/app/*", r -> st.get("live_apps", r.var(0)));
        // Whether this version is in review (1v1 rating, recommended hosts and call rows hidden), and whether 1v1 shows anyway.
        s.on("REVIEW_CHECK", "/review/check", r -> Json.ok("review", Json.num(st.settings, "review"), "show1v1", Json.num(st.settings, "show1v1")));
        // After a 1v1 call: one grade (1-5 stars, label bits, text) and one report per user and call.
        s.on("ADVENTURE_USER_INFO", "/adventure/user/info", r -> {
            JsonObject u = LiveApi.user(st, r.need("query_source_id", "user_id"), r.uid());
            return Json.ok("name", Json.str(u, "name"), "avatar", Json.str(u, "headurl"), "is_follow", u.get("is_follow"));
        });
        // The profile card in a 1v1 call: the whole answer is the user, with the profile the seed gives.
        s.on("ADVENTURE_USER_CARD", "/adventure/user/card", r -> {
            String uid = r.need("query_source_id");
            JsonObject u = merge(Json.ok(), LiveApi.user(st, uid, r.uid()));
            if (st.get("users", uid).has("profile")) u.add("profile", st.get("users", uid).get("profile"));
            return u;
        });
        s.on("ADVENTURE_GRADE", "/adventure/grade", r -> {
            String me = r.needUser(), round = r.need("round_id");
            int score = r.num("score", 0);
            if (score < 1 || score > 5) throw new StubServer.ApiError(-1, "请选择评分");
            for (JsonObject g : st.list("adventure_grades")) {
                if (round.equals(Json.str(g, "round_id")) && me.equals(Json.str(g, "user_id"))) throw new StubServer.ApiError(-501, "已经评价过了");
            }
            st.add("adventure_grades", Json.obj("round_id", round, "user_id", me, "to", r.str("to_id"), "score", score, "labels", r.num("comment", 0), "text", r.str("extra")));
            return Json.ok();
        });
        s.on("ADVENTURE_REPORT", "/adventure/report", r -> {
            String me = r.needUser(), round = r.need("round_id");
            String reason = r.need("comment");
            for (JsonObject g : st.list("adventure_reports")) {
                if (round.equals(Json.str(g, "round_id")) && me.equals(Json.str(g, "user_id"))) throw new StubServer.ApiError(-1, "已经举报过了");
            }
            st.add("adventure_reports", Json.obj("round_id", round, "user_id", me, "to", r.str("to_id"), "reason", reason));
            return Json.ok();
        });
        // Online 1v1 hosts the user does not follow yet, to call next; the popup shows again after popup_ts seconds.
        s.on("USER_RECOMMEND_ANTHOR", "/user/recommend/anchor", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : st.list("adventure_hosts")) {
                String host = Json.str(a, "user_id");
                if (Json.num(a, "status") != 1 || st.has("follow", host, r.uid())) continue;
                out.add(Json.obj("author", LiveApi.user(st, host, r.uid()), "price", Json.num(a, "price"), "audio_price", Json.num(a, "audio_price"), "label", Json.str(a, "label")));
            }
            return Json.ok("recommend_list", out, "popup_ts", 600);
        });
        s.on("ADVENTURE_QUERY", "/adventure/query", r -> {
            for (JsonObject a : st.list("adventure_hosts")) {
                if (Json.str(a, "user_id").equals(r.need("user_id"))) {
                    JsonObject o = Json.copy(a);
                    o.add("author", LiveApi.user(st, Json.str(a, "user_id"), r.uid()));
                    return merge(Json.ok(), o);
                }
            }
            throw new StubServer.ApiError(-1, "主播不存在");
        });
        // The call room of a 1v1 host: the channel's host and the host's prices.
        s.on("LIVE_ROOM_ADVENTURE", "/live/room/adventure", r -> {
            r.needUser();
            for (JsonObject a : st.list("adventure_hosts")) {
                if (!Json.str(a, "room_id").equals(r.need("room_id"))) continue;
                JsonObject u = LiveApi.liveUser(st, Json.str(a, "user_id"));
                return Json.ok("roomID", Json.num(a, "room_id"), "srvIP", "wss://live.host.example", "room_status", Json.obj("status", Json.num(a, "status")),
                        "anchor_info", Json.obj("user_id", Long.parseLong(Json.str(a, "user_id")), "source", 1, "name", Json.str(u, "n"), "avatar", Json.str(u, "a"),
                                "price", Json.num(a, "price"), "audio_price", Json.num(a, "audio_price")));
            }
            throw new StubServer.ApiError(-1, "主播不存在");
        });
        // The 1v1 hosts, online ones first.
        s.on("ADVENTURE_LIST", "/adventure/list", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : st.list("adventure_hosts")) {
                JsonObject o = Json.copy(a);
                o.add("author", LiveApi.user(st, Json.str(a, "user_id"), r.uid()));
                o.addProperty("creator_id", Long.parseLong(Json.str(a, "user_id")));
                o.remove("user_id");
                out.add(o);
            }
            out.sort((a, b) -> (Json.num(b, "status") == 1 ? 1 : 0) - (Json.num(a, "status") == 1 ? 1 : 0));
            JsonObject page = StubServer.page(r, out, "feeds");
            page.add("banner", Json.of(r.page() == 1 ? MiscApi.banners(st, "adventure").get("data") : new JsonArray()));
            return page;
        });
        // The room owner changes its title (type "title") or its intro notice.
        s.on("CHANGE_LIVE_NOTICE", "/live/notice/change", r -> {
            String me = r.needUser();
            JsonObject live = st.get("lives", r.need("room_id"));
            if (!me.equals(Json.str(live, "user_id"))) throw new StubServer.ApiError(-1, "只有房主可以修改");
            String text = r.str("intro") == null ? "" : r.str("intro");
            boolean title = "title".equals(r.str("type"));
            if (title && text.trim().isEmpty()) throw new StubServer.ApiError(-2, "标题不能为空");
            if (text.length() > (title ? 64 : 300)) throw new StubServer.ApiError(-3, "内容太长");
            live.addProperty(title ? "content" : "intro", text);
            return Json.ok("room_id", Json.num(live, "room_id"), title ? "content" : "intro", text);
        });
    }

    /** Experience is the coin value of the gifts sent (user) or received (anchor); 100 per level. */
    static JsonObject exp(Store st, String uid) {
        int level = Json.num(st.get("users", uid), "level");
        int sent = 0, got = 0;
        for (JsonObject g : st.list("gift_sends")) {
            if (uid.equals(Json.str(g, "from"))) sent += Json.num(g, "coin");
            if (uid.equals(Json.str(g, "to"))) got += Json.num(g, "coin");
        }
        return Json.ok("l", level, "e", sent, "a", (level + 1) * 100, "la", LiveApi.anchorLevel(st, uid), "ea", got, "eb", LiveApi.anchorLevel(st, uid) * 100);
    }

    // A guard is bought with coins for some months; the anchor's guard count is its unexpired guards,
    // intimacy the coins its guards paid.
    private static void registerGuard(StubServer s, Store st) {
        s.on("LIVE_GUARD", "/live/guard", r -> {
            String anchor = r.need("t_id");
            JsonObject mine = guardOf(st, r.uid(), anchor);
            JsonObject self = mine == null ? null : Json.obj("valid", true, "level", 1, "expire", day(mine.get("expire").getAsLong()),
                    "desc", "守护中", "progress", Json.num(mine, "paid"), "max", 1000);
            return Json.ok("self", self, "count", guards(st, anchor).size(), "intimacy", guards(st, anchor).stream().mapToInt(g -> Json.num(g, "paid")).sum(),
                    "ruleUrl", "https://static.host.example/live/guard/rule.html",
                    "pay_info", Json.obj("payItems", st.list("guard_pay_items"), "privileges", st.list("noble_privileges")));
        });
        s.on("LIVE_GUARD_PAY", "/live/guard/pay", r -> {
            String me = r.needUser(), anchor = r.need("t_id");
            if (me.equals(anchor)) throw new StubServer.ApiError(-1, "不能守护自己");
            st.get("users", anchor);
            JsonObject item = st.get("guard_pay_items", r.need("pid"));
            JsonObject u = st.get("users", me);
            int price = Json.num(item, "price");
            if (Json.num(u, "coin") < price) throw new StubServer.ApiError(-10000, "余额不足");
            u.addProperty("coin", Json.num(u, "coin") - price);
            JsonObject g = guardOf(st, me, anchor);
            long now = System.currentTimeMillis() / 1000;
            if (g == null) g = st.add("guards", Json.obj("user_id", me, "anchor", anchor, "expire", now, "paid", 0));
            g.addProperty("expire", Math.max(now, g.get("expire").getAsLong()) + 30 * DAY * (Json.num(item, "month") + Json.num(item, "rewardMonth")));
            g.addProperty("paid", Json.num(g, "paid") + price);
            return Json.ok("coin", Json.num(u, "coin"), "expire", day(g.get("expire").getAsLong()));
        });
        s.on("LIVE_GUARD_MEMBER_RANK", "/live/guard/rank/member", r -> guardRank(st, r));
        s.on("LIVE_GUARD_MONTH_RANK", "/live/guard/rank/month", r -> guardRank(st, r));
    }

    private static JsonObject guardRank(Store st, StubServer.Req r) {
        List<JsonObject> gs = guards(st, r.need("t_id"));
        gs.sort((a, b) -> Json.num(b, "paid") - Json.num(a, "paid"));
        List<JsonObject> out = new ArrayList<>();
        JsonObject mine = null;
        for (JsonObject g : gs) {
            String uid = Json.str(g, "user_id");
            JsonObject u = st.get("users", uid);
            JsonObject row = Json.obj("n", Json.str(u, "login"), "p", Long.parseLong(uid), "s", 1, "l", Json.num(u, "level"), "r", out.size() + 1,
                    "a", LiveApi.user(st, uid, null).get("headurl").getAsString(), "iy", Json.num(g, "paid"), "b", Json.num(g, "paid"));
            out.add(row);
            if (uid.equals(r.uid())) mine = row;
        }
        return Json.ok("f", out, "m", mine);
    }

    private static List<JsonObject> guards(Store st, String anchor) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : st.list("guards")) {
            if (anchor.equals(Json.str(g, "anchor")) && g.get("expire").getAsLong() > System.currentTimeMillis() / 1000) out.add(g);
        }
        return out;
    }

    private static JsonObject guardOf(Store st, String uid, String anchor) {
        if (uid == null) return null;
        for (JsonObject g : guards(st, anchor)) if (uid.equals(Json.str(g, "user_id"))) return g;
        return null;
    }

    private static String day(long seconds) {
        return java.time.LocalDate.ofEpochDay(seconds / DAY).toString();
    }

    private static void registerNoble(StubServer s, Store st) {
        s.on("LIVE_NOBLE_CONFIG", "/live/noble/config", r -> {
            JsonObject map = new JsonObject(), light = new JsonObject();
            for (JsonObject n : st.list("nobles")) {
                map.add(Json.str(n, "level"), n);
                light.add(Json.str(n, "level"), n.get("light"));
            }
            return Json.ok("noble_map", map, "noble_light", light, "noble_privilege", st.list("noble_privileges"));
        });
        // A bare map level -> status, as the app reads it; only a paid order makes a level active.
        s.on("LIVE_NOBLE_STATUS", "/live/noble/status", r -> {
            String me = r.uid();
            JsonObject out = new JsonObject();
            for (JsonObject n : st.list("nobles")) {
                boolean paid = false;
                for (JsonObject o : st.list("noble_orders")) {
                    paid |= me != null && me.equals(Json.str(o, "user_id")) && Json.str(n, "level").equals(Json.str(o, "nid")) && "paid".equals(Json.str(o, "status"));
                }
                out.add(Json.str(n, "level"), Json.obj("active", paid, "has_buy", paid, "status", paid ? 1 : 0, "src", 0));
            }
            return out;
        });
        // The nobles among the users in the room right now, highest level first; a paid order makes a noble.
        s.on("LIVE_NOBLE_LIST", "/live/noble/list", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (String uid : r.server.relay.users(r.need("room_id"))) {
                int level = 0;
                for (JsonObject o : st.list("noble_orders")) {
                    if (uid.equals(Json.str(o, "user_id")) && "paid".equals(Json.str(o, "status"))) level = Math.max(level, Json.num(o, "nid"));
                }
                JsonObject u = st.find("users", uid);
                if (level == 0 || u == null) continue;
                out.add(Json.obj("n", Json.str(u, "login"), "a", uid + "/" + Json.str(u, "icon"), "t", "member", "l", Json.num(u, "level"), "nl", level,
                        "p", Long.parseLong(uid), "s", 1, "b", Long.parseLong(uid)));
            }
            out.sort((a, b) -> Json.num(b, "nl") - Json.num(a, "nl"));
            return Json.ok("f", out, "t", avatarTemplates());
        });
        s.on("LIVE_NOBLE_PAY_ALI", "/live/noble/pay/ali", r -> {
            JsonObject o = nobleOrder(st, r, "ali");
            return Json.ok("res", "out_trade_no=" + Json.str(o, "id") + "&subject=" + Json.str(o, "subject") + "&total_fee=" + Json.num(o, "price"));
        });
        s.on("LIVE_NOBLE_PAY_WECHAT", "/live/noble/pay/wechat", r -> {
            JsonObject o = nobleOrder(st, r, "wechat");
            return Json.ok("res", Json.obj("appid", "wx0000000000000000", "partnerid", "1000000", "prepayid", "wx" + Json.str(o, "id"),
                    "noncestr", Json.str(o, "id"), "timestamp", String.valueOf(Json.num(o, "created_at")), "package", "Sign=WXPay", "sign", "stub"));
        });
    }

    /** Stores an unpaid order for a noble level; it stays unpaid (no payment is ever made here). */
    private static JsonObject nobleOrder(Store st, StubServer.Req r, String channel) {
        String me = r.needUser();
        JsonObject noble = null;
        for (JsonObject n : st.list("nobles")) if (Json.str(n, "level").equals(r.need("nid"))) noble = n;
        if (noble == null) throw new StubServer.ApiError(-1, "没有这个贵族");
        JsonObject price = noble.getAsJsonObject("price");
        return st.add("noble_orders", Json.obj("user_id", me, "nid", r.str("nid"), "to", r.str("toid"), "channel", channel, "status", "unpaid",
                "subject", Json.str(noble, "name"), "price", price.get("first").getAsInt()));
    }

    private static void registerBag(StubServer s, Store st) {
        s.on("LIVE_MARKET", "/live/market", r -> {
            String me = r.uid();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : st.list("live_market")) {
                int min = Integer.MAX_VALUE;
                for (JsonElement p : m.getAsJsonArray("prices")) min = Math.min(min, p.getAsJsonObject().get("n").getAsInt());
                out.add(Json.obj("i", Long.parseLong(Json.str(m, "id")), "n", Json.str(m, "n"), "c", Json.str(m, "c"), "t", Json.str(m, "t"),
                        "m", min, "o", owned(st, me, Json.str(m, "id")) != null ? 3 : 1));
            }
            return StubServer.page(r, out, "items");
        });
        s.on("LIVE_MARKET_PRICE", "/live/market/price", r -> {
            JsonObject m = st.get("live_market", r.need("id"));
            return Json.ok("prices", m.get("prices"), "c", owned(st, r.uid(), Json.str(m, "id")) != null);
        });
        // Buys or renews an item for one of its day options, paid from the coin balance.
        s.on("LIVE_MARKET_BUY", "/live/market/buy", r -> {
            String me = r.needUser();
            JsonObject m = st.get("live_market", r.need("id"));
            JsonObject option = null;
            for (JsonElement p : m.getAsJsonArray("prices")) if (r.num("days", -1) == p.getAsJsonObject().get("d").getAsInt()) option = p.getAsJsonObject();
            if (option == null) throw new StubServer.ApiError(-1, "没有这个时长");
            JsonObject u = st.get("users", me);
            int cost = option.get("n").getAsInt();
            if (Json.num(u, "coin") < cost) throw new StubServer.ApiError(-2, "余额不足");
            u.addProperty("coin", Json.num(u, "coin") - cost);
            JsonObject item = owned(st, me, Json.str(m, "id"));
            long now = System.currentTimeMillis() / 1000;
            if (item == null) item = st.add("live_bag", Json.obj("user_id", me, "item_id", Json.str(m, "id"), "expire", now));
            item.addProperty("expire", Math.max(now, item.get("expire").getAsLong()) + option.get("d").getAsInt() * DAY);
            return Json.ok("coin", Json.num(u, "coin"), "expire", item.get("expire").getAsLong());
        });
        s.on("LIVE_BAG", "/live/bag", r -> {
            String me = r.needUser();
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject b : st.list("live_bag")) {
                if (!me.equals(Json.str(b, "user_id")) || owned(st, me, Json.str(b, "item_id")) == null) continue;
                JsonObject m = st.get("live_market", Json.str(b, "item_id"));
                items.add(Json.obj("i", Long.parseLong(Json.str(m, "id")), "n", Json.str(m, "n"), "c", Json.str(m, "c"), "tp", Json.str(m, "t"),
                        "e", b.get("expire").getAsLong(), "d", (b.get("expire").getAsLong() - System.currentTimeMillis() / 1000 + DAY - 1) / DAY, "a", true));
            }
            JsonObject page = StubServer.page(r, items, "items");
            page.add("gifts", new JsonArray());
            page.add("coupons", new JsonArray());
            return page;
        });
    }

    // A member's fame is the coins they sent to the family's anchors; anchors are ranked by the coins they received.
    private static void registerFamily(StubServer s, Store st) {
        s.on("FAMILY_DETAIL", "/family/detail", r -> {
            JsonObject f = st.get("families", r.need("family_id", "familyid"));
            return Json.ok("family", Json.obj("r", Json.str(f, "r"), "n", Json.str(f, "n"), "b", Json.str(f, "b"), "l", Json.num(f, "l"),
                    "h", Json.str(st.get("users", Json.str(f, "head")), "login"), "mc", f.getAsJsonArray("members").size(), "ac", f.getAsJsonArray("anchors").size()));
        });
        s.on("FAMILY_MEMBER_WEEK_RANK", "/family/member/rank/week", r -> {
            JsonObject f = st.get("families", r.need("familyid", "family_id"));
            List<String> anchors = strings(f.getAsJsonArray("anchors"));
            List<JsonObject> members = new ArrayList<>();
            JsonObject head = null;
            for (String uid : strings(f.getAsJsonArray("members"))) {
                int fame = 0;
                for (JsonObject g : st.list("gift_sends")) if (uid.equals(Json.str(g, "from")) && anchors.contains(Json.str(g, "to"))) fame += Json.num(g, "coin");
                JsonObject u = st.get("users", uid);
                JsonObject m = Json.obj("u", Long.parseLong(uid), "s", 1, "p", Long.parseLong(uid), "n", Json.str(u, "login"), "a", uid + "/" + Json.str(u, "icon"),
                        "t", uid.equals(Json.str(f, "head")) ? "head" : "member", "l", Json.num(u, "level"), "f", fame);
                if (uid.equals(Json.str(f, "head"))) head = m;
                members.add(m);
            }
            members.sort((a, b) -> Json.num(b, "f") - Json.num(a, "f"));
            JsonObject page = StubServer.page(r, members, "m");
            page.add("l", head);
            page.add("t", avatarTemplates());
            return page;
        });
        s.on("FAMILY_ANCHOR_SUPPORT", "/family/anchor/support", r -> {
            JsonObject f = st.get("families", r.need("familyid", "family_id"));
            List<JsonObject> out = new ArrayList<>();
            for (String uid : strings(f.getAsJsonArray("anchors"))) {
                int got = 0;
                for (JsonObject g : st.list("gift_sends")) if (uid.equals(Json.str(g, "to"))) got += Json.num(g, "coin");
                JsonObject u = st.get("users", uid);
                boolean live = false;
                for (JsonObject l : st.list("lives")) live |= uid.equals(Json.str(l, "user_id")) && Json.num(l, "status") == 1;
                out.add(Json.obj("fi", Long.parseLong(Json.str(f, "id")), "n", Json.str(u, "login"), "a", uid + "/" + Json.str(u, "icon"), "t", "member",
                        "i", Long.parseLong(uid), "p", Long.parseLong(uid), "s", 1, "c", got, "e", got, "l", live));
            }
            out.sort((a, b) -> Json.num(b, "c") - Json.num(a, "c"));
            JsonObject page = StubServer.page(r, out, "msg");
            page.add("t", avatarTemplates());
            return page;
        });
        // A user may found a family from level 30 on, and only while in none.
        s.on("FAMILY_CREATE_APPLY", "/family/create/apply", r -> {
            String me = r.needUser();
            for (JsonObject f : st.list("families")) if (strings(f.getAsJsonArray("members")).contains(me)) throw new StubServer.ApiError(-1, "你已经加入了家族");
            if (Json.num(st.get("users", me), "level") < 30) throw new StubServer.ApiError(-2, "等级达到30级才能创建家族");
            return Json.ok();
        });
    }

    // Going live in an audio room (contact_type 1): the user's room is reused, or made on first use.
    private static void registerGoLive(StubServer s, Store st) {
        s.on("LIVE_COVER_DATA", "/live/cover", r -> {
            JsonObject room = roomOf(st, r.needUser(), r.num("contact_type", 0));
            return room == null ? Json.ok() : Json.ok("cover_url", Json.str(room, "thumbnail_url"), "caption", Json.str(room, "content"));
        });
        // Games an anchor may host (those the server runs rounds of) start from level 5.
        s.on("LIVE_GAME_PERMISSION", "/live/game/permission", r -> {
            List<Integer> games = new ArrayList<>();
            if (Json.num(st.get("users", r.needUser()), "level") >= 5) for (JsonObject g : st.list("live_games")) games.add(Json.num(g, "id"));
            return Json.ok("msg", games);
        });
        s.on("NEW_LIVE_PUSH", "/live/push", r -> {
            String me = r.needUser();
            String title = r.str("content");
            if (title == null || title.trim().isEmpty()) throw new StubServer.ApiError(-1, "标题不能为空");
            int type = r.num("contact_type", 0);
            JsonObject room = roomOf(st, me, type);
            if (room == null) {
                room = st.add("lives", Json.obj("user_id", me, "room_type", type, "thumbnail_url", "", "live_url", "", "visitors_count", 0, "gift_value", 0));
                room.addProperty("room_id", Long.parseLong(Json.str(room, "id")));
            }
            room.addProperty("content", title.trim());
            room.addProperty("status", 1);
            room.addProperty("location", r.str("city") == null ? "" : r.str("city"));
            if (r.str("game_id") != null) room.addProperty("game_id", r.num("game_id", 0));
            return merge(Json.ok("rtmp_publish_url", "rtmp://live.host.example/live/" + Json.str(room, "room_id"), "stream_id", Json.str(room, "room_id")),
                    LiveApi.room(st, room, me));
        });
    }

    private static JsonObject roomOf(Store st, String uid, int type) {
        for (JsonObject l : st.list("lives")) if (uid.equals(Json.str(l, "user_id")) && Json.num(l, "room_type") == type) return l;
        return null;
    }

    private static JsonObject avatarTemplates() {
        return Json.obj("head", "https://static.host.example/avatar/$", "member", "https://static.host.example/avatar/$");
    }

    private static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsString());
        return out;
    }

    private static JsonObject merge(JsonObject into, JsonObject from) {
        for (String k : from.keySet()) into.add(k, from.get(k));
        return into;
    }

    /** The user's unexpired bag entry for a market item, or null. */
    private static JsonObject owned(Store st, String uid, String itemId) {
        if (uid == null) return null;
        for (JsonObject b : st.list("live_bag")) {
            if (uid.equals(Json.str(b, "user_id")) && itemId.equals(Json.str(b, "item_id"))
                    && b.get("expire").getAsLong() > System.currentTimeMillis() / 1000) return b;
        }
        return null;
    }

    // A task counts what the stored data shows (follows, a bound phone, gifts sent); status 1 to do,
    // 2 reward ready, -1 reward taken. Rewards are pieces; five pieces make a draw.
    private static void registerTasks(StubServer s, Store st) {
        s.on("LIVE_USER_TASK_LIST", "/live/task/list", r -> {
            String me = r.needUser();
            List<JsonObject> newbie = new ArrayList<>(), daily = new ArrayList<>();
            int pieces = 0;
            boolean claimedAny = false;
            for (JsonObject t : st.list("live_tasks")) {
                JsonObject o = task(st, t, me);
                if (Json.num(o, "status") == -1) {
                    pieces += Json.num(t, "rewardPiece");
                    claimedAny = true;
                }
                (t.has("newbie") ? newbie : daily).add(o);
            }
            return Json.ok("newbieTasks", newbie, "dailyTasks", daily, "pieceBalance", pieces, "piece4draw", 5, "neverreceiv", !claimedAny,
                    "intro", "https://static.host.example/live/task/help.html", "pieceDrawURL", "/live/task/piece_draw.html");
        });
        s.on("LIVE_USER_TASK_DRAW", "/live/task/draw", r -> {
            String me = r.needUser();
            JsonObject t = st.get("live_tasks", r.need("issueno"));
            int status = Json.num(task(st, t, me), "status");
            if (status == -1) throw new StubServer.ApiError(-1, "奖励已领取");
            if (status != 2) throw new StubServer.ApiError(-2, "任务未完成");
            st.set("task_claimed", Json.str(t, "id")).add(me);
            return Json.ok("rewardPiece", Json.num(t, "rewardPiece"));
        });
    }

    private static JsonObject task(Store st, JsonObject t, String uid) {
        String of = Json.str(t, "count_of");
        int count = 0;
        if ("follow".equals(of)) count = st.targetsOf("follow", uid).size();
        else if ("phone".equals(of)) count = Json.str(st.get("users", uid), "phone") != null ? 1 : 0;
        else for (JsonObject g : st.list("gift_sends")) if (uid.equals(Json.str(g, "from"))) count++;
        JsonObject o = Json.copy(t);
        o.addProperty("count", Math.min(count, Json.num(t, "needCount")));
        o.addProperty("status", st.has("task_claimed", Json.str(t, "id"), uid) ? -1 : count >= Json.num(t, "needCount") ? 2 : 1);
        return o;
    }

    private static void registerAudioRoom(StubServer s, Store st) {
        s.on("LIVE_EMCEE_LIST", "/live/list/emcee", r -> Json.ok("t", 5, "e", staff(st, "live_emcees", r.need("room_id"))));
        s.on("LIVE_ADMIN_LIST", "/live/admin/list", r -> Json.ok("t", 10, "m", staff(st, "live_admins", r.need("room_id"))));
        // The owner opens the channel of the room they went live in (its stream id is the room id).
        s.on("LIVE_ROOM_CREATE", "/live/room/create", r -> {
            String me = r.needUser(), stream = r.need("streamID");
            for (JsonObject l : st.list("lives")) {
                if (!stream.equals(Json.str(l, "room_id"))) continue;
                if (!me.equals(Json.str(l, "user_id"))) throw new StubServer.ApiError(-1, "不是你的直播间");
                return Json.ok("roomID", Json.num(l, "room_id"), "srvIP", "wss://live.host.example", "room_status", Json.obj("status", Json.num(l, "status")),
                        "balance", Json.num(st.get("users", me), "coin"), "online", r.server.relay.size(stream), "audio_info", LiveApi.audioInfo(l));
            }
            throw new StubServer.ApiError(-1500, "直播已结束");
        });
    }

    /** The users stored as emcees or admins of a room, as the panels list them. */
    private static List<JsonObject> staff(Store st, String coll, String room) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : st.list(coll)) {
            if (!room.equals(Json.str(a, "room_id"))) continue;
            JsonObject u = LiveApi.liveUser(st, Json.str(a, "user_id"));
            out.add(Json.obj("p_id", Long.parseLong(room), "i", Json.str(a, "user_id"), "n", Json.str(u, "n"), "a", Json.str(u, "a"), "s", 1, "s_id", Long.parseLong(Json.str(a, "user_id")), "l", Json.num(u, "l")));
        }
        return out;
    }

    /** The room's owner makes a user an emcee (p 205, "set" 1) or no longer (0); the room hears it. */
    static String emcee(Store st, String room, String uid, JsonObject msg) {
        JsonObject m = msg.getAsJsonObject("m");
        String target = Json.str(m, "t");
        JsonObject l = null;
        for (JsonObject x : st.list("lives")) if (room.equals(Json.str(x, "room_id"))) l = x;
        if (l == null || uid == null || !uid.equals(Json.str(l, "user_id")) || st.find("users", target) == null) return null;
        JsonObject row = null;
        for (JsonObject e : st.list("live_emcees")) if (room.equals(Json.str(e, "room_id")) && target.equals(Json.str(e, "user_id"))) row = e;
        if (Json.num(m, "set") == 1 && row == null) st.list("live_emcees").add(Json.obj("room_id", room, "user_id", target));
        if (Json.num(m, "set") == 0 && row != null) st.list("live_emcees").remove(row);
        return msg.toString();
    }

    /** An audio-room seat taken (p 203, seat "i") or left (p 204): the seats are stored per room and the whole list (p 211) goes to everyone. */
    static String seat(Store st, String room, String uid, JsonObject msg, java.util.function.Consumer<String> reply) {
        JsonObject m = msg.getAsJsonObject("m");
        String who = Json.num(m, "u") > 0 ? Json.str(m, "u") : uid;
        int pos = Json.num(m, "i");
        if (who == null || pos < 0 || pos > 8) return null;
        // p 204 leaves seat "i": its user, the owner or the emcee (seat 0) may free it.
        boolean take = Json.num(msg, "p") == 203, manager = false;
        for (JsonObject x : st.list("lives")) manager |= room.equals(Json.str(x, "room_id")) && who.equals(Json.str(x, "user_id"));
        for (JsonObject old : st.list("audio_seats")) manager |= room.equals(Json.str(old, "room")) && Json.num(old, "pos") == 0 && who.equals(Json.str(old, "user_id"));
        for (JsonObject old : new ArrayList<>(st.list("audio_seats"))) {
            if (!room.equals(Json.str(old, "room"))) continue;
            if (take ? who.equals(Json.str(old, "user_id")) || pos == Json.num(old, "pos") : pos == Json.num(old, "pos") && (manager || who.equals(Json.str(old, "user_id")))) st.list("audio_seats").remove(old);
        }
        if (take) st.list("audio_seats").add(Json.obj("room", room, "pos", pos, "user_id", who));
        JsonArray ms = new JsonArray();
        for (int i = 0; i < 9; i++) ms.add(Json.obj("m", 0, "d", 0));
        for (JsonObject t : st.list("audio_seats")) {
            if (!room.equals(Json.str(t, "room"))) continue;
            JsonObject u = LiveApi.liveUser(st, Json.str(t, "user_id"));
            ms.set(Json.num(t, "pos"), Json.obj("m", 0, "d", Long.parseLong(Json.str(t, "user_id")), "s", Json.num(u, "or"), "u", u));
        }
        String out = Json.obj("p", 211, "m", Json.obj("ms", ms)).toString();
        reply.accept(out);
        return out;
    }

    /**
     * A 1v1 call on the call room's channel (p 121, "m.p" the request): the caller dials (1) and
     * waits (status 1) while the host is asked (2); the host accepts (3) and both are put on one
     * media channel (status 3); either side closes (2) and both hear the end with the call's
     * length in seconds (status 5).
     */
    static String dial(Store st, LiveRelay relay, String room, String uid, JsonObject msg, java.util.function.Consumer<String> reply) {
        JsonObject m = msg.getAsJsonObject("m");
        int type = Json.num(m, "p");
        if (uid == null || (type != 1 && type != 2 && type != 3)) return null;
        JsonObject round = null;
        for (JsonObject c : st.list("adventure_rounds")) {
            if (room.equals(Json.str(c, "room")) && Json.num(c, "over") == 0 && (uid.equals(Json.str(c, "caller")) || uid.equals(Json.str(c, "host")))) round = c;
        }
        if (type == 1) {
            String host = Json.str(m, "c");
            if (round != null || host == null || st.find("users", host) == null) return null;
            round = st.add("adventure_rounds", Json.obj("room", room, "caller", uid, "host", host, "call_type", Json.num(m, "d"), "over", 0, "since", 0L));
            reply.accept(dialStatus(st, round, 1, 30).toString());
            relay.sendTo(room, host, dialStatus(st, round, 2, 30).toString());
            return null;
        }
        if (round == null) return null;
        if (type == 3 && uid.equals(Json.str(round, "host"))) {
            round.addProperty("since", System.currentTimeMillis());
            relay.broadcast(room, dialStatus(st, round, 3, 0).toString(), null);
        } else if (type == 2) {
            long since = round.get("since").getAsLong();
            round.addProperty("over", 1);
            relay.broadcast(room, dialStatus(st, round, 5, since == 0 ? 0 : (System.currentTimeMillis() - since) / 1000).toString(), null);
        }
        return null;
    }

    private static JsonObject dialStatus(Store st, JsonObject round, int status, long duration) {
        JsonObject caller = LiveApi.liveUser(st, Json.str(round, "caller")), host = LiveApi.liveUser(st, Json.str(round, "host"));
        long id = Long.parseLong(Json.str(round, "id"));
        return Json.obj("p", 122, "m", Json.obj("p", status, "i", id, "a", Json.num(caller, "i"), "o", 1, "c", Json.num(host, "i"), "s", 1,
                "n", Json.str(caller, "n"), "v", Json.str(caller, "a"), "e", Json.str(host, "n"), "r", Json.str(host, "a"), "d", Json.num(round, "call_type"),
                "m", Json.num(host, "i"), "w", Json.num(caller, "i"), "l", "call_" + id, "t", duration));
    }
}
