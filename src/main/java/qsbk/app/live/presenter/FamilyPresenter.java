/*
 * Shows the anchor's supported-family badge and plays the family-creator entrance effect in a live
 * room. The constructor binds the badge text, the entrance view and a frame-animation background
 * that is loaded from an assets folder. loadFamilySupport fetches the anchor's user info and shows
 * or hides the badge, which opens the family detail screen when tapped. onFamilyEnterEffect starts
 * the entrance animation and its background, and detachActivity releases both views.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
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
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveEnterMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.audio.AudioRoomActivity;
import qsbk.app.live.ui.family.FamilyDetailActivity;
import qsbk.app.live.widget.family.FamilyCreatorEnterView;

public class FamilyPresenter extends LivePresenter {
    private TextView tvSupportFamily;
    private FamilyCreatorEnterView familyCreatorEnterView;
    private FrameAnimationView familyCreatorEnterBg;

    public FamilyPresenter(Activity activity) {
        super(activity);
        tvSupportFamily = $(R.id.fl_family_support);
        familyCreatorEnterView = $(R.id.family_creator_enter_view);
        familyCreatorEnterBg = $(R.id.family_enter_bg);
        familyCreatorEnterBg.disableChangedByWindowFocus();
        // Gives the background an 8:15 height-to-width ratio of the screen width; a 1080 px screen
        // gives 1080 * 8 / 15 = 576 px, with the multiplication done first to avoid integer
        // truncation.
        familyCreatorEnterBg.getLayoutParams().height = mActivity.mScreenWidth * 8 / 15;
        familyCreatorEnterBg.setFramesInAssets("family_creator_enter_effect");
    }

    public void loadFamilySupport() {
        // Audio rooms, the special app variant and a missing anchor user get no request, so the
        // badge keeps its current state.
        if (mActivity instanceof AudioRoomActivity) return;
        if (AppUtils.getInstance().isSpecialApp()) return;
        final User mAnchor = mActivity.getLiveUser();
        if (mAnchor == null) {
            return ;
        }
        NetRequest.getInstance().get(UrlConstants.LIVE_USER_INFO,
                new Callback() {
                    @Override
                    public Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        // The anchor is identified to the server by its origin and origin id, not
                        // by a single user id.
                        params.put("query_source", Long.toString(mAnchor.getOrigin()));
                        params.put("query_source_id", Long.toString(mAnchor.getOriginId()));
                        return params;
                    }

                    @Override
                    public void onSuccess(JSONObject jo) {
                        final JSONObject family = jo.optJSONObject("support_family");
                        // The badge appears only when support_family exists and has a non-empty
                        // "b", which becomes the badge text; otherwise the badge is hidden.
                        if (family != null && !TextUtils.isEmpty(family.optString("b"))) {
                            tvSupportFamily.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(tvSupportFamily, View.VISIBLE);
                            tvSupportFamily.setText(family.optString("b"));
                            tvSupportFamily.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    VdsAgent.onClick(this, v);
                                    // The family object is captured when the response arrives, so
                                    // a tap sends the id, name, avatar and badge of that response
                                    // to the detail screen.
                                    Intent intent = new Intent();
                                    intent.putExtra("familyId", family.optLong("fid"));
                                    intent.putExtra("familyName", family.optString("n"));
                                    intent.putExtra("familyAvatar", family.optString("r"));
                                    intent.putExtra("familyBadge", family.optString("b"));
                                    intent.setClass(mActivity, FamilyDetailActivity.class);
                                    mActivity.startActivity(intent);
                                }
                            });
                        } else {
                            tvSupportFamily.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(tvSupportFamily, View.GONE);
                        }
                    }
                }, "live_family_support", true);
    }

    public void onFamilyEnterEffect(final LiveEnterMessage message) {
        if (AppUtils.getInstance().isSpecialApp()) return;
        // An entry by another user is dropped when the room is overloaded with messages or the
        // device is low-end; the user's own entry still plays.
        if (!mActivity.isMe(message) && mActivity.isMessageOverloadOrLowDevice()) {
            return;
        }

        familyCreatorEnterView.setViewContentAndStartAnim(message);
        // The frame-animation background starts 150 ms after the entrance view begins its
        // animation.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                familyCreatorEnterBg.play();
            }
        }, 150);
    }

    @Override
    public void detachActivity() {
        // Both animated views free their resources here; the presenter should not use them after
        // this.
        familyCreatorEnterView.releaseResource();
        familyCreatorEnterBg.release();
    }

    @Override
    public boolean filterMessage(LiveMessage liveMessage) {
        // Returns false for every message, so this presenter consumes none of them.
        return false;
    }
}
