/*
 * Shows progress through a fixed number of steps as a bar, a "progress/total" label and a view
 * that slides sideways with the bar. The bar's max is total times division, so each step spans
 * division units and increase can fill it one unit at a time. cur holds the last step shown and is
 * shared by increase and setInitialState. Runnables queued on mHandler are cleared when the view
 * is detached.
 */
package qsbk.app.live.widget.game;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.widget.NumberAnimTextView;

/**
 * Description 翻翻乐 进度条
 */

public class GameFanfanleProgressView extends FrameLayout {
    private ProgressBar progressBar;
    private NumberAnimTextView tvLove;
    private TextView tvProgress;
    /**
     * The number of steps. With division 10, the bar's max is 70.
     */
    private int total = 7;
    private int division = 10;
    private View view;
    private Handler mHandler = new Handler();
    /**
     * The last step shown, which is where the next animation starts.
     */
    private int cur = 0;

    public GameFanfanleProgressView(Context context) {
        super(context);
        init();
    }

    public GameFanfanleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameFanfanleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        view = View.inflate(getContext(), R.layout.view_game_fanfanle_progress, this);
        progressBar = view.findViewById(R.id.progress_bar);
        tvLove = view.findViewById(R.id.tv_love);
        tvProgress = view.findViewById(R.id.tv_progress);
        progressBar.setMax(total * division);
    }

    public void increase(int progress, long totalAmount, long curAmount) {
        tvProgress.setText(progress + "/" + total);
        // Progress equal to or below cur sets the bar directly, with no animation.
        if (progress <= cur) {
            progressBar.setProgress(division * progress);
            cur = progress;
            return;
        }
        // For example, cur=2 and progress=4 give start 20 and end 40. That queues 21 updates, 80
        // ms apart, from 0 to 1600 ms.
        int start = cur * division;
        int end = progress * division;
        for (int i = start; i <= end; i++) {
            final int finalI = i;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(finalI);
                }
            }, (i - start) * 80);//当前进度与上次进度间一格格做动画
        }
        // Moves tvLove from cur/total to progress/total of the width minus a fixed dp inset. If
        // that span is 700 px, going from step 2 to step 4 moves it from 200 to 400 over
        // (40-20)*80=1600 ms, so it finishes with the last bar update.
        ObjectAnimator animator = ObjectAnimator.ofFloat(tvLove, TRANSLATION_X,
                (getWidth() - WindowUtils.dp2Px(166)) * cur / total, (getWidth() - WindowUtils.dp2Px(166)) * progress / total);
        animator.setDuration((end - start) * 80);
        animator.start();
        // cur is updated at once, before the queued bar updates run, so a call in the meantime
        // starts from the new step.
        cur = progress;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any queued bar updates so they don't run after the view leaves the window.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void setInitialState(int progress, long totalAmount) {
        cur = progress;
        // Sets the bar straight to the given step with no animation and without moving tvLove.
        progressBar.setProgress(progress * division);
        tvProgress.setText("0/" + total);
    }
}
