/*
 * Owner-side end screen for an audio room, built on the live push end dialog. It hides the
 * viewer-count and like-count rows and relabels the gift row. It then fetches the room's closing
 * statistics from the audio close-info endpoint, keyed by room id and stream id. A successful
 * reply fills the inherited duration and gift count fields and calls showLiveData to display them.
 */
package qsbk.app.live.ui.audio;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.live.R;
import qsbk.app.live.widget.live.LivePushEndDialog;

/**
 * Description: qsbk.app.live.ui.audio.AudioRoomOwnerEndDialog <br>
 * <p>
 */

public class AudioRoomOwnerEndDialog extends LivePushEndDialog {

    public AudioRoomOwnerEndDialog(Context context, User user, View.OnClickListener listener, long roomId, String streamId) {
        super(context, user, listener, roomId, streamId);
    }

    @Override
    protected void initView() {
        super.initView();
        // Both the value views and their title views are hidden, so no orphan labels remain.
        tvLiveUserCount.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(tvLiveUserCount, View.GONE);
        View userTitleView = findViewById(R.id.tv_live_user_title);
        userTitleView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(userTitleView, View.GONE);
        tvLiveLikeCount.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(tvLiveLikeCount, View.GONE);
        View likeTitleView = findViewById(R.id.tv_live_like_title);
        likeTitleView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(likeTitleView, View.GONE);

    }

    @Override
    protected void initData() {
        super.initData();
        tvTitle.setText(R.string.audio_room_ended);
        ((TextView)findViewById(R.id.tv_live_gift_title)).setText(R.string.audio_room_gift_count);
    }

    @Override
    protected void getLiveData() {
        NetRequest.getInstance().get(UrlConstants.AUDIO_CLOSE_INFO, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("room_id", String.valueOf(mRoomId));
                params.put("stream_id", mStreamId);
                return params;
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // optInt yields 0 when "err" is absent, so a missing error code counts as success.
                // A missing or zero "during" yields 0, and then the reply is ignored and nothing
                // from it is shown.
                if (jsonObject.optInt("err") == 0 && jsonObject.optLong("during") > 0) {
                    liveDuration = jsonObject.optLong("during");
                    // The gift count is read from "coupon_count"; a missing key gives 0.
                    liveGiftCount = jsonObject.optLong("coupon_count");
                    showLiveData();
                }
            }
        },"stream_close", true);
    }
}
