/*
 * A full-screen dialog shows the invited anchor's avatar and name and counts down the seconds left
 * for an answer, closing itself when the time runs out. initData starts a CountDownTimer from
 * mLeftTime. setLeftTime can restart it with a new value once initView has bound the count-down
 * text. The cancel button asks the push activity's PK presenter to withdraw the request, and
 * dismiss stops the timer before closing, so no tick or finish runs after the dialog is gone.
 */
package qsbk.app.live.widget.pk;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.PkAnchor;
import qsbk.app.live.ui.LivePushActivity;

/**
 * Waiting for the invited anchor to answer a PK request, with the seconds left; cancelling
 * withdraws the request.
 */
public class PkWaitingDialog extends BaseDialog implements View.OnClickListener {
    private final LivePushActivity mLivePushActivity;
    private final PkAnchor mAnchor;
    private int mLeftTime;
    private TextView mCountDown;
    private CountDownTimer mCountDownTimer;

    public PkWaitingDialog(LivePushActivity activity, PkAnchor anchor) {
        this(activity, anchor, 30);
    }

    public PkWaitingDialog(LivePushActivity activity, PkAnchor anchor, long leftSeconds) {
        super(activity, R.style.SimpleDialog_Fullscreen_Translucent);
        mLivePushActivity = activity;
        mAnchor = anchor;
        // A zero or negative value falls back to 30 seconds; the long is narrowed to int.
        mLeftTime = (int) (leftSeconds > 0 ? leftSeconds : 30);
    }

    public void setAnchorRoomId(long roomId) {
        mAnchor.room_id = roomId;
    }

    public void setLeftTime(int leftTime) {
        // A non-positive value keeps the current time, so a bad update neither stops nor shortens
        // the count.
        mLeftTime = leftTime > 0 ? leftTime : mLeftTime;
        // Before initView the text view is still null, so the value is only stored and initData
        // starts the timer with it later.
        if (mCountDown != null) {
            startCountDown();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pk_waiting;
    }

    @Override
    protected void initView() {
        mCountDown = findViewById(R.id.count_down);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        AppUtils.getInstance().getImageProvider().loadAvatar((SimpleDraweeView) findViewById(R.id.avatar), mAnchor.Avatar);
        ((TextView) findViewById(R.id.name)).setText(mAnchor.Name);
        startCountDown();
    }

    private void startCountDown() {
        // The running timer is cancelled first so that two timers never write to the same text or
        // dismiss twice.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // Ticking every 500 ms means the shown second changes no later than half a second after it
        // should.
        mCountDownTimer = new CountDownTimer(mLeftTime * 1000L, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division plus one rounds up: 29,400 ms left shows 30, and 400 ms left
                // still shows 1 rather than 0.
                mCountDown.setText(mLivePushActivity.getString(R.string.live_pk_waiting, millisUntilFinished / 1000 + 1));
            }

            @Override
            public void onFinish() {
                dismiss();
            }
        };
        mCountDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            mLivePushActivity.mPkPresenter.cancelPk(mAnchor);
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Stopping the timer here keeps onFinish from calling dismiss again on a dialog that is
        // already closed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.dismiss();
    }
}
