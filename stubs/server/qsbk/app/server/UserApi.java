// Part of the back-end stand-in (see StubServer): login, user info, follows and fans.
package qsbk.app.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class UserApi {
    private UserApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        // One device at a time: a password login ends the user's other sessions (they get 107).
        s.on("LOGIN", "/user/login", r -> {
            String token = st.login(r.need("login", "name"), r.need("pass", "password"));
            st.revokeOthers(st.userOfToken(token), token);
            return loggedIn(st, token);
        });
        s.on("PHONE_LOGIN", "/user/login/mobile", r -> {
            String mobile = r.need("mobile", "phone");
            checkCode(st, mobile, "login", r.need("code"));
            JsonObject u = byPhone(st, mobile);
            if (u == null) throw new StubServer.ApiError(20002, "该手机号未注册");
            return loggedIn(st, st.tokenFor(Json.str(u, "id")));
        });
        // Each request texts a new six-digit code, kept per phone and purpose (login, bind_phone, ...).
        s.on("GET_CODE", "/user/code/get", r -> {
            String mobile = mobileOf(st, r);
            if (!mobile.matches("1\\d{10}")) throw new StubServer.ApiError(20001, "手机号格式不正确");
            String code = String.format("%06d", java.util.concurrent.ThreadLocalRandom.current().nextInt(1000000));
            st.set("code", mobile + "/" + r.str("purpose")).clear();
            st.set("code", mobile + "/" + r.str("purpose")).add(code);
            st.list("sms").add(Json.obj("mobile", mobile, "purpose", r.str("purpose"), "code", code));
            return Json.ok();
        });
        // The texts sent, as the phones received them.
        s.on(null, "/sms", r -> Json.ok("sent", st.list("sms")));
        // A checked code is exchanged for a one-off secret that a following step can show.
        s.on("VERIFY_CODE", "/user/code/verify", r -> {
            String mobile = mobileOf(st, r);
            checkCode(st, mobile, r.str("purpose"), r.need("code"));
            String secret = java.util.UUID.randomUUID().toString();
            st.set("secret", mobile).add(secret);
            return Json.ok("secret", secret);
        });
        s.on("RESET_PWD", "/user/password/reset", r -> {
            String mobile = mobileOf(st, r);
            checkCode(st, mobile, "reset_password", r.need("code"));
            JsonObject u = byPhone(st, mobile);
            if (u == null) throw new StubServer.ApiError(20002, "该手机号未注册");
            String pass = r.need("pass", "password", "new_pass");
            if (pass.length() < 6) throw new StubServer.ApiError(20004, "密码至少6位");
            u.addProperty("password", pass);
            return Json.ok();
        });
        // A third-party account is known by what its SDK handed over (for WeChat the auth code): a linked one
        // logs in; an unknown one gets 114 until a nickname ("login") comes with it, which makes the user.
        s.on("THIRDPARTY_LOGIN", "/user/login/thirdparty", r -> {
            String sns = r.need("sns") + ":" + r.need("token");
            for (JsonObject u : st.list("users")) if (sns.equals(Json.str(u, "sns"))) return loggedIn(st, st.tokenFor(Json.str(u, "id")));
            String name = r.str("login");
            if (name == null) throw new StubServer.ApiError(114, "请完善资料");
            for (JsonObject u : st.list("users")) if (name.equals(Json.str(u, "login"))) throw new StubServer.ApiError(20005, "昵称已被使用");
            JsonObject u = st.add("users", Json.obj("login", name, "sns", sns, "role", "n", "level", 1));
            return loggedIn(st, st.tokenFor(Json.str(u, "id")));
        });
        // The notification and privacy switches, kept per user as 0/1 values.
        s.on("USER_SETTINGS", "/user/settings", r -> Json.ok("settings", settings(st, r.needUser())));
        s.on("USER_SETTINGS_UPDATE", "/user/settings/update", r -> {
            JsonObject set = settings(st, r.needUser());
            for (java.util.Map.Entry<String, String> e : r.params.entrySet()) {
                if (e.getKey().matches("(notify|privacy)_\\w+") && e.getValue().matches("[01]")) set.addProperty(e.getKey(), Integer.parseInt(e.getValue()));
            }
            return Json.ok("settings", set);
        });
        s.on("LOGOUT", "/user/logout", r -> {
            st.logout(r.token);
            return Json.ok();
        });
        s.on("URL_USER_INFO", "/user/*/info/update", r -> {
            JsonObject u = full(st, r.var(0), r.uid());
            return Json.ok("userdata", u, "user", u);
        });
        s.on("REL_FOLLOW", "/user/*/follow", r -> follow(st, r, true));
        s.on("REL_UNFOLLOW", "/user/*/unfollow", r -> follow(st, r, false));
        s.on("REL_MY_FANS", "/user/*/fans", r -> ImApi.fans(st, r, users(st, new ArrayList<>(st.set("follow", r.var(0))), r.needUser())));
        s.on("REL_MY_FOLLOW", "/user/*/follows", r -> StubServer.page(r, users(st, st.targetsOf("follow", r.var(0)), r.uid()), "data"));
        s.on("REL_GET_FRIENDS", "/user/*/friends", r -> {
            List<String> ids = new ArrayList<>();
            for (String f : st.targetsOf("follow", r.var(0))) if (st.has("follow", r.var(0), f)) ids.add(f);
            return StubServer.page(r, users(st, ids, r.uid()), "data");
        });
        s.on("REL_ADD_BLACKLIST", "/user/*/blacklist/add", r -> black(st, r, true));
        s.on("REL_REMOVE_FAN", "/user/*/fans/remove", r -> {
            String me = r.needUser();
            st.set("follow", me).remove(r.var(0));
            return Json.ok("relationship", relation(st, me, r.var(0)));
        });
        // Sign-in ranking by days: type 0 the caller's follows (and the caller), else everyone; type 2 counts
        // only this week's sign-ins (from Monday, Beijing time), the others the run of days.
        s.on("CHECK_IN_RANK", "/circle/sign/rank", r -> {
            String viewer = r.str("uid") != null ? r.str("uid") : r.uid();
            String monday = java.time.LocalDate.now(java.time.ZoneId.of("Asia/Shanghai")).with(java.time.DayOfWeek.MONDAY).toString();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject u : st.list("users")) {
                String id = Json.str(u, "id");
                if (r.num("type", 1) == 0 && !id.equals(viewer) && !st.has("follow", id, viewer)) continue;
                int days = Json.num(u, "sign_days");
                if (r.num("type", 1) == 2) {
                    days = 0;
                    for (String day : st.set("signed", id)) if (day.compareTo(monday) >= 0) days++;
                }
                if (days > 0) out.add(Json.obj("days", days, "user", brief(st, id)));
            }
            out.sort((a, b) -> Json.num(b, "days") - Json.num(a, "days"));
            for (int i = 0; i < out.size(); i++) out.get(i).addProperty("rank", i + 1);
            return StubServer.page(r, out, "items");
        });
        s.on("REL_MOVEOFF_BLACKLIST", "/user/*/blacklist/remove", r -> {
            String me = r.needUser();
            st.set("black", r.need("uid")).remove(me);
            return Json.ok("relationship", relation(st, me, r.need("uid")));
        });
        s.on("BLACKLIST_ADD", "/user/blacklist/add/*", r -> black(st, r, true));
        s.on("BLACKLIST_DELETE", "/user/blacklist/delete/*", r -> black(st, r, false));
        // An admin sends a user to the black house for "time" days.
        s.on("ADMIN_SUSPENDED", "/admin/user/suspend", r -> {
            needAdmin(st, r);
            String uid = r.need("uid", "user_id");
            st.get("users", uid);
            st.add("punishments", Json.obj("user_id", uid, "content", r.str("reason") == null ? "" : r.str("reason"),
                    "limit_deadline", java.time.LocalDate.now().plusDays(Math.max(1, r.num("time", 1))).toString()));
            return Json.ok();
        });
        // Remarks are the caller's private names for other users.
        s.on("REMARK_LIST", "/user/remarks", r -> {
            String me = r.needUser();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject rm : st.list("remarks")) if (me.equals(Json.str(rm, "owner"))) out.add(Json.obj("uid", Json.str(rm, "uid"), "remark", Json.str(rm, "remark")));
            return Json.ok("remarks", out);
        });
        s.on("REMARK_SET", "/user/remark/set", r -> {
            String me = r.needUser(), uid = r.need("uid");
            st.get("users", uid);
            String remark = r.str("remark") == null ? "" : r.str("remark").trim();
            if (remark.length() > 16) throw new StubServer.ApiError(20030, "备注最多16个字");
            st.list("remarks").removeIf(rm -> me.equals(Json.str(rm, "owner")) && uid.equals(Json.str(rm, "uid")));
            if (!remark.isEmpty()) st.list("remarks").add(Json.obj("owner", me, "uid", uid, "remark", remark));
            return Json.ok("uid", uid, "remark", remark);
        });
        s.on("LAISEE_DETAIL", "/laisee/*/detail", r -> {
            JsonObject l = Json.copy(st.find("laisees", r.var(0)));
            if (l == null || r.str("secret") == null || !r.str("secret").equals(Json.str(l, "secret"))) throw new StubServer.ApiError(40004, "红包不存在");
            l.add("sender", brief(st, Json.str(l, "sender_id")));
            l.addProperty("got", st.has("laisee_got", r.var(0), r.uid()));
            return Json.ok("laisee", l);
        });
        s.on("BLACKLIST_LIST", "/user/*/blacklist", r -> {
            if (!r.var(0).equals(r.needUser())) throw new StubServer.ApiError(-110, "没有权限");
            return StubServer.page(r, users(st, st.targetsOf("black", r.var(0)), r.uid()), "data");
        });
        s.on("BIND_PHONE", "/user/phone/bind", r -> {
            JsonObject u = st.get("users", r.needUser());
            String mobile = r.need("mobile", "phone");
            checkCode(st, mobile, "bind_phone", r.need("code"));
            if (byPhone(st, mobile) != null) throw new StubServer.ApiError(20006, "该手机号已被绑定");
            // Replacing a bound phone takes the secret that verifying the old one gave out.
            String old = Json.str(u, "phone");
            if (old != null && !st.set("secret", old).remove(String.valueOf(r.str("secret")))) throw new StubServer.ApiError(20007, "请先验证原手机号");
            u.addProperty("phone", mobile);
            return Json.ok("phone", mobile);
        });
        s.on("BLACK_HOUSE", "/blackhouse/list", r -> StubServer.page(r, punishments(st, null), "punishs"));
        s.on("MY_BLACK_HOUSE", "/blackhouse/mine", r -> StubServer.page(r, punishments(st, r.needUser()), "punishs"));
        s.on("SET_PAY_PWD", "/wallet/password/set", r -> {
            JsonObject u = st.get("users", r.needUser());
            checkCode(st, mobileOf(st, r), "set_paypass", r.need("code"));
            u.addProperty("paypass", payPass(r.need("paypass")));
            return Json.ok();
        });
        s.on("RESET_PAY_PWD", "/wallet/password/reset", r -> {
            JsonObject u = st.get("users", r.needUser());
            checkCode(st, mobileOf(st, r), "reset_paypass", r.need("code"));
            u.addProperty("paypass", payPass(r.need("paypass")));
            return Json.ok("token", r.token);
        });
        s.on("MODIFY_PAY_PWD", "/wallet/password/modify", r -> {
            JsonObject u = st.get("users", r.needUser());
            if (!r.need("old_password").equals(Json.str(u, "paypass"))) throw new StubServer.ApiError(30002, "原支付密码错误");
            u.addProperty("paypass", payPass(r.need("new_password")));
            return Json.ok();
        });
        s.on("WALLET_RECORDS", "/wallet/records", r -> records(st, r, "money"));
        s.on("WALLET_COIN_RECORDS", "/wallet/coin/records", r -> records(st, r, "coin"));
        s.on("PERSONA_CHANGE_BG", "/user/cover/change", r -> {
            JsonObject u = st.get("users", r.needUser());
            u.addProperty("bg", r.need("bg"));
            return Json.ok("bg", r.need("bg"));
        });
        // GET tells whether the caller signed in today (Beijing time) and the run of days; POST signs.
        s.on("CIRCLE_SIGN_DAYS", "/circle/sign/days", r -> {
            JsonObject u = st.get("users", r.needUser());
            String today = java.time.LocalDate.now(java.time.ZoneId.of("Asia/Shanghai")).toString();
            boolean signed = today.equals(Json.str(u, "sign_date"));
            if (r.isPost() && !signed) {
                u.addProperty("sign_days", Json.num(u, "sign_days") + 1);
                u.addProperty("sign_date", today);
                st.set("signed", Json.str(u, "id")).add(today);
                signed = true;
            }
            return Json.ok("days", Json.num(u, "sign_days"), "is_sign", signed, "today", today, "nick_status", 0);
        });
        s.on("TOTAL_VISTOR_URL", "/user/visitors/total", r -> {
            JsonObject u = st.get("users", r.needUser());
            return Json.ok("tuv", Json.num(u, "visitors"), "duv", Json.num(u, "visitors_today"), "iuv", 0,
                    "award", u.has("award") ? u.get("award") : Json.obj("is_show", false, "link", "", "icon", "", "type", 0));
        });
        s.on("PERSONAL_STATISTICS_URL", "/user/*/statistics", r -> {
            String uid = r.var(0);
            int posts = 0;
            for (JsonObject a : st.list("articles")) if (uid.equals(Json.str(a, "user_id"))) posts++;
            int circle = 0;
            for (JsonObject a : st.list("circle_articles")) if (uid.equals(Json.str(a, "user_id"))) circle++;
            int smile = 0;
            for (JsonObject a : st.list("articles")) if (uid.equals(Json.str(a, "user_id"))) smile += Json.num(a, "up") + st.set("up", Json.str(a, "id")).size();
            return Json.ok("my_article_num", posts, "circle_article_num", circle, "smile", smile,
                    "fans_num", st.set("follow", uid).size(), "follow_num", st.targetsOf("follow", uid).size());
        });
        s.on("WALLET_BALANCE", "/wallet/balance", r -> {
            JsonObject u = st.get("users", r.needUser());
            return WalletApi.balance(st, u);
        });
    }

    private static JsonObject settings(Store st, String uid) {
        JsonObject u = st.get("users", uid);
        if (!u.has("settings")) u.add("settings", new JsonObject());
        return u.getAsJsonObject("settings");
    }

    /** The phone a code goes to: the one sent, else the logged-in user's. */
    private static String mobileOf(Store st, StubServer.Req r) {
        String mobile = r.str("mobile", "phone");
        if (mobile == null && r.uid() != null) mobile = Json.str(st.get("users", r.uid()), "phone");
        if (mobile == null) throw new StubServer.ApiError(1, "缺少参数 mobile");
        return mobile;
    }

    private static String payPass(String p) {
        if (!p.matches("\\d{6}")) throw new StubServer.ApiError(30011, "支付密码为6位数字");
        return p;
    }

    /** Records of one kind, newest first, paged by offset (the last record id seen). */
    private static JsonObject records(Store st, StubServer.Req r, String kind) {
        String uid = r.needUser();
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject rec : st.list("wallet_records")) {
            if (uid.equals(Json.str(rec, "user_id")) && kind.equals(Json.str(rec, "kind"))) all.add(rec);
        }
        int from = 0;
        String offset = r.str("offset");
        for (int i = 0; offset != null && i < all.size(); i++) if (offset.equals(Json.str(all.get(i), "record_id"))) from = i + 1;
        List<JsonObject> page = all.subList(from, Math.min(all.size(), from + r.count()));
        boolean more = from + page.size() < all.size();
        return Json.ok("records", page, "has_more", more ? 1 : 0,
                "offset", page.isEmpty() ? "" : Json.str(page.get(page.size() - 1), "record_id"));
    }

    /** Posting in circles needs a bound phone: 40006 for comments, 30014 for posts. */
    static String needPhone(Store st, StubServer.Req r, int code) {
        String uid = r.needUser();
        if (Json.str(st.get("users", uid), "phone") == null) throw new StubServer.ApiError(code, "请先绑定手机号");
        return uid;
    }

    static void needAdmin(Store st, StubServer.Req r) {
        if (!"admin".equals(Json.str(st.get("users", r.needUser()), "role"))) throw new StubServer.ApiError(-110, "没有权限");
    }

    private static JsonObject black(Store st, StubServer.Req r, boolean on) {
        String me = r.needUser();
        st.get("users", r.var(0));
        if (on) {
            st.set("black", r.var(0)).add(me);
            st.set("follow", r.var(0)).remove(me);
        } else {
            st.set("black", r.var(0)).remove(me);
        }
        return Json.ok("relationship", relation(st, me, r.var(0)));
    }

    private static List<JsonObject> punishments(Store st, String uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : st.list("punishments")) {
            if (uid != null && !uid.equals(Json.str(p, "user_id"))) continue;
            JsonObject o = Json.copy(p);
            JsonObject user = brief(st, Json.str(p, "user_id"));
            // The list reads the avatar from the user's mediumPicUrl.
            if (user != null) user.addProperty("mediumPicUrl", "https://static.host.example/avatar/0/" + Json.str(user, "id") + "/medium/" + Json.str(user, "icon"));
            o.add("user", user);
            out.add(o);
        }
        return out;
    }

    private static JsonObject byPhone(Store st, String mobile) {
        for (JsonObject u : st.list("users")) if (mobile.equals(Json.str(u, "phone"))) return u;
        return null;
    }

    /** A code sent to a phone for a purpose is good for one use, for that purpose. */
    private static void checkCode(Store st, String mobile, String purpose, String code) {
        if (!st.set("code", mobile + "/" + purpose).remove(code)) throw new StubServer.ApiError(20005, "验证码错误");
    }

    private static JsonObject loggedIn(Store st, String token) {
        JsonObject u = full(st, st.userOfToken(token), null);
        u.addProperty("token", token);
        return Json.ok("token", token, "user", u, "userdata", u);
    }

    private static JsonObject follow(Store st, StubServer.Req r, boolean on) {
        String me = r.needUser();
        String other = r.need("uid", "user_id");
        st.get("users", other);
        if (me.equals(other)) throw new StubServer.ApiError(20020, "不能关注自己");
        if (on) st.set("follow", other).add(me);
        else st.set("follow", other).remove(me);
        return Json.ok("relationship", relation(st, me, other), "fans_count", st.set("follow", other).size());
    }

    /** How uid relates to other, as the app's Relationship strings. */
    static String relation(Store st, String uid, String other) {
        if (uid == null || other == null) return "no_rel";
        if (uid.equals(other)) return "myself";
        if (st.has("black", other, uid)) return "black";
        boolean iFollow = st.has("follow", other, uid), follows = st.has("follow", uid, other);
        if (iFollow && follows) return "friend";
        if (iFollow) return "follow_unreplied";
        return follows ? "fan" : "no_rel";
    }

    private static List<JsonObject> users(Store st, List<String> ids, String viewer) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : ids) {
            JsonObject b = brief(st, id);
            if (b != null) {
                b.addProperty("relationship", relation(st, viewer, id));
                out.add(b);
            }
        }
        return out;
    }

    /** The short user object embedded in posts and comments. */
    static JsonObject brief(Store st, String uid) {
        JsonObject u = st.find("users", uid);
        if (u == null) return null;
        return Json.obj("id", Json.str(u, "id"), "uid", Json.str(u, "id"), "login", Json.str(u, "login"),
                "name", Json.str(u, "login"), "icon", Json.str(u, "icon"), "avatar", Json.str(u, "icon"),
                "gender", Json.str(u, "gender"), "age", Json.num(u, "age"), "level", Json.num(u, "level"),
                "role", Json.str(u, "role"), "created_at", Json.num(u, "created_at"));
    }

    static JsonObject full(Store st, String uid, String viewer) {
        JsonObject u = Json.copy(st.get("users", uid));
        u.remove("password");
        u.remove("paypass");
        u.remove("sns");
        u.addProperty("has_pay_pwd", st.get("users", uid).has("paypass") ? 1 : 0);
        u.addProperty("is_me", uid.equals(viewer));
        u.addProperty("uid", uid);
        u.addProperty("user_id", uid);
        u.addProperty("fans_count", st.set("follow", uid).size());
        u.addProperty("follow_count", st.targetsOf("follow", uid).size());
        int posts = 0;
        for (JsonObject a : st.list("articles")) if (uid.equals(Json.str(a, "user_id"))) posts++;
        u.addProperty("qs_count", posts);
        u.addProperty("relationship", relation(st, viewer, uid));
        return u;
    }
}
