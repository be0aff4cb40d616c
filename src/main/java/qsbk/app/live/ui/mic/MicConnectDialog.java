/*
 * Lets the viewer answer a mic invitation with one of three buttons or by letting a 15-second
 * countdown run out. Every path ends in answer, which reports the choice to the listener at most
 * once and then dismisses. dismiss also cancels the countdown, so the timer cannot answer after
 * the dialog is gone.
 */
package qsbk.app.live.ui.mic;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveMicMessageContent;

/**
 * The anchor's mic invitation: connect by audio, by video, or decline; unanswered it declines
 * after 15 s.
 */
public class MicConnectDialog extends BaseDialog implements View.OnClickListener {
    private final MicConnectClickListener mListener;
    private TextView mReject;
    private CountDownTimer mCountDownTimer;
    private boolean mAnswered;

    public MicConnectDialog(Context context, MicConnectClickListener listener) {
        super(context, R.style.SimpleDialog_Fullscreen_Translucent);
        mListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_mic_connect;
    }

    @Override
    protected void initView() {
        findViewById(R.id.btn_audio).setOnClickListener(this);
        findViewById(R.id.btn_video).setOnClickListener(this);
        mReject = findViewById(R.id.btn_reject);
        mReject.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Ticks every 500 ms so the seconds shown change promptly.
        mCountDownTimer = new CountDownTimer(15000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Seconds are rounded up: 14500 ms left shows 15 and 999 ms left shows 1, so the
                // label never reads 0 before the timeout.
                mReject.setText(getContext().getString(R.string.live_mic_reject, millisUntilFinished / 1000 + 1));
            }

            @Override
            public void onFinish() {
                // Letting the countdown run out counts as declining.
                answer(LiveMicMessageContent.MIC_REJECT);
            }
        };
        mCountDownTimer.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_audio) {
            answer(LiveMicMessageContent.MIC_AUDIO);
        } else if (id == R.id.btn_video) {
            answer(LiveMicMessageContent.MIC_VIDEO);
        } else if (id == R.id.btn_reject) {
            answer(LiveMicMessageContent.MIC_REJECT);
        }
    }

    private void answer(int type) {
        // A click and the timer's finish can both reach here. The flag is set before the callback,
        // so the listener never hears two answers.
        if (mAnswered) {
            return;
        }
        mAnswered = true;
        if (mListener != null) {
            mListener.micConnectClick(type);
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        // The timer is cancelled here rather than in answer, so closing the dialog any other way
        // also stops it. The null check covers dismissal before initData has created the timer.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.dismiss();
    }

    public interface MicConnectClickListener {
        void micConnectClick(int type);
    }
}
