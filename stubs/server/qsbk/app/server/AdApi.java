// Part of the back-end stand-in (see StubServer): rewards for watched reward videos.
package qsbk.app.server;

import com.google.gson.JsonObject;

final class AdApi {
    private AdApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        // A watched reward video pays its coins once per transaction id.
        s.on("MISSION_REEARD_VIDEO_COMPLETE", "/mission/reward/video/complete", r -> {
            JsonObject u = st.get("users", r.needUser());
            String trans = r.need("trans_id");
            if (!st.set("reward_video", trans).add(Json.str(u, "id"))) throw new StubServer.ApiError(30040, "奖励已发放");
            int amount = Math.max(0, Math.min(1000, r.num("reward_amount", 0)));
            WalletApi.credit(st, u, amount, "r" + trans, "看视频奖励", "reward_video");
            return Json.ok("coin", Json.num(u, "coin"), "reward", amount);
        });
    }
}
