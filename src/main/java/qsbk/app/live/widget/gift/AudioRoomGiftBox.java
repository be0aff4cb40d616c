/*
 * Extends LiveGiftBox with an audio-room panel for choosing who gets a gift. initGiftBox inflates
 * the extra panel from a ViewStub, binds its views and sets up their click handlers. attach(user,
 * micNum) must run after that, and before any of those clicks. It sets the target user, turns off
 * the "gift all" toggle, fills in the avatar, name and mic label, and then fetches the follow
 * status. Callers read the chosen user and toggle through getAttachUser and isGiftAllSelected.
 * Avatar clicks and a successful follow are passed to AudioRoomActivity, but only when the view's
 * context is one.
 */
package qsbk.app.live.widget.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.User;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveUser;
import qsbk.app.live.ui.audio.AudioRoomActivity;

public class AudioRoomGiftBox extends LiveGiftBox {
    private LinearLayout llAudioGiftOne;
    private SimpleDraweeView ivAudioGiftAvatar;
    private TextView tvAudioMicNum;
    private ImageView ivAudioMicNum;
    private TextView tvAudioGiftName;
    private TextView tvAudioGiftFollow;
    private TextView tvAudioGiftAllTips;
    private ImageView sbAudioGiftAll;

    /**
     * Set only in attach. The avatar and follow handlers and both requests read it, so attach must
     * run before any of them.
     */
    private LiveUser mTargetUser;
    /**
     * True when the gift goes to everyone rather than to mTargetUser. attach resets it to false
     * each time.
     */
    private boolean mGiftAllSelected;

    public AudioRoomGiftBox(Context context) {
        super(context);
    }


    public AudioRoomGiftBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public AudioRoomGiftBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void initGiftBox(){
        super.initGiftBox();
        // The cast assumes tvExp sits in a parent whose layout params carry margins; otherwise it
        // throws ClassCastException.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tvExp.getLayoutParams();
        params.topMargin = WindowUtils.dp2Px(56);

        // Inflating a ViewStub removes it from the hierarchy, so a repeat init finds null and
        // skips it. The lookups below then find the views that were already inflated.
        ViewStub viewStub = findViewById(R.id.view_stub_audio_gift_box);
        if (viewStub != null) {
            viewStub.inflate();
        }
        bgGiftBox.setBackgroundResource(R.drawable.live_audio_gift_box_bg);
        llAudioGiftOne = findViewById(R.id.ll_audio_gift_one);
        ivAudioGiftAvatar = findViewById(R.id.audio_gift_avatar);
        tvAudioMicNum = findViewById(R.id.tv_audio_gift_mic_num);
        ivAudioMicNum = findViewById(R.id.iv_audio_gift_mic_num);
        tvAudioGiftName = findViewById(R.id.audio_gift_name);
        tvAudioGiftFollow = findViewById(R.id.audio_gift_follow);
        tvAudioGiftAllTips = findViewById(R.id.audio_gift_all_tips);
        sbAudioGiftAll = findViewById(R.id.sb_audio_gift_all);

        ivAudioGiftAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // With any other host context, the click is only reported to VdsAgent and nothing
                // else happens.
                if (getContext() instanceof AudioRoomActivity) {
                    ((AudioRoomActivity)getContext()).mGiftSendPresenter.hideChooseGift();
                    ((AudioRoomActivity)getContext()).onUserNameClicked(mTargetUser.convertToUser());
                }
            }
        });

        tvAudioGiftFollow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The button is hidden before the request is sent, so repeated taps cannot queue
                // duplicate follow requests.
                tvAudioGiftFollow.setVisibility(GONE);
                VdsAgent.onSetViewVisibility(tvAudioGiftFollow, GONE);
                doFollowUser();
            }
        });

        sbAudioGiftAll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Each tap flips the flag. When it is on, the single-target row is hidden and the
                // tip is shown; when it is off, the row comes back.
                mGiftAllSelected = !mGiftAllSelected;
                sbAudioGiftAll.setSelected(mGiftAllSelected);
                if (mGiftAllSelected) {
                    tvAudioGiftAllTips.setVisibility(VISIBLE);
                    VdsAgent.onSetViewVisibility(tvAudioGiftAllTips, VISIBLE);
                    llAudioGiftOne.setVisibility(GONE);
                    VdsAgent.onSetViewVisibility(llAudioGiftOne, GONE);
                    // Switching to "gift all" also asks the presenter to hide its send-continue
                    // control; switching back does not re-show it.
                    if (getContext() instanceof AudioRoomActivity) {
                        ((AudioRoomActivity)getContext()).mGiftSendPresenter.hideSendContinue();
                    }
                } else {
                    tvAudioGiftAllTips.setVisibility(GONE);
                    VdsAgent.onSetViewVisibility(tvAudioGiftAllTips, GONE);
                    llAudioGiftOne.setVisibility(VISIBLE);
                    VdsAgent.onSetViewVisibility(llAudioGiftOne, VISIBLE);
                }
            }
        });

        mBalanceSwitchOn = false; //默认qb开关关闭
    }


    /**
     * Rebinds the panel to a new target. Every toggle, visibility and text here is reset, so no
     * state is carried over from the previous user.
     */
    public void attach(LiveUser user, int micNum) {
        mTargetUser = user;

        mGiftAllSelected = false;
        sbAudioGiftAll.setSelected(false);
        tvAudioGiftAllTips.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(tvAudioGiftAllTips, GONE);
        llAudioGiftOne.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(llAudioGiftOne, VISIBLE);

        ivAudioGiftAvatar.setImageURI(user.getAvatar());
        tvAudioGiftName.setText(user.getName());
        tvAudioGiftFollow.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(tvAudioGiftFollow, GONE);

        // A positive micNum is shown as text; for example, 3 shows "3". Zero or a negative value
        // hides the text and shows the image instead.
        if (micNum > 0) {
            tvAudioMicNum.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(tvAudioMicNum, VISIBLE);
            tvAudioMicNum.setText(String.valueOf(micNum));
            ivAudioMicNum.setVisibility(GONE);
        } else {
            tvAudioMicNum.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(tvAudioMicNum, GONE);
            ivAudioMicNum.setVisibility(VISIBLE);
        }

        // The follow button was just hidden; it appears only if this request reports that the user
        // is not yet followed.
        requestUserInfo();
    }

    public LiveUser getAttachUser() {
        return mTargetUser;
    }

    public boolean isGiftAllSelected() {
        return mGiftAllSelected;
    }


    private void requestUserInfo() {
        // Looks up the target user by origin and origin id, the same pair that doFollowUser sends.
        NetRequest.getInstance().get(UrlConstants.LIVE_USER_INFO, new NetworkCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> requestParams = new HashMap<>();
                requestParams.put("query_source", String.valueOf(mTargetUser.getOrigin()));
                requestParams.put("query_source_id", String.valueOf(mTargetUser.getOriginId()));
                return requestParams;
            }

            @Override
            public void onSuccess(JSONObject result) {
                // optBoolean returns false when "is_follow" is missing, so a response without it
                // still shows the follow button.
                if (!result.optBoolean("is_follow")) {
                    tvAudioGiftFollow.setVisibility(VISIBLE);
                    VdsAgent.onSetViewVisibility(tvAudioGiftFollow, VISIBLE);
                }
            }
        }, "", true);
    }

    private void doFollowUser() {
        // Follows the target by origin and origin id. The button was already hidden by the click
        // handler before this call.
        NetRequest.getInstance().post(UrlConstants.USER_FOLLOW_NEW, new NetworkCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("f_source", String.valueOf(mTargetUser.getOrigin()));
                params.put("f_uid", String.valueOf(mTargetUser.getOriginId()));
                return params;
            }

            @Override
            public void onSuccess(JSONObject result) {
                // On success, the activity receives the target converted to a User with is_follow
                // set to true.
                if (getContext() instanceof AudioRoomActivity) {
                    User user = mTargetUser.convertToUser();
                    user.is_follow = true;
                    ((AudioRoomActivity) getContext()).onFollowAnchorSuccess(user);
                }
            }
        }, "follow", true);
    }

    @Override
    public void switchBgCorner(boolean isCorner) {
        // true gives the drawable background used at init; false gives the flat colour that
        // getGiftBoxBackground also returns.
        bgGiftBox.setBackgroundResource(isCorner ? R.drawable.live_audio_gift_box_bg : R.color.live_audio_gift_box_bg);
    }

    @Override
    protected void setGiftSendBtnBg() {
        // The parent runs first, then the send-count label is hidden, so this panel never shows a
        // send count.
        super.setGiftSendBtnBg();
        tvSendCount.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(tvSendCount, GONE);
    }


    @Override
    public int getGiftBoxBackground() {
        // Returns a colour resource ID, not a drawable; it matches the non-corner case of
        // switchBgCorner.
        return R.color.live_audio_gift_box_bg;
    }


}
