/*
 * Gives LiveEndDialog its own layout and a follow button. initView wires the click, and initData
 * shows the button only when a user is known and not yet followed. A tap hides the button
 * immediately and posts a follow request with the user's origin, origin id and the recommend tag.
 * Success marks the local user as followed; failure shows the button again.
 */
package qsbk.app.live.widget.live;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.live.R;

/**
 * Shown to a viewer when the live has ended: the anchor, and a follow button while not followed.
 */
public class LivePullEndDialog extends LiveEndDialog {
    /**
     * Assigned in initView, then read by initData and doFollow.
     */
    protected TextView btnFollow;

    public LivePullEndDialog(Context context, User user, View.OnClickListener onConfirmClickListener, long roomId) {
        super(context, user, onConfirmClickListener, roomId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_pull_end_dialog;
    }

    @Override
    protected void initView() {
        super.initView();
        btnFollow = findViewById(R.id.btn_follow);
        btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doFollow();
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Also hidden when there is no user, so the click path never starts a request without one.
        btnFollow.setVisibility(mUser != null && !mUser.isFollow() ? View.VISIBLE : View.GONE);
    }

    /**
     * Tag of the recommended-live list this end page belongs to, sent with its requests.
     */
    protected String getRecommendTag() {
        return "recommendLive";
    }

    private void doFollow() {
        // Without a user there is no follow target, so nothing is sent.
        if (mUser == null) {
            return;
        }
        // Hidden before the request goes out, so the button cannot be tapped again while the
        // request is pending.
        btnFollow.setVisibility(View.GONE);
        NetRequest.getInstance().post(UrlConstants.USER_FOLLOW_NEW, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Origin and origin id are sent as strings through concatenation.
                params.put("f_source", "" + mUser.getOrigin());
                params.put("f_uid", "" + mUser.getOriginId());
                // Subclasses can change this value by overriding getRecommendTag.
                params.put("from", getRecommendTag());
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // Only the local flag changes, and the button stays hidden.
                mUser.is_follow = true;
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // Shows the button again so the user can retry.
                btnFollow.setVisibility(View.VISIBLE);
            }
        });
    }
}
