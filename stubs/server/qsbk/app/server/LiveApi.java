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
        // The room channel: heartbeats stay with the server, other messages go out with their
        // sender; a user coming in is told to the room with the online count, and the room's online
        // list follows (also when one leaves).
        s.relay.stamp = (room, uid, text, reply) -> {
            JsonObject m = com.google.gson.JsonParser.parseString(text).getAsJsonObject();
            if (Json.num(m, "p") == 0) return null;
            synchronized (st) {
                if (Json.num(m, "p") == 6) return gift(st, s.relay, room, uid, m, reply);
                if (Json.num(m, "p") == 24) return barrage(st, room, uid, m, reply);
                if (Json.num(m, "p") == 100) return sendEnvelope(st, room, uid, m, reply);
                if (Json.num(m, "p") == 101) return robEnvelope(st, uid, m, reply);
                if (Json.num(m, "p") == 203 || Json.num(m, "p") == 204) return LiveFeatApi.seat(st, room, uid, m, reply);
                if (Json.num(m, "p") == 205) return LiveFeatApi.emcee(st, room, uid, m);
                if (Json.num(m, "p") == 121) return LiveFeatApi.dial(st, s.relay, room, uid, m, reply);
                if (Json.num(m, "p") == 27 || Json.num(m, "p") == 28) return admin(st, s.relay, room, uid, m, reply);
                if (Json.num(m, "p") == 52) return mic(st, s.relay, room, uid, m, reply);
                if (Json.num(m, "p") == 111) return pk(st, s.relay, uid, m, reply);
                if (Json.num(m, "p") == 46) return LiveGames.bet(st, s.relay, room, uid, m, reply);
                if (m.get("m") == null || m.get("m").isJsonNull()) m.add("m", new JsonObject());
                if (uid != null && st.find("users", uid) != null && m.get("m") instanceof JsonObject) m.getAsJsonObject("m").add("u", roomUser(st, room, uid));
            }
            return m.toString();
        };
        // A user coming in also gets the offers the server holds for them (until taken).
        s.relay.enter = (room, uid) -> {
            synchronized (st) {
                if (st.find("users", uid) == null) return null;
                for (JsonObject o : st.list("live_offers")) {
                    if (uid.equals(Json.str(o, "user_id"))) s.relay.sendTo(room, uid, Json.obj("p", Json.num(o, "p"), "m", o.get("m")).toString());
                }
                LiveGames.enter(st, s.relay, room, uid);
                s.relay.broadcast(room, Json.obj("p", 4, "i", Long.parseLong(uid), "oc", s.relay.size(room), "m", Json.obj("u", roomUser(st, room, uid))).toString(), null);
                return online(st, s.relay, room);
            }
        };
        s.relay.leave = room -> {
            synchronized (st) {
                s.relay.broadcast(room, online(st, s.relay, room), null);
            }
        };
        // The live config: the gifts in one category, for video and audio rooms (a room's special gifts come with the room),
        // the room stickers by kind, the red envelopes a viewer may send and the preset gift counts; the 1v1 calls' gift box reads the same.
        StubServer.Handler config = r -> {
            List<Long> order = new ArrayList<>();
            for (JsonObject g : st.list("gifts")) if (!g.has("rooms")) order.add((long) Json.num(g, "gd"));
            JsonObject widgets = new JsonObject();
            for (JsonObject w : st.list("live_widgets")) {
                if (!widgets.has(Json.str(w, "kind"))) widgets.add(Json.str(w, "kind"), new com.google.gson.JsonArray());
                widgets.getAsJsonArray(Json.str(w, "kind")).add(w);
            }
            return Json.ok("config", Json.obj("ver", "1", "gift", st.list("gifts"), "live_widget", widgets,
                    "category", List.of(Json.obj("id", 1, "name", "礼物", "order", order)), "audio_category", List.of(Json.obj("id", 1, "name", "礼物", "order", order)), "barrage", st.list("live_barrages"),
                    "red_envelopes", st.settings.get("live_red_envelopes"), "send_count", st.settings.get("live_send_counts")));
        };
        s.on(null, "/live/config", config);
        s.on(null, "/adventure/config", config);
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
            return StubServer.page(r, out, "lives");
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
        // The room a viewer enters: its websocket host, status and the viewer's balance; the room's
        // notice (its intro as the owner set it, else the server's) opens the chat list; an audio
        // room also names its audio room and intro.
        s.on("LIVE_ROOM_SOURCE", "/live/room/source", r -> {
            JsonObject l = live(st, "room_id", r.need("room_id"));
            l.addProperty("visitors_count", Json.num(l, "visitors_count") + 1);
            // srvIP is the live host in websocket form; the relay itself is at server.wsUrl().
            JsonObject u = r.uid() == null ? null : st.get("users", r.uid());
            String intro = Json.str(l, "intro");
            return Json.ok("roomID", Json.num(l, "room_id"), "srvIP", "wss://live.host.example", "balance", u == null ? 0 : Json.num(u, "coin"),
                    "room_status", Json.obj("status", Json.num(l, "status")), "livetab", st.list("live_buttons"), "activities", st.list("live_activities"), "online", r.server.relay.size(r.need("room_id")),
                    "sys_msg", intro != null && !intro.isEmpty() ? intro : Json.str(st.settings, "live_notice"), "audio_info", audioInfo(l));
        });
        // The anchor ends the live: the room goes off air.
        s.on("LIVE_CLOSE", "/live/close", r -> {
            JsonObject l = live(st, "room_id", r.need("room_id"));
            if (!r.needUser().equals(Json.str(l, "user_id"))) throw new StubServer.ApiError(-1, "不是你的直播间");
            l.addProperty("status", 0);
            return Json.ok("room_id", Json.num(l, "room_id"), "visitors_count", Json.num(l, "visitors_count"));
        });
        // The room's menu: tools ("list") and games ("play").
        s.on("LIVE_MENU_OPTIONS", "/live/menu/options", r -> {
            List<JsonObject> list = new ArrayList<>(), play = new ArrayList<>();
            for (JsonObject o : st.list("live_menu")) ("play".equals(Json.str(o, "itype")) ? play : list).add(o);
            return Json.ok("list", list, "play", play);
        });
        // The treasure-box game: box prices per item, the user's luck and coins.
        s.on("LOTTERY_CONFIG", "/live/game/lottery/config", r -> {
            JsonObject conf = new JsonObject(), u = st.get("users", r.needUser());
            for (JsonObject b : st.list("lottery_boxes")) {
                JsonObject items = new JsonObject();
                for (String k : b.getAsJsonObject("prices").keySet()) items.add(k, Json.obj("box_price", b.getAsJsonObject("prices").get(k)));
                conf.add("boxconf" + Json.str(b, "id"), items);
            }
            return Json.ok("boxconf", conf, "luck1", Json.num(u, "lottery_luck"), "luck1_len", 200, "show", 0, "coin", Json.num(u, "coin"));
        });
        // A draw: the item's price is paid, each opened box gives the dearest gift its share buys.
        s.on("LOTTERY_DRAW", "/live/game/lottery/draw", r -> {
            JsonObject u = st.get("users", r.needUser()), box = st.find("lottery_boxes", r.need("box_tp"));
            String idx = r.need("box_idx");
            if (box == null || !box.getAsJsonObject("prices").has(idx)) throw new StubServer.ApiError(-1, "宝箱不存在");
            int price = box.getAsJsonObject("prices").get(idx).getAsInt(), count = "10001".equals(idx) ? 10 : 1;
            if (Json.num(u, "coin") < price) throw new StubServer.ApiError(-2, "余额不足");
            u.addProperty("coin", Json.num(u, "coin") - price);
            u.addProperty("lottery_luck", Json.num(u, "lottery_luck") + count);
            JsonObject prize = null;
            for (JsonObject g : st.list("gifts")) {
                if (prize == null || (Json.num(g, "pr") <= price / count && Json.num(g, "pr") > Json.num(prize, "pr"))) prize = g;
            }
            List<JsonObject> result = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                result.add(Json.obj("rwd_tp", 1, "rwd_nm", Json.str(prize, "gn"), "rwd_ig", Json.str(prize, "ig"), "rwd_cnt", "1", "rwd_desc", Json.str(prize, "gn")));
            }
            return Json.ok("result", result, "box_result", new ArrayList<>(), "luck1", Json.num(u, "lottery_luck"), "luck2", 0,
                    "coin", Json.num(u, "coin"), "tot_eq_value", Json.num(prize, "pr") * count);
        });
        // The gold game: items with their current period, what is left of it and the user's own share.
        s.on("GOLD_CONFIG", "/live/game/gold/config", r -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject g : st.list("gold_items")) {
                JsonObject item = g.deepCopy();
                int mine = 0;
                for (JsonObject j : st.list("gold_joins")) {
                    if (Json.str(j, "eid").equals(Json.str(g, "id")) && Json.str(j, "rid").equals(Json.str(g, "rid")) && Json.str(j, "user_id").equals(r.uid())) mine += Json.num(j, "sre");
                }
                item.addProperty("us", mine);
                items.add(item);
            }
            return Json.ok("data", items, "refq", 5);
        });
        s.on("GOLD_NOTICE", "/live/game/gold/notice", r -> Json.ok("data", new ArrayList<>(), "refq", 60));
        // A join: sre shares of the item's period, paid in coins (type 0) or package coins (type 1).
        s.on("GOLD_JOIN", "/live/game/gold/join", r -> {
            JsonObject u = st.get("users", r.needUser()), g = st.find("gold_items", r.need("eid"));
            int count = Integer.parseInt(r.need("sre"));
            if (g == null || Json.num(g, "sta") != 1) throw new StubServer.ApiError(-721, "本期已结束");
            if (!Json.str(g, "rid").equals(r.str("rid")) || count <= 0 || count > Json.num(g, "rs")) throw new StubServer.ApiError(-723, "数据已更新");
            String purse = "1".equals(r.str("type")) ? "package_coin" : "coin";
            int cost = count * Json.num(g, "1".equals(r.str("type")) ? "zc" : "dc");
            if (Json.num(u, purse) < cost) throw new StubServer.ApiError(-722, "余额不足");
            u.addProperty(purse, Json.num(u, purse) - cost);
            g.addProperty("rs", Json.num(g, "rs") - count);
            if (Json.num(g, "rs") == 0) g.addProperty("sta", 2);
            st.list("gold_joins").add(Json.obj("eid", Json.str(g, "id"), "rid", Json.str(g, "rid"), "user_id", r.uid(), "sre", count));
            return Json.ok("coin", Json.num(u, "coin"), "package_coin", Json.num(u, "package_coin"));
        });
        // The mining game: each mine (silver "s", gold "g") hides a gift in each cell; a dug cell shows it.
        s.on("GAME_MINING_CONFIG", "/live/game/mining/config", r -> {
            JsonObject u = st.get("users", r.needUser()), conf = Json.ok("coin", Json.num(u, "coin"), "package_coin", Json.num(u, "package_coin"), "show_g", 0);
            for (JsonObject m : st.list("mines")) {
                List<JsonObject> items = new ArrayList<>();
                for (com.google.gson.JsonElement c : m.getAsJsonArray("cells")) items.add(mineCell(st, c.getAsJsonObject()));
                String k = Json.str(m, "kind");
                conf.add(k + "_mine_info", Json.obj("mine_tp", Json.str(m, "id"), "round_id", Json.num(m, "round_id"), "items", items));
                conf.addProperty(k + "_cost", Json.num(m, "cost"));
                if ("g".equals(k)) conf.addProperty("show_g", 1);
            }
            return conf;
        });
        s.on("GAME_MINING_NOTICE", "/live/game/mining/notice", r -> {
            JsonObject out = Json.ok("itv_ts", 60);
            for (JsonObject m : st.list("mines")) {
                List<JsonObject> records = new ArrayList<>();
                for (com.google.gson.JsonElement e : m.getAsJsonArray("cells")) {
                    JsonObject c = e.getAsJsonObject(), g = mineCell(st, c);
                    if (c.has("dug_by")) records.add(Json.obj("un", Json.str(st.get("users", Json.str(c, "dug_by")), "login"), "gn", Json.str(g, "n"), "gc", Json.num(g, "c"), "gid", Json.num(g, "g"), "img", Json.str(g, "gi")));
                }
                out.add(Json.str(m, "kind") + "_records", Json.of(records));
            }
            return out;
        });
        // A dig: the cell sent (mine_idx) of the mine's round is paid and shows its gift; a dug cell can't be dug again.
        s.on("GAME_MINING_DRAW", "/live/game/mining/draw", r -> {
            JsonObject u = st.get("users", r.needUser()), m = st.find("mines", r.need("mine_tp")), cell = null;
            if (m == null || !String.valueOf(Json.num(m, "round_id")).equals(r.str("round_id"))) throw new StubServer.ApiError(-295, "本轮已结束");
            com.google.gson.JsonArray cells = m.getAsJsonArray("cells");
            int idx = -1;
            for (int i = 0; i < cells.size(); i++) if (r.need("mine_idx").equals(Json.str(cells.get(i).getAsJsonObject(), "i"))) idx = i;
            if (idx >= 0) cell = cells.get(idx).getAsJsonObject();
            if (cell == null || cell.has("dug_by")) throw new StubServer.ApiError(-295, "这里已经挖过了");
            String purse = "1".equals(r.str("coin_type")) ? "package_coin" : "coin";
            if (Json.num(u, purse) < Json.num(m, "cost")) throw new StubServer.ApiError(-275, "余额不足");
            u.addProperty(purse, Json.num(u, purse) - Json.num(m, "cost"));
            cell.addProperty("dug_by", r.uid());
            JsonObject g = mineCell(st, cell);
            // The room is told the dug cell (its place t/i in the mine and its gift), so open mining panels show it.
            if (r.str("room_id") != null) s.relay.broadcast(r.str("room_id"), Json.obj("p", 222, "i", Long.parseLong(r.uid()), "m", Json.obj("t", Long.parseLong(Json.str(m, "id")), "i", idx,
                    "g", Json.num(g, "g"), "p", Json.str(g, "gi"), "n", Json.str(g, "n"), "c", Json.num(g, "c"), "b", Json.num(g, "big"), "u", liveUser(st, r.uid()))).toString(), null);
            return Json.ok("draw_item", g, "coin", Json.num(u, "coin"), "package_coin", Json.num(u, "package_coin"), "g_free_cnt", 0, "s_free_cnt", 0);
        });
        // Quick replies of the room: the first three on the strip, the rest in the panel.
        s.on("LIVE_CHAT_HOT_WORDS_LABEL", "/live/chat/hotwords", r -> {
            List<String> words = new ArrayList<>();
            for (JsonObject w : st.list("live_hot_words")) words.add(Json.str(w, "text"));
            return Json.ok("data", words.subList(0, Math.min(3, words.size())), "more", words.subList(Math.min(3, words.size()), words.size()));
        });
        // A creator's room (the last one they opened), the creator named by id whatever source the
        // app sends (this server has one id space); -1500 when they have none.
        s.on("LIVE_DETAIL", "/live/detail", r -> {
            JsonObject o = room(st, live(st, "user_id", r.need("creator_id")), r.uid());
            o.addProperty("err", 0);
            return o;
        });
        s.on("USER_INFO", "/user/*/info", r -> {
            String uid = r.str("query_source_id", "user_id") != null ? r.str("query_source_id", "user_id") : r.var(0);
            return Json.ok("user", user(st, uid, r.uid()), "gallery", new ArrayList<>(), "cover_video", null);
        });
        // A live user, with the family they are an anchor of.
        s.on("LIVE_USER_INFO", "/live/user/info", r -> {
            String uid = r.need("query_source_id", "user_id", "uid");
            JsonObject family = null;
            for (JsonObject f : st.list("families")) {
                if (f.has("anchors") && f.getAsJsonArray("anchors").contains(new com.google.gson.JsonPrimitive(uid))) {
                    family = Json.obj("fid", Long.parseLong(Json.str(f, "id")), "n", Json.str(f, "n"), "r", Json.str(f, "r"), "b", Json.str(f, "b"));
                }
            }
            return Json.ok("user", user(st, uid, r.uid()), "support_family", family);
        });
        s.on("USER_FOLLOW_NEW", "/user/follow", r -> follow(st, r, r.need("f_uid", "uid"), true));
        s.on("USER_UNFOLLOW_NEW", "/user/unfollow", r -> follow(st, r, r.need("unf_uid", "uid"), false));
        s.on("RECOMMEND_ANCHOR_LIST", "/live/list/recommend", r -> feeds(st, r, 0, true));
        // Anchors an anchor may invite to a PK: the others whose video room is on air; the matchers
        // are those of them waiting for a random match.
        s.on("LIVE_PK_LIST", "/live/pk/list", r -> {
            String me = r.needUser();
            List<JsonObject> out = new ArrayList<>(), matchers = new ArrayList<>();
            for (JsonObject l : st.list("lives")) {
                String anchor = Json.str(l, "user_id");
                if (Json.num(l, "status") != 1 || Json.num(l, "room_type") != 0 || anchor.equals(me)) continue;
                JsonObject u = liveUser(st, anchor);
                out.add(Json.obj("AnchorId", Long.parseLong(anchor), "AnchorSource", 1, "Name", Json.str(u, "n"), "Avatar", Json.str(u, "a"),
                        "room_id", Json.num(l, "room_id"), "visitor", r.server.relay.size(Json.str(l, "room_id"))));
                if (st.list("pk_matchers").contains(l)) matchers.add(out.get(out.size() - 1));
            }
            return Json.ok("msg", out, "matchers", matchers);
        });
        // The special gifts of the room asked for.
        s.on("LIVE_SPEC_GIFT", "/live/gift/special", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject g : st.list("gifts")) if (g.has("rooms") && g.getAsJsonArray("rooms").contains(new com.google.gson.JsonPrimitive(r.need("roomid")))) out.add(g);
            return Json.ok("gift_list", out);
        });
        // The newcomer's gift for a bound phone: the offer is taken and its gifts go to the user's package.
        s.on("NEWER_BIND_PHONE_GIFT", "/live/newer/bindphone/gift", r -> {
            String me = r.needUser();
            JsonObject offer = null;
            for (JsonObject o : st.list("live_offers")) if (me.equals(Json.str(o, "user_id")) && Json.num(o, "p") == 136) offer = o;
            if (offer == null) throw new StubServer.ApiError(-1, "没有可领取的礼物");
            if (Json.str(st.get("users", me), "phone") == null) throw new StubServer.ApiError(-1, "请先绑定手机号");
            st.list("live_offers").remove(offer);
            JsonObject m = offer.getAsJsonObject("m");
            st.add("live_gift_packages", Json.obj("user_id", me, "gd", Json.num(m, "g"), "n", Json.num(m, "n")));
            return Json.ok("data", Json.obj("g", Json.num(m, "g"), "n", Json.num(m, "n")));
        });
        // The newcomer's special gift: its frames come as a zip that the offer names with its md5;
        // its checkout makes an order for the offered gift at the offer's price, unpaid until a payment says otherwise.
        byte[] frames = giftFrames();
        for (JsonObject o : st.list("live_offers")) if (Json.num(o, "p") == 220) o.getAsJsonObject("m").addProperty("m", md5(frames));
        s.on(null, "/live/newer/gift/frames.zip", r -> new StubServer.Raw(200, "application/zip", null, frames));
        s.on("NEWER_SPECIAL_GIFT_ALI", "/live/newer/gift/ali", r -> giftOrder(st, r, 1));
        s.on("NEWER_SPECIAL_GIFT_WECHAT", "/live/newer/gift/wechat", r -> giftOrder(st, r, 0));
        s.on("GET_BALANCE", "/user/balance", r -> {
            JsonObject u = st.get("users", r.needUser());
            return Json.ok("balance", Json.num(u, "coin"), "coin", Json.num(u, "coin"), "data", Json.obj("balance", Json.num(u, "coin")));
        });
    }

    /** The special gift's frame animation: a zip of two PNG frames, the same bytes on every call. */
    private static byte[] giftFrames() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            for (int i = 0; i < 2; i++) {
                java.util.zip.ZipEntry e = new java.util.zip.ZipEntry("frame_" + i + ".png");
                e.setTime(0);
                zip.putNextEntry(e);
                zip.write(MediaApi.png(60, 60));
                zip.closeEntry();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An order for the gift the user is offered (way 0 WeChat, 1 Alipay, as the charge orders). */
    private static JsonObject giftOrder(Store st, StubServer.Req r, int way) {
        String me = r.needUser();
        JsonObject m = null;
        for (JsonObject o : st.list("live_offers")) if (me.equals(Json.str(o, "user_id")) && Json.num(o, "p") == 220) m = o.getAsJsonObject("m");
        if (m == null || !r.need("gift_id").equals(Json.str(m, "gd"))) throw new StubServer.ApiError(-1, "没有可购买的礼物");
        String price = String.valueOf(Json.num(m, "mn") / 100.0);
        JsonObject order = st.add("charge_orders", Json.obj("user_id", me, "gd", Json.num(m, "gd"), "to_id", r.need("toid"), "price", price, "way", way, "status", "unpaid"));
        String id = Json.str(order, "id");
        return way == 1 ? Json.ok("res", "out_trade_no=" + id + "&total_fee=" + price)
                : Json.ok("res", Json.obj("appid", "wx.host.example", "partnerid", "stub", "prepayid", id, "noncestr", id,
                "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay", "sign", id));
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

    /** An audio room's own id and the intro its owner stored (/live/notice/change); null for a video room. */
    static JsonObject audioInfo(JsonObject l) {
        return Json.num(l, "room_type") != 1 ? null : Json.obj("audio_room_id", Json.str(l, "room_id"), "intro", Json.str(l, "intro") == null ? "" : Json.str(l, "intro"));
    }

    private static JsonObject live(Store st, String key, String value) {
        JsonObject found = null;
        for (JsonObject l : st.list("lives")) if (value.equals(Json.str(l, key))) found = l;
        if (found == null) throw new StubServer.ApiError(-1500, "直播已结束");
        return found;
    }

    static JsonObject room(Store st, JsonObject l, String viewer) {
        JsonObject o = Json.copy(l);
        o.addProperty("stream_id", Json.str(l, "room_id"));
        o.add("author", user(st, Json.str(l, "user_id"), viewer));
        o.add("share", Json.obj("title", Json.str(l, "content"), "caption", Json.str(st.get("users", Json.str(l, "user_id")), "login") + "正在直播",
                "url", "https://m.host.example/live/" + Json.str(l, "room_id")));
        o.remove("user_id");
        return o;
    }

    /** A user as the live part's User reads it (platform id, origin and origin_id; the shown ID, the user id for users made later). */
    static JsonObject user(Store st, String uid, String viewer) {
        JsonObject u = st.get("users", uid);
        long id = Long.parseLong(uid);
        return Json.obj("id", id, "origin", 1, "origin_id", id, "nick_id", u.has("nick_id") ? Json.str(u, "nick_id") : uid, "name", Json.str(u, "login"), "headurl", "https://static.host.example/avatar/" + uid + "/" + Json.str(u, "icon"),
                "intro", Json.str(u, "signature"), "gender", Json.str(u, "gender"), "age", Json.num(u, "age"), "level", Json.num(u, "level"), "level_anchor", anchorLevel(st, uid),
                "is_follow", st.has("follow", uid, viewer), "is_block", st.has("black", uid, viewer),
                "follow_count", st.targetsOf("follow", uid).size(), "followed_count", st.set("follow", uid).size());
    }

    /** An anchor's level: one for each 100 coins of gifts they received, from 1. */
    static int anchorLevel(Store st, String uid) {
        int got = 0;
        for (JsonObject g : st.list("gift_sends")) if (uid.equals(Json.str(g, "to"))) got += Json.num(g, "coin");
        return 1 + got / 100;
    }

    /**
     * A gift sent in a room: the sender pays price x count from their coins (-2 when short), the
     * receiver gets the value (a row of gift_sends), the sender is told the new balance and the room, the sender too, sees the gift.
     */
    private static String gift(Store st, LiveRelay relay, String room, String uid, JsonObject msg, java.util.function.Consumer<String> reply) {
        JsonObject m = msg.getAsJsonObject("m"), gift = null;
        for (JsonObject g : st.list("gifts")) if (Json.num(g, "gd") == Json.num(m, "g")) gift = g;
        JsonObject sender = uid == null ? null : st.find("users", uid);
        int count = Math.max(1, Json.num(m, "c"));
        // The receiver is the one the gift names (a seat's user, the other side of a 1v1 call), else the room's anchor;
        // a call room has no live of its own.
        JsonObject l = null;
        for (JsonObject x : st.list("lives")) if (room.equals(Json.str(x, "room_id"))) l = x;
        String anchor = st.find("users", String.valueOf(Json.str(m, "r"))) != null ? Json.str(m, "r") : Json.str(l, "user_id");
        if (gift == null || sender == null || anchor == null) {
            reply.accept(Json.obj("p", 9, "m", Json.obj("e", -1, "m", "礼物不存在")).toString());
            return null;
        }
        long cost = (long) Json.num(gift, "pr") * count;
        if (Json.num(sender, "coin") < cost) {
            reply.accept(Json.obj("p", 9, "m", Json.obj("e", -2, "m", "余额不足")).toString());
            return null;
        }
        sender.addProperty("coin", Json.num(sender, "coin") - cost);
        if (l != null) l.addProperty("gift_value", Json.num(l, "gift_value") + cost);
        reply.accept(Json.obj("p", 10, "m", Json.obj("c", Json.num(sender, "coin"))).toString());
        pkGift(st, relay, room, uid, cost);
        st.add("gift_sends", Json.obj("from", uid, "to", anchor, "gift_id", Json.num(gift, "gd"), "count", count, "coin", cost));
        // The sender carries his level progress and next-level total as /user/exp gives them, for his gift box.
        JsonObject u = liveUser(st, uid), exp = LiveFeatApi.exp(st, uid);
        u.add("e", exp.get("e"));
        u.add("fe", exp.get("a"));
        String seen = Json.obj("p", 6, "i", Long.parseLong(uid), "gc", Json.num(l, "gift_value"), "m", Json.obj("g", Json.num(gift, "gd"), "c", count,
                "t", Long.parseLong(anchor), "tn", Json.str(st.get("users", anchor), "login"), "u", u)).toString();
        reply.accept(seen);
        return seen;
    }

    /** A barrage of a priced type (m.t) is paid from the sender's coins like a gift (-2 when short); a plain one is free. */
    private static String barrage(Store st, String room, String uid, JsonObject msg, java.util.function.Consumer<String> reply) {
        JsonObject m = msg.getAsJsonObject("m"), sender = uid == null ? null : st.find("users", uid), type = null;
        for (JsonObject b : st.list("live_barrages")) if (Json.str(b, "t").equals(Json.str(m, "t"))) type = b;
        if (sender == null || (Json.str(m, "t") != null && type == null)) {
            reply.accept(Json.obj("p", 9, "m", Json.obj("e", -1, "m", "弹幕不存在")).toString());
            return null;
        }
        int cost = type == null ? 0 : Json.num(type, "p");
        if (Json.num(sender, "coin") < cost) {
            reply.accept(Json.obj("p", 9, "m", Json.obj("e", -2, "m", "余额不足")).toString());
            return null;
        }
        sender.addProperty("coin", Json.num(sender, "coin") - cost);
        m.addProperty("p", cost);
        m.add("u", roomUser(st, room, uid));
        if (cost > 0) reply.accept(Json.obj("p", 10, "m", Json.obj("c", Json.num(sender, "coin"))).toString());
        return msg.toString();
    }

    /** The room's viewers (the anchor aside) with the online count, as the room's online list. */
    private static String online(Store st, LiveRelay relay, String room) {
        String anchor = null;
        for (JsonObject l : st.list("lives")) if (room.equals(Json.str(l, "room_id"))) anchor = Json.str(l, "user_id");
        List<JsonObject> viewers = new ArrayList<>();
        for (String uid : relay.users(room)) {
            if (st.find("users", uid) != null && !uid.equals(anchor)) viewers.add(Json.obj("i", Long.parseLong(uid), "s", 1, "a", Json.str(liveUser(st, uid), "a")));
        }
        return Json.obj("p", 22, "oc", relay.size(room), "m", Json.obj("r", viewers)).toString();
    }

    /**
     * A red envelope: the sender pays its coins, the room is told it is there (the password stays
     * with the server). Each of the s viewers who give the password gets an even share.
     */
    private static String sendEnvelope(Store st, String room, String uid, JsonObject msg, java.util.function.Consumer<String> reply) {
        JsonObject m = msg.getAsJsonObject("m"), sender = uid == null ? null : st.find("users", uid);
        int coin = Json.num(m, "c"), size = Json.num(m, "s");
        if (sender == null || coin <= 0 || size <= 0 || Json.str(m, "p") == null) {
            reply.accept(Json.obj("p", 9, "m", Json.obj("e", -1, "m", "红包参数错误")).toString());
            return null;
        }
        if (Json.num(sender, "coin") < coin) {
            reply.accept(Json.obj("p", 9, "m", Json.obj("e", -2, "m", "余额不足")).toString());
            return null;
        }
        sender.addProperty("coin", Json.num(sender, "coin") - coin);
        List<JsonObject> all = st.list("red_envelopes");
        JsonObject e = Json.obj("id", String.valueOf(all.size() + 1), "room", room, "password", Json.str(m, "p"), "coin", coin, "size", size, "robbers", new ArrayList<>());
        all.add(e);
        String text = Json.obj("p", 103, "i", Long.parseLong(uid), "m", Json.obj("u", liveUser(st, uid), "ei", List.of(Json.obj("i", all.size(), "ls", 0)))).toString();
        reply.accept(text);
        return text;
    }

    private static String robEnvelope(Store st, String uid, JsonObject msg, java.util.function.Consumer<String> reply) {
        JsonObject m = msg.getAsJsonObject("m"), e = st.find("red_envelopes", Json.str(m, "i")), robber = uid == null ? null : st.find("users", uid);
        com.google.gson.JsonArray robbers = e == null ? null : e.getAsJsonArray("robbers");
        String error = e == null || robber == null ? "红包不存在" : !Json.str(e, "password").equals(Json.str(m, "p")) ? "口令不对哦"
                : robbers.contains(new com.google.gson.JsonPrimitive(uid)) ? "你已经抢过这个红包了" : robbers.size() >= Json.num(e, "size") ? "红包已被抢完" : null;
        if (error != null) {
            reply.accept(Json.obj("p", 9, "m", Json.obj("e", -1, "m", error)).toString());
            return null;
        }
        int share = Json.num(e, "coin") / Json.num(e, "size");
        robbers.add(uid);
        robber.addProperty("coin", Json.num(robber, "coin") + share);
        reply.accept(Json.obj("p", 102, "i", Long.parseLong(uid), "m", Json.obj("c", share, "i", Json.num(e, "id"), "u", liveUser(st, uid))).toString());
        return null;
    }

    /**
     * The anchor makes a user an admin of the room (27) or no longer (28), at most 10 admins; only
     * that user is told.
     */
    private static String admin(Store st, LiveRelay relay, String room, String uid, JsonObject msg, java.util.function.Consumer<String> reply) {
        boolean on = Json.num(msg, "p") == 27;
        String target = Json.str(msg.getAsJsonObject("m"), "t");
        JsonObject l = live(st, "room_id", room), row = null;
        int count = 0;
        for (JsonObject a : st.list("live_admins")) {
            if (!room.equals(Json.str(a, "room_id"))) continue;
            count++;
            if (Json.str(a, "user_id").equals(target)) row = a;
        }
        String error = uid == null || !uid.equals(Json.str(l, "user_id")) ? "只有主播可以设置管理员" : target == null || st.find("users", target) == null ? "用户不存在"
                : on && row == null && count >= 10 ? "管理员已满" : null;
        if (error != null) {
            reply.accept(Json.obj("p", 9, "m", Json.obj("e", -1, "m", error)).toString());
            return null;
        }
        if (on && row == null) st.list("live_admins").add(Json.obj("room_id", room, "user_id", target));
        if (!on && row != null) st.list("live_admins").remove(row);
        relay.sendTo(room, target, Json.obj("p", on ? 27 : 28, "i", Long.parseLong(uid), "m", Json.obj("t", Long.parseLong(target),
                "m", on ? "你已被主播设为管理员" : "你已被主播取消管理员", "u", liveUser(st, uid))).toString());
        return null;
    }

    /**
     * A mic link (m.i the linked user): the anchor invites (1), the user answers with voice (2),
     * video (3) or no (4), either side closes (5). Everyone, the sender too, hears it with the
     * user's name and avatar; a link made or closed is also told to the room as 53.
     */
    private static String mic(Store st, LiveRelay relay, String room, String uid, JsonObject msg, java.util.function.Consumer<String> reply) {
        JsonObject m = msg.getAsJsonObject("m");
        String who = Json.str(m, "i");
        int op = Json.num(m, "o");
        boolean anchor = uid != null && uid.equals(Json.str(live(st, "room_id", room), "user_id"));
        if (who == null || st.find("users", who) == null || (op == 1 && !anchor) || (op >= 2 && op <= 4 && !who.equals(uid)) || (op == 5 && !anchor && !who.equals(uid))) {
            reply.accept(Json.obj("p", 9, "m", Json.obj("e", -1, "m", "连麦失败")).toString());
            return null;
        }
        if (Json.str(m, "c") == null || Json.str(m, "c").isEmpty()) m.addProperty("c", "live_mic_" + room);
        JsonObject u = liveUser(st, who);
        m.addProperty("n", Json.str(u, "n"));
        m.addProperty("a", Json.str(u, "a"));
        relay.broadcast(room, msg.toString(), null);
        if (op == 2 || op == 3 || op == 5) {
            msg.addProperty("p", 53);
            relay.broadcast(room, msg.toString(), null);
        }
        return null;
    }

    /**
     * A PK between two anchors' rooms (initiator ii in room ir, receiver ri in room rr): the
     * initiator invites (1) or takes it back (2), the receiver accepts (4) or declines (5), either
     * ends it (12). Both rooms hear it with both anchors' names and avatars and each anchor's mic
     * id; an invitation starts a new round, an acceptance names the channel and starts the PK, an
     * end takes both rooms out of it (10), the other anchor told first (12). An anchor who asks
     * for a random match (15) is matched with one who asked before, as if invited and accepted.
     */
    private static String pk(Store st, LiveRelay relay, String uid, JsonObject msg, java.util.function.Consumer<String> reply) {
        JsonObject m = msg.getAsJsonObject("m");
        int ps = Json.num(m, "ps");
        String ii = Json.str(m, "ii"), ri = Json.str(m, "ri"), ir = Json.str(m, "ir"), rr = Json.str(m, "rr");
        JsonObject from = null, to = null;
        for (JsonObject l : st.list("lives")) {
            if (Json.str(l, "room_id").equals(ir)) from = l;
            if (Json.str(l, "room_id").equals(rr)) to = l;
        }
        if ((ps == 15 || ps == 16) && from != null && Json.str(from, "user_id").equals(uid) && Json.num(from, "status") == 1) {
            to = from;
            from = match(st, from, msg, reply);
            if (from == null) return null;
            ii = Json.str(from, "user_id");
            ir = Json.str(from, "room_id");
            ri = uid;
            rr = Json.str(to, "room_id");
            ps = 4;
            m = Json.obj("ps", ps, "ii", Long.parseLong(ii), "is", 1, "ir", Long.parseLong(ir), "ri", Long.parseLong(ri), "rs", 1, "rr", Long.parseLong(rr));
            msg = Json.obj("p", 111, "m", m);
            st.list("pk_rounds").add(Json.obj("ir", ir, "rr", rr));
        }
        boolean ok = from != null && to != null && !ir.equals(rr) && Json.str(from, "user_id").equals(ii) && Json.str(to, "user_id").equals(ri)
                && ((ps == 1 || ps == 2) && ii.equals(uid) || (ps == 4 || ps == 5) && ri.equals(uid) || ps == 12 && (ii.equals(uid) || ri.equals(uid)));
        if (!ok || Json.num(from, "status") != 1 || Json.num(to, "status") != 1) {
            reply.accept(Json.obj("p", 9, "m", Json.obj("e", -1, "m", "PK失败")).toString());
            return null;
        }
        JsonObject u = liveUser(st, ii);
        m.addProperty("in", Json.str(u, "n"));
        m.addProperty("ia", Json.str(u, "a"));
        JsonObject v = liveUser(st, ri);
        m.addProperty("rn", Json.str(v, "n"));
        m.addProperty("ra", Json.str(v, "a"));
        m.addProperty("im", Long.parseLong(ii));
        m.addProperty("rm", Long.parseLong(ri));
        if (ps == 1) m.addProperty("r", st.list("pk_rounds").size() + 1);
        if (ps == 1) st.list("pk_rounds").add(Json.obj("ir", ir, "rr", rr));
        if (ps == 4) m.addProperty("c", "live_pk_" + ir + "_" + rr);
        relay.broadcast(ir, msg.toString(), null);
        relay.broadcast(rr, msg.toString(), null);
        JsonObject round = null;
        for (JsonObject o : st.list("pk_rounds")) if (ir.equals(Json.str(o, "ir")) && rr.equals(Json.str(o, "rr"))) round = o;
        int at = round == null ? 0 : Json.num(round, "ps");
        if (ps == 4 && round != null && at == 0) startPk(st, relay, round, Json.str(m, "c"), ii, ri);
        if (ps == 12 && (at == 6 || at == 9)) {
            round.addProperty("ps", 10);
            relay.broadcast(uid.equals(ii) ? rr : ir, pkRoom(st, relay, round, 12, 0), null);
            tellPk(relay, round, pkRoom(st, relay, round, 10, 0));
        }
        return null;
    }

    /** A PK's length and its punishment's, and how long an anchor waits for a random match, in seconds. */
    private static final int PK_TIME = 300, PUNISH_TIME = 60, MATCH_TIME = 30;

    /**
     * An anchor's room asks for a random match (15) or takes it back (16): the room of an anchor
     * who asked before is taken from the waiting list and returned; else the anchor is told the
     * request with the time left and waits MATCH_TIME seconds on the list (16 takes them off).
     */
    private static JsonObject match(Store st, JsonObject live, JsonObject msg, java.util.function.Consumer<String> reply) {
        List<JsonObject> waiting = st.list("pk_matchers");
        waiting.remove(live);
        if (Json.num(msg.getAsJsonObject("m"), "ps") == 15 && !waiting.isEmpty()) return waiting.remove(0);
        msg.getAsJsonObject("m").addProperty("pl", MATCH_TIME);
        reply.accept(msg.toString());
        if (Json.num(msg.getAsJsonObject("m"), "ps") == 16) return null;
        waiting.add(live);
        later(st, MATCH_TIME, () -> waiting.remove(live));
        return null;
    }

    /**
     * An accepted PK runs PK_TIME seconds (6, then 7 for the last ten), then both rooms see the
     * result (8) and the punishment (9, with the top gifter as MVP) for PUNISH_TIME seconds until
     * it ends (10).
     */
    private static void startPk(Store st, LiveRelay relay, JsonObject round, String channel, String ii, String ri) {
        round.add("c", Json.of(channel));
        round.add("ii", Json.of(ii));
        round.add("ri", Json.of(ri));
        round.add("il", new JsonObject());
        round.add("rl", new JsonObject());
        round.addProperty("ps", 6);
        tellPk(relay, round, pkRoom(st, relay, round, 6, PK_TIME));
        later(st, PK_TIME - 10, () -> {
            if (Json.num(round, "ps") == 6) tellPk(relay, round, pkRoom(st, relay, round, 7, 10));
        });
        later(st, PK_TIME, () -> {
            if (Json.num(round, "ps") != 6) return;
            round.addProperty("ps", 9);
            tellPk(relay, round, pkRoom(st, relay, round, 8, 0));
            tellPk(relay, round, pkRoom(st, relay, round, 9, PUNISH_TIME));
            String mvp = mvp(round);
            if (mvp != null) tellPk(relay, round, pkEffect(st, round, 2, mvp));
        });
        later(st, PK_TIME + PUNISH_TIME, () -> {
            if (Json.num(round, "ps") != 9) return;
            round.addProperty("ps", 10);
            tellPk(relay, round, pkRoom(st, relay, round, 10, 0));
        });
    }

    /**
     * A gift in a room of a running PK adds its coins to that anchor's side; both rooms see the
     * new points, and the PK's first gift is shown with its sender (134).
     */
    private static void pkGift(Store st, LiveRelay relay, String room, String uid, long cost) {
        for (JsonObject round : st.list("pk_rounds")) {
            String k = Json.num(round, "ps") != 6 ? null : room.equals(Json.str(round, "ir")) ? "i" : room.equals(Json.str(round, "rr")) ? "r" : null;
            if (k == null) continue;
            boolean first = Json.num(round, "ic") + Json.num(round, "rc") == 0;
            JsonObject gifts = round.getAsJsonObject(k + "l");
            round.addProperty(k + "c", Json.num(round, k + "c") + cost);
            gifts.addProperty(uid, Json.num(gifts, uid) + cost);
            if (first) tellPk(relay, round, pkEffect(st, round, 1, uid));
            tellPk(relay, round, pkRoom(st, relay, round, 11, 0));
        }
    }

    /**
     * The PK as both rooms see it (112): for the initiator (i) and the receiver (r), the anchor,
     * room, mic id, points (a point is 100 coins), visitors and top three gifters; with the
     * result (1 initiator, 2 receiver, 3 draw) and the MVP once it is over.
     */
    private static String pkRoom(Store st, LiveRelay relay, JsonObject round, int ps, int left) {
        JsonObject m = Json.obj("ps", ps, "pl", left, "ty", 3, "c", Json.str(round, "c"));
        for (String k : new String[] {"i", "r"}) {
            JsonObject u = liveUser(st, Json.str(round, k + "i"));
            List<JsonObject> rank = new ArrayList<>();
            for (String g : gifters(round.getAsJsonObject(k + "l"))) rank.add(Json.obj("i", Long.parseLong(g), "s", 1, "a", Json.str(liveUser(st, g), "a")));
            m.add(k + "i", u.get("i"));
            m.addProperty(k + "s", 1);
            m.add(k + "n", u.get("n"));
            m.add(k + "a", u.get("a"));
            m.addProperty(k + "r", Long.parseLong(Json.str(round, k + "r")));
            m.add(k + "m", u.get("i"));
            m.addProperty(k + "p", Json.num(round, k + "c") / 100);
            m.addProperty(k + "v", relay.size(Json.str(round, k + "r")));
            m.add(k + "l", Json.of(rank.subList(0, Math.min(3, rank.size()))));
        }
        if (ps == 8 || ps == 9) {
            int ic = Json.num(round, "ic"), rc = Json.num(round, "rc");
            m.addProperty("pr", ic > rc ? 1 : ic < rc ? 2 : 3);
            String mvp = mvp(round);
            if (mvp != null) m.addProperty("vu", Long.parseLong(mvp));
            if (mvp != null) m.addProperty("vs", 1);
        }
        return Json.obj("p", 112, "m", m).toString();
    }

    /** A PK effect (134): the first gift (1) or the MVP (2), with the gifter and the room they gave in. */
    private static String pkEffect(Store st, JsonObject round, int type, String uid) {
        String room = round.getAsJsonObject("il").has(uid) ? Json.str(round, "ir") : Json.str(round, "rr");
        return Json.obj("p", 134, "m", Json.obj("s", type, "tr", Long.parseLong(room), "d", Long.parseLong(uid), "o", 1, "u", liveUser(st, uid))).toString();
    }

    /** The gifters of one side, most coins first. */
    private static List<String> gifters(JsonObject gifts) {
        List<String> out = new ArrayList<>(gifts.keySet());
        out.sort((a, b) -> Json.num(gifts, b) - Json.num(gifts, a));
        return out;
    }

    /** Who gave the most in the PK, either side; null when nobody gave. */
    private static String mvp(JsonObject round) {
        String best = null;
        int most = 0;
        for (String k : new String[] {"il", "rl"}) {
            JsonObject gifts = round.getAsJsonObject(k);
            for (String g : gifts.keySet()) {
                if (Json.num(gifts, g) > most) best = g;
                most = Math.max(most, Json.num(gifts, g));
            }
        }
        return best;
    }

    private static void tellPk(LiveRelay relay, JsonObject round, String text) {
        relay.broadcast(Json.str(round, "ir"), text, null);
        relay.broadcast(Json.str(round, "rr"), text, null);
    }

    private static void later(Store st, int seconds, Runnable task) {
        java.util.concurrent.CompletableFuture.runAsync(() -> {
            synchronized (st) {
                task.run();
            }
        }, java.util.concurrent.CompletableFuture.delayedExecutor(seconds, java.util.concurrent.TimeUnit.SECONDS));
    }

    /** A user as a room message carries it. */
    static JsonObject liveUser(Store st, String uid) {
        JsonObject u = st.get("users", uid);
        return Json.obj("i", Long.parseLong(uid), "n", Json.str(u, "login"), "a", "https://static.host.example/avatar/" + uid + "/" + Json.str(u, "icon"),
                "l", Json.num(u, "level"), "or", 1);
    }

    /** A mine cell as the game shows it: the gift (g, gi, n, c) only once the cell is dug. */
    private static JsonObject mineCell(Store st, JsonObject cell) {
        JsonObject g = null;
        for (JsonObject o : st.list("gifts")) if (Json.num(o, "gd") == Json.num(cell, "gd")) g = o;
        if (!cell.has("dug_by") || g == null) return Json.obj("i", Json.num(cell, "i"), "g", 0);
        return Json.obj("i", Json.num(cell, "i"), "g", Json.num(g, "gd"), "gi", Json.str(g, "ig"), "n", Json.str(g, "gn"), "c", Json.num(cell, "c"), "big", Json.num(cell, "big"));
    }

    /** The user as the room sees them: "m" 1 for the room's admins. */
    private static JsonObject roomUser(Store st, String room, String uid) {
        JsonObject u = liveUser(st, uid);
        for (JsonObject a : st.list("live_admins")) if (room.equals(Json.str(a, "room_id")) && uid.equals(Json.str(a, "user_id"))) u.addProperty("m", 1);
        return u;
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
