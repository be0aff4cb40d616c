/*
 * Keeps four totals: duration in seconds, viewers, gifts and likes. They come either from
 * setLiveData or from the close-info request, and showLiveData writes them into four text views.
 * initData first shows whatever values are held, then asks the server. The server figures replace
 * the held ones only when err is 0 and the duration is positive.
 */
package qsbk.app.live.widget.live;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.live.R;

/**
 * Shown to the anchor when the live has ended: duration, viewers, gifts and likes of this live.
 */
public class LivePushEndDialog extends LiveEndDialog {
    /**
     * Sent with the room id to identify the stream in the close-info request.
     */
    protected String mStreamId;
    protected TextView tvLiveDuration;
    protected TextView tvLiveUserCount;
    protected TextView tvLiveGiftCount;
    protected TextView tvLiveLikeCount;
    /**
     * Seconds, as showLiveData formats them into hours, minutes and seconds.
     */
    protected long liveDuration;
    protected long liveUserCount;
    protected long liveGiftCount;
    protected long liveLikeCount;

    public LivePushEndDialog(Context context, User user, View.OnClickListener onConfirmClickListener, long roomId, String streamId) {
        super(context, user, onConfirmClickListener, roomId);
        mStreamId = streamId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_push_end_dialog;
    }

    @Override
    protected void initView() {
        super.initView();
        tvLiveDuration = findViewById(R.id.tv_live_duration);
        tvLiveUserCount = findViewById(R.id.tv_live_user_count);
        tvLiveGiftCount = findViewById(R.id.tv_live_gift_count);
        tvLiveLikeCount = findViewById(R.id.tv_live_like_count);
    }

    @Override
    protected void initData() {
        super.initData();
        showLiveData();
        getLiveData();
    }

    public void setLiveData(long duration, long userCount, long giftCount, long likeCount) {
        liveDuration = duration;
        liveUserCount = userCount;
        liveGiftCount = giftCount;
        liveLikeCount = likeCount;
        // The text views exist only after initView, and tvLiveDuration stands in for all four.
        // Before then the values are just stored, and initData shows them later.
        if (tvLiveDuration != null) {
            showLiveData();
        }
    }

    protected void getLiveData() {
        NetRequest.getInstance().get(UrlConstants.LIVE_CLOSE_INFO, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("room_id", String.valueOf(mRoomId));
                params.put("stream_id", mStreamId);
                return params;
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A reply with an error or no positive duration leaves the held figures unchanged.
                // Any count missing from a valid reply keeps its current value through optLong's
                // fallback.
                if (jsonObject.optInt("err") == 0 && jsonObject.optLong("during") > 0) {
                    liveDuration = jsonObject.optLong("during");
                    liveUserCount = jsonObject.optLong("visitors_count", liveUserCount);
                    liveGiftCount = jsonObject.optLong("coupon_count", liveGiftCount);
                    liveLikeCount = jsonObject.optLong("like_count", liveLikeCount);
                    showLiveData();
                }
            }
        }, "stream_close", true);
    }

    protected void showLiveData() {
        // The result is not capped at 24 hours: 3725 s shows as 01:02:05, and 360000 s as
        // 100:00:00.
        long seconds = liveDuration;
        tvLiveDuration.setText(String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60));
        tvLiveUserCount.setText(String.valueOf(liveUserCount));
        tvLiveGiftCount.setText(String.valueOf(liveGiftCount));
        tvLiveLikeCount.setText(String.valueOf(liveLikeCount));
    }
}
