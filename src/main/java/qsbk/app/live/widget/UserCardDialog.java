/*
 * Bottom dialog with one user's card in a live room, whose buttons depend on who is looking.
 * initData fills the card, then shows or hides each action by comparing the login user, the anchor
 * and the shown user by origin and origin id. Follow is handled here with an optimistic request.
 * Every other click dismisses the card and passes mUser to OnUserCardBtnClickListener if one is
 * set. mUser is the object given to the constructor, and its follow and admin flags are changed in
 * place.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.ui.helper.LevelHelper;

/**
 * Card of a user in the room: avatar, name, level, follow, @, report, and for the anchor or an
 * admin, silence; the anchor can also invite the user to connect mic and make them an admin or not.
 */
public class UserCardDialog extends BaseDialog implements View.OnClickListener {
    private User mLoginUser;
    private User mAnchor;
    private User mUser;
    /**
     * Sent as room_id with follow and unfollow requests.
     */
    private long mRoomId;
    /**
     * True when the shown user is already on mic, which hides the mic invite button.
     */
    private boolean mIsMicUser;
    private OnUserCardBtnClickListener mListener;

    /**
     * Kept as a field because its label is rewritten on every follow state change, including a
     * revert after a failed request.
     */
    private TextView tvFollow;

    public UserCardDialog(Context context, User anchor, User loginUser, User user, long roomId, boolean isMicUser) {
        super(context);
        mLoginUser = loginUser;
        mAnchor = anchor;
        mUser = user;
        mRoomId = roomId;
        mIsMicUser = isMicUser;
    }

    public void setOnUserCardBtnClickListener(OnUserCardBtnClickListener listener) {
        mListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_user_card_dialog;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected void initView() {
        tvFollow = findViewById(R.id.btn_follow);
        tvFollow.setOnClickListener(this);
        findViewById(R.id.btn_at).setOnClickListener(this);
        findViewById(R.id.btn_report).setOnClickListener(this);
        findViewById(R.id.btn_silent).setOnClickListener(this);
        findViewById(R.id.btn_admin).setOnClickListener(this);
        findViewById(R.id.btn_mic).setOnClickListener(this);
        findViewById(R.id.iv_avatar).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        SimpleDraweeView avatar = findViewById(R.id.iv_avatar);
        avatar.setImageURI(mUser.getAvatar());
        ((TextView) findViewById(R.id.tv_name)).setText(mUser.getName());
        LevelHelper.setLevelText((TextView) findViewById(R.id.tv_level), mUser.level, true);
        TextView intro = findViewById(R.id.tv_intro);
        intro.setText(TextUtils.isEmpty(mUser.intro) ? "" : mUser.intro);

        // No one gets actions on their own card. Silence needs the viewer to be the anchor or an
        // admin, and never targets the anchor. The mic invite and admin toggle are for the anchor
        // only, and the mic invite is also hidden for a user already on mic.
        boolean isSelf = isSameUser(mLoginUser, mUser);
        boolean loginIsAnchor = isSameUser(mLoginUser, mAnchor);
        boolean loginCanManage = loginIsAnchor || (mLoginUser != null && mLoginUser.isAdmin());
        boolean userIsAnchor = isSameUser(mUser, mAnchor);

        setShown(R.id.btn_follow, !isSelf);
        setShown(R.id.btn_at, !isSelf);
        setShown(R.id.btn_report, !isSelf);
        setShown(R.id.btn_silent, !isSelf && loginCanManage && !userIsAnchor);
        setShown(R.id.btn_mic, !isSelf && loginIsAnchor && !mIsMicUser);
        setShown(R.id.btn_admin, !isSelf && loginIsAnchor);
        ((TextView) findViewById(R.id.btn_admin)).setText(mUser.isAdmin() ? R.string.live_user_card_admin_cancel : R.string.live_user_card_admin);
        updateFollowUI();
    }

    private void setShown(int id, boolean shown) {
        findViewById(id).setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /**
     * Identity is the pair of origin and origin id, not the object reference. A null on either
     * side counts as different, so with no login user the card shows as someone else's, without
     * manage rights.
     */
    private static boolean isSameUser(User a, User b) {
        return a != null && b != null && a.getOriginId() == b.getOriginId() && a.getOrigin() == b.getOrigin();
    }

    private void updateFollowUI() {
        tvFollow.setText(mUser.isFollow() ? R.string.user_followed : R.string.user_follow);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_follow) {
            requestFollow();
            return;
        }
        // Every button except follow, the avatar included, closes the card first. Without a
        // listener it then does nothing.
        dismiss();
        if (mListener == null) {
            return;
        }
        if (id == R.id.btn_at) {
            mListener.onAtTa(mUser);
        } else if (id == R.id.btn_report) {
            mListener.doReport(mUser);
        } else if (id == R.id.btn_silent) {
            mListener.doSilent(mUser, 1);
        } else if (id == R.id.btn_admin) {
            // The admin flag is flipped locally before the listener is called, so the callback
            // receives the user already in the new state.
            mUser.is_admin = mUser.isAdmin() ? 0 : 1;
            mListener.onAddOrCancelAdminSuccess(mUser);
        } else if (id == R.id.btn_mic) {
            mListener.doMicConnect(mUser);
        } else if (id == R.id.iv_avatar) {
            AppUtils.getInstance().getUserInfoProvider().toUserPage(getOwnerActivity(), mUser);
        }
    }

    /**
     * Optimistic toggle: the flag and the label change before the request goes out, and onFailed
     * restores both. The parameter keys depend on direction, with f_ for follow and unf_ for
     * unfollow. Each request carries the user's origin and origin id and the room id.
     */
    private void requestFollow() {
        final boolean follow = !mUser.isFollow();
        final String url = follow ? UrlConstants.USER_FOLLOW_NEW : UrlConstants.USER_UNFOLLOW_NEW;
        mUser.is_follow = follow;
        updateFollowUI();
        NetRequest.getInstance().post(url, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(follow ? "f_source" : "unf_source", "" + mUser.getOrigin());
                params.put(follow ? "f_uid" : "unf_uid", "" + mUser.getOriginId());
                params.put("room_id", "" + mRoomId);
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // Only a successful follow is reported, never an unfollow. It is reported whoever
                // the shown user is, not just the anchor.
                if (follow && mListener != null) {
                    mListener.onFollowAnchorSuccess(mUser);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // follow was captured before the toggle, so its negation is the state from before
                // the click.
                mUser.is_follow = !follow;
                updateFollowUI();
            }
        });
    }

    /**
     * Callbacks for the card's actions. All are called right after the card closes, except
     * onFollowAnchorSuccess, which waits for the network response.
     */
    public interface OnUserCardBtnClickListener {
        void onAtTa(User user);

        void doReport(User user);

        void doSilent(User user, int silentLabel);

        void onFollowAnchorSuccess(User user);

        void doMicConnect(User user);

        void onAddOrCancelAdminSuccess(User user);
    }
}
