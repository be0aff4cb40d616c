// Part of the back-end stand-in (see StubServer): withdrawal account and withdrawals, real-name
// checks (against the "id_registry" of the seed), charge orders. Payments stay unpaid.
package qsbk.app.server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class WalletApi {
    /** The key the app's real-name screens encrypt the name and ID number with. */
    private static final String AUTH_KEY = "YOUR_16_CHAR_KEY";
    private static final BigDecimal MIN_WITHDRAW = new BigDecimal("1");

    private WalletApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        StubServer.Handler bind = r -> {
            JsonObject u = st.get("users", r.needUser());
            u.addProperty("withdraw_account", r.need("account"));
            u.addProperty("withdraw_name", r.need("name"));
            return Json.ok("account", r.need("account"), "name", r.need("name"));
        };
        s.on("WITHDRAW_ACCOUNT", "/user/withdraw/account", bind);
        s.on("BINGDING", "/withdraw/account/bind", bind);
        s.on("WITHDRAW", "/user/withdraw", r -> {
            JsonObject u = st.get("users", r.needUser());
            if (!u.has("withdraw_account")) throw new StubServer.ApiError(30020, "请先绑定提现账号");
            BigDecimal amount = new BigDecimal(r.need("amount")).setScale(2, BigDecimal.ROUND_DOWN);
            BigDecimal money = money(u);
            if (amount.compareTo(MIN_WITHDRAW) < 0 || amount.compareTo(money) > 0) throw new StubServer.ApiError(30021, "提现金额无效");
            u.addProperty("money", money.subtract(amount));
            String time = java.time.LocalDate.now().toString();
            st.add("withdrawals", Json.obj("user_id", Json.str(u, "id"), "type", 0, "amount", amount.toPlainString(),
                    "account", Json.str(u, "withdraw_account"), "time", time, "status", "审核中"));
            st.list("wallet_records").add(0, Json.obj("record_id", "w" + System.nanoTime(), "user_id", Json.str(u, "id"), "kind", "money",
                    "money", "-" + amount.toPlainString(), "pos", 0, "cnt", "提现", "source", "withdraw", "created_at", System.currentTimeMillis() / 1000));
            return Json.ok("money", money(u).toPlainString());
        });
        s.on("WITHDRAW_RECORDS", "/withdraw/records", r -> {
            String uid = r.needUser();
            int type = r.num("type", 0);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject w : st.list("withdrawals")) {
                if (uid.equals(Json.str(w, "user_id")) && Json.num(w, "type") == type) out.add(w);
            }
            return Json.ok("records", out, "info_msg", "提现1-3个工作日到账，点此查看说明", "info_url", "https://static.host.example/withdraw/help.html");
        });

        // Real-name check: the name and ID number must match an entry of the registry; each miss
        // counts, and the state code tells the app where to go: 1 passed, 4 manual review, 5 locked.
        s.on("AUTH_VERIFY", "/auth/verify", r -> {
            JsonObject u = st.get("users", r.needUser());
            String mobile = decrypt(r.str("mobile")), code = decrypt(r.str("smscode"));
            if (mobile != null && code != null && !st.set("code", mobile).remove(code)) throw new StubServer.ApiError(20005, "验证码错误");
            if (Json.num(u, "auth_code") == 5) return Json.ok("is_pass", 0, "reject_reason", "认证失败次数过多，请稍后再试");
            String name = decrypt(r.need("name")), card = decrypt(r.need("idcard"));
            for (JsonObject id : st.list("id_registry")) {
                if (card.equalsIgnoreCase(Json.str(id, "idcard")) && name.equals(Json.str(id, "name"))) {
                    u.addProperty("auth_code", 1);
                    u.addProperty("real_name", name);
                    return Json.ok("is_pass", 1, "reject_reason", "认证成功");
                }
            }
            int fails = Json.num(u, "auth_fails") + 1;
            u.addProperty("auth_fails", fails);
            u.addProperty("auth_code", fails >= 3 ? 5 : 4);
            return Json.ok("is_pass", 0, "reject_reason", "姓名与身份证号不一致");
        });
        s.on("AUTH_VERIFY_QUERY", "/auth/verify/query", r -> {
            JsonObject u = st.get("users", r.needUser());
            if (Json.num(u, "auth_code") != 1) throw new StubServer.ApiError(30030, "未通过认证");
            return Json.ok("code", 1);
        });
        s.on("AUTH_IS_VERIFIED", "/auth/verified", r -> {
            JsonObject u = st.get("users", r.needUser());
            return Json.ok("code", Json.num(u, "auth_code"), "manual", Json.num(u, "auth_manual"));
        });
        // Manual review: the photo comes as a multipart "file", the encrypted name and ID in the query.
        s.on("AUTH_MANUAL_PHOTO", "/auth/manual/photo", r -> review(st, r, decrypt(r.need("name")), decrypt(r.need("idcard"))));
        s.on("AUTH_ABROAD", "/auth/abroad", r -> review(st, r, r.need("name"), r.need("idcard")));

        s.on("CHARGE_DIAMONDS", "/charge/diamonds", r -> Json.ok("diamonds", st.list("diamonds")));
        // An order is made for the chosen product and way; it stays unpaid until a payment says otherwise.
        s.on("CHARGE_ORDER", "/charge/order", r -> {
            String uid = r.needUser();
            JsonObject d = null;
            for (JsonObject o : st.list("diamonds")) if (r.need("pd").equals(Json.str(o, "pd"))) d = o;
            if (d == null) throw new StubServer.ApiError(404, "商品不存在");
            int way = r.num("way", 0);
            JsonObject order = st.add("charge_orders", Json.obj("user_id", uid, "pd", Json.str(d, "pd"), "price", Json.str(d, "pr"), "way", way, "status", "unpaid"));
            String id = Json.str(order, "id");
            return way == 0 ? Json.ok("order_id", id, "order", Json.obj("appid", "wx.host.example", "partnerid", "stub", "prepayid", id,
                    "noncestr", id, "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "package", "Sign=WXPay", "sign", id))
                    : Json.ok("order_id", id, "order_info", "out_trade_no=" + id + "&total_fee=" + Json.str(d, "pr"));
        });
        s.on("CHARGE_ORDERS", "/charge/orders", r -> {
            String uid = r.needUser();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : st.list("charge_orders")) if (uid.equals(Json.str(o, "user_id"))) out.add(o);
            return Json.ok("orders", out);
        });
    }

    /** Adds coins won to the user and writes the coin record that the wallet lists and counts. */
    static void credit(Store st, JsonObject u, int coin, String recordId, String cnt, String source) {
        u.addProperty("coin", Json.num(u, "coin") + coin);
        st.list("wallet_records").add(0, Json.obj("record_id", recordId, "user_id", Json.str(u, "id"), "kind", "coin",
                "coin", String.valueOf(coin), "pos", 1, "cnt", cnt, "source", source, "created_at", System.currentTimeMillis() / 1000));
    }

    /** The balance answer: money, coins (with those won today and in all, from the records) and what the withdraw button needs. */
    static JsonObject balance(Store st, JsonObject u) {
        long dayStart = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
        int today = 0, total = 0;
        for (JsonObject rec : st.list("wallet_records")) {
            if (!Json.str(u, "id").equals(Json.str(rec, "user_id")) || !"coin".equals(Json.str(rec, "kind")) || Json.num(rec, "pos") != 1) continue;
            total += Json.num(rec, "coin");
            if (rec.get("created_at").getAsLong() >= dayStart) today += Json.num(rec, "coin");
        }
        return Json.ok("money", money(u).toPlainString(), "coin", String.valueOf(Json.num(u, "coin")), "today_coin", today, "total_coin", total,
                "withdraw", Json.obj("min_money", MIN_WITHDRAW.toPlainString(), "desc", "提现", "binded", u.has("withdraw_account") ? 1 : 0,
                        "ali_account", u.has("withdraw_account") ? Json.str(u, "withdraw_account") : ""));
    }

    private static BigDecimal money(JsonObject u) {
        String m = Json.str(u, "money");
        return m == null ? BigDecimal.ZERO : new BigDecimal(m);
    }

    private static JsonObject review(Store st, StubServer.Req r, String name, String card) {
        JsonObject u = st.get("users", r.needUser());
        if (name == null || name.trim().length() < 2 || card == null || card.trim().isEmpty()) throw new StubServer.ApiError(1, "请填写姓名和证件号码");
        u.addProperty("auth_manual", 1);
        st.add("auth_reviews", Json.obj("user_id", Json.str(u, "id"), "name", name.trim(), "idcard", card.trim(), "status", "pending"));
        return Json.ok("manual", 1, "url", "");
    }

    private static String decrypt(String text) {
        if (text == null || text.isEmpty()) return null;
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AUTH_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new StubServer.ApiError(1, "参数无法解密");
        }
    }
}
