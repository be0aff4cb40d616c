/*
 * Shows an incoming PK invitation with the inviting anchor's avatar and name, and a reject button
 * that counts down the seconds left. Accept and reject hand the anchor to the activity's PK
 * presenter through dealPk. The dialog closes by itself when the timer runs out, and dismiss
 * cancels the timer first.
 */
package qsbk.app.live.widget.pk;

import android.os.Build;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.DeviceUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.PkAnchor;
import qsbk.app.live.ui.LivePushActivity;

public class PkInviteDialog extends BaseDialog implements View.OnClickListener {

    private PkAnchor mAnchor;
    private LivePushActivity mLivePushActivity;

    private SimpleDraweeView mAvatar;
    private TextView mName;
    private TextView mReject;
    private int mCountTime;
    private CountDownTimer mCountDownTimer;

    public PkInviteDialog(LivePushActivity activity, PkAnchor anchor, int countTime) {
        super(activity, R.style.SimpleDialog_Fullscreen_Translucent);
        mLivePushActivity = activity;
        mAnchor = anchor;
        // Zero or negative durations fall back to 30 seconds.
        mCountTime = countTime > 0 ? countTime : 30;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pk_invite;
    }

    @Override
    protected void initView() {
        setUp();
        mAvatar = (SimpleDraweeView) $(R.id.avatar);
        mName = (TextView) $(R.id.name);
        mReject = (TextView) $(R.id.reject);
        mReject.setOnClickListener(this);
        findViewById(R.id.accept).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        AppUtils.getInstance().getImageProvider().loadAvatar(mAvatar, mAnchor.Avatar);
        mName.setText(mAnchor.Name);
        // Ticks every 500ms so the displayed second updates promptly.
        mCountDownTimer = new CountDownTimer(mCountTime * 1000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adds one so the label rounds up: 29,600ms left shows 30, and the last partial
                // second shows 1 rather than 0.
                if (mReject != null)
                    mReject.setText(mLivePushActivity.getString(R.string.live_pk_deny, millisUntilFinished / 1000 + 1));
            }

            @Override
            public void onFinish() {
                dismiss();
            }
        };
        mCountDownTimer.start();
    }

    @Override
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        if (view.getId() == R.id.reject) {
            // This branch does not dismiss the dialog itself.
            if (mLivePushActivity != null)
                mLivePushActivity.mPkPresenter.dealPk(5, mAnchor);
        } else if (view.getId() == R.id.accept) {
            // Below Jelly Bean the invite cannot be accepted: a tip is shown and the dialog closes
            // without calling dealPk.
            if (DeviceUtils.getSystemSDKInt() < Build.VERSION_CODES.JELLY_BEAN) {
                ToastUtil.Long(R.string.live_pk_system_low_tips);
                dismiss();
            } else {
                if (mLivePushActivity != null)
                    mLivePushActivity.mPkPresenter.dealPk(4, mAnchor);
            }
        }
    }

    @Override
    public void dismiss() {
        // Cancelling here keeps onFinish from calling dismiss again after an early close.
        if (mCountDownTimer != null) mCountDownTimer.cancel();
        super.dismiss();
    }
}
