/*
 * Full-screen, centred end-of-live dialog that shows a user's avatar and name and has a confirm
 * button wired to a listener the caller supplies. initData fills in the avatar and name when a
 * user was given, and showInfo can replace them later. Every dismissal runs the confirm listener
 * by clicking the button and then drops the stored reference.
 */
package qsbk.app.live.widget.live;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.model.User;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;

public abstract class LiveEndDialog extends BaseDialog {
    protected TextView tvTitle;
    protected SimpleDraweeView ivAvatar;
    protected TextView tvName;
    protected Button btnConfirm;

    protected View.OnClickListener mOnConfirmClickListener;
    protected User mUser;

    protected long mRoomId;

    public LiveEndDialog(Context context, User user, View.OnClickListener onConfirmClickListener, long roomId) {
        super(context, R.style.SimpleDialog_Fullscreen);

        mUser = user;
        mOnConfirmClickListener = onConfirmClickListener;
        mRoomId = roomId;
    }

    @Override
    protected void initView() {
        tvTitle = findViewById(R.id.tv_title);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvName = findViewById(R.id.name);
        btnConfirm = findViewById(R.id.btn_confirm);
        // A null listener is accepted; the button then does nothing when clicked.
        btnConfirm.setOnClickListener(mOnConfirmClickListener);
    }

    @Override
    protected void initData() {
        // With no user the avatar and name keep their layout defaults until showInfo is called.
        if (mUser != null) {
            showInfo(mUser.getAvatar(), mUser.getName());
        }
    }

    public void showInfo(String avatar, String name) {
        ivAvatar.setVisibility(View.VISIBLE);
        ivAvatar.setImageURI(avatar);
        tvName.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(tvName, View.VISIBLE);
        tvName.setText(name);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Any dismissal, including cancel, which ends in dismiss, fires the confirm listener, so
        // callers get the confirm action whether or not the button was tapped.
        btnConfirm.performClick();
        mOnConfirmClickListener = null;
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }
}
