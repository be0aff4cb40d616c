/*
 * Shows a full-screen, top-anchored dialog after a game win. It shows the amount won, offers up to
 * three gifts to send, counts down five seconds before closing itself, and plays a coin sound and
 * flying-heart animations. The caller passes a game id, win amount, optional step and a list of
 * preselected gift indices; the layout is chosen by game id. initView binds views, many of which
 * are optional in some layouts, and initData fills them and starts the timers. Tile taps toggle
 * selection, and send, close or next all go through sendGift to dismiss. dismiss stops the timer
 * and sound, runs the game-4 listeners and rewrites the shared index list.
 */
package qsbk.app.live.widget.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.widget.NumberAnimTextView;

public class GameWinDialog extends BaseDialog implements View.OnClickListener{

    /**
     * Length of the auto-close countdown in initData; the timer calls dismiss when it runs out.
     */
    public static final int SHOW_WIN_MILLIS = 5000;
    LiveBaseActivity mLiveBaseActivity;
    private MediaPlayer mMediaPlayer;
    private long gameId;
    private long winNmu;
    /**
     * Indices 0–2 of gift tiles to preselect; the same list object is added to in sendGift and
     * pruned in dismiss, so it must be mutable and the caller sees the changes.
     */
    private List<Integer> mPos;
    /**
     * Only 0 when the four-argument constructor is used; step 7 hides the next button and shows
     * the close countdown instead, and step ≤ 6 changes the heart target in game 4.
     */
    private int step;

    private LinearLayout mGift1;
    private LinearLayout mGift2;
    private LinearLayout mGift3;
    private LinearLayout mGiftClose;
    private LinearLayout mGiftNext;
    private LinearLayout mGiftSend;
    private SimpleDraweeView mGiftIV1;
    private SimpleDraweeView mGiftIV2;
    private SimpleDraweeView mGiftIV3;
    private TextView mGiftTV1;
    private TextView mGiftTV2;
    private TextView mGiftTV3;
    private TextView mTimeCount;
    private TextView mTimeCountClose;
    private TextView tvSendGift;
    private TextView mNumWin;

    private FrameLayout mOutSideLayout;

    private CountDownTimer mCountDownTimer;
    private List<GiftData> mGiftList;

    /**
     * Set by sendGift to the first gift only when its cb flag is true; dismiss then asks the gift
     * presenter to show its continue button for it.
     */
    private GiftData mSelectGiftData = null;
    /**
     * Set only by the close button, so dismiss runs closeListener instead of nextListener and
     * hearts use the default drop distance.
     */
    private boolean closeFanfanle = false;
    private Runnable closeListener;
    private Runnable nextListener;
    private ImageView iv_close;

    public GameWinDialog(LiveBaseActivity liveBaseActivity, long gameId, long winNmu, List<Integer> pos){
        super(liveBaseActivity);
        mLiveBaseActivity = liveBaseActivity;
        this.gameId = gameId;
        this.winNmu = winNmu;
        this.mPos = pos;
    }

    public GameWinDialog(LiveBaseActivity liveBaseActivity, long gameId, long winNmu, int step, List<Integer> pos) {
        this(liveBaseActivity, gameId, winNmu, pos);
        this.step = step;
    }

    @Override
    protected int getLayoutId() {
        // Any game id not listed, for example 5, falls through to layout id 0.
        switch ((int)gameId){
            case 1: return R.layout.activity_game_hlnb_win_dialog;
            case 2: return R.layout.activity_game_ypdx_win_dialog;
            case 3: return R.layout.activity_game_catanddog_win_dialog;
            case 4: return R.layout.activity_game_fanfanle_win_dialog;
            case 6: return R.layout.activity_game_guess_win_dialog;
            case 7: return R.layout.activity_game_rolltable_win_dialog;
        }
        return 0;
    }

    @Override
    protected int getGravity() {
        return Gravity.TOP;
    }

    @Override
    protected void initView() {
        setUp();

        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.SimpleDialog_RollUp);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }

        iv_close = findViewById(R.id.iv_close);
        mOutSideLayout = (FrameLayout) $(R.id.iv_up);
        mGift1 = (LinearLayout) $(R.id.game_gift_1);
        mGift2 = (LinearLayout) $(R.id.game_gift_2);
        mGift3 = (LinearLayout) $(R.id.game_gift_3);
        mGiftSend = (LinearLayout) $(R.id.game_gift_send);
        mGiftClose = (LinearLayout) $(R.id.game_gift_close);
        mGiftNext = (LinearLayout) $(R.id.game_gift_next);
        // The next and close-countdown views are mutually exclusive by step: at step 7 only the
        // close countdown shows, otherwise only next shows.
        if(mGiftNext != null ) mGiftNext.setVisibility(step == 7 ? View.GONE : View.VISIBLE);

        mGiftIV1 = (SimpleDraweeView) $(R.id.game_gift_iv_1);
        mGiftIV2 = (SimpleDraweeView) $(R.id.game_gift_iv_2);
        mGiftIV3 = (SimpleDraweeView) $(R.id.game_gift_iv_3);
        mGiftTV1 = (TextView) $(R.id.game_gift_tv_1);
        mGiftTV2 = (TextView) $(R.id.game_gift_tv_2);
        mGiftTV3 = (TextView) $(R.id.game_gift_tv_3);
        mTimeCount = (TextView) $(R.id.game_time_count);
        mTimeCountClose = (TextView) $(R.id.game_time_count_close);
        if(mTimeCountClose != null ) mTimeCountClose.setVisibility(step == 7 ? View.VISIBLE : View.GONE);
        mNumWin = (TextView) $(R.id.num_win);

        // Views may be absent from a given layout, hence the null checks before wiring tile
        // clicks.
        if(mGift1 != null) mGift1.setOnClickListener(this);
        if(mGift2 != null) mGift2.setOnClickListener(this);
        if(mGift3 != null) mGift3.setOnClickListener(this);

        tvSendGift = (TextView) $(R.id.tv_send_gift);
    }

    /**
     * For a positive win the view must be a NumberAnimTextView, which counts from 0 up to the
     * amount over 520 ms; zero or negative amounts show a plain "0".
     */
    private void startNumberAnim(TextView wintv ,long win) {
        if (win > 0) {
            NumberAnimTextView numberTextView = (NumberAnimTextView)wintv;
            numberTextView.setDuration(520);
            numberTextView.setNumberString("0", String.valueOf(win));
        } else {
            wintv.setText("0");
        }
    }

    @Override
    protected void initData() {

        if(iv_close != null){
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        // Amounts under one million animate after a 300 ms delay; larger ones are shown at once as
        // integer division by 10,000 plus the ten_thousand string, so 2,345,678 shows as 234
        // followed by that string.
        if(winNmu<1000000){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startNumberAnim(mNumWin, winNmu);
                }
            }, 300);
        }else{
            mNumWin.setText(winNmu/10000+mLiveBaseActivity.getString(R.string.ten_thousand));
        }

        mGiftList = ConfigInfoUtil.instance().getGameGiftList(gameId + "");
        // With no configured gifts, three fixed gifts are used, the first with cb true and the
        // others false.
        if(mGiftList == null || mGiftList.isEmpty()){
            // fallback gifts when no config is available
            mGiftList = new ArrayList<>();
            GiftData giftData = new GiftData();
            giftData.gd = 19;
            giftData.gn = "啤酒";
            giftData.ig = "https://gift-cdn.example/7371bc9138.png";
            giftData.pr = 6L;
            giftData.cb = true;
            mGiftList.add(giftData);


            GiftData giftData1 = new GiftData();
            giftData1.gd = 63;
            giftData1.gn = "钻戒";
            giftData1.ig = "https://gift-cdn.example/7371bc9133.png";
            giftData1.pr = 520L;
            giftData1.cb = false;
            mGiftList.add(giftData1);

            GiftData giftData2 = new GiftData();
            giftData2.gd = 7;
            giftData2.gn = "豪车";
            giftData2.ig = "https://gift-cdn.example/7371bc9140.png";
            giftData2.pr = 1200L;
            giftData2.cb = false;
            mGiftList.add(giftData2);
        }
        // Only the first three gifts are bound to tiles, and any extra entries are ignored. Tiles
        // 2 and 3 are made visible only when their gift exists, and each tile is preselected when
        // its index is in mPos.
        for (int i = 0; i < mGiftList.size(); i++) {
            GiftData giftData = mGiftList.get(i);
            if(i == 0){
                mGiftTV1.setText(giftData.pr + mLiveBaseActivity.getString(R.string.live_pay_unit));
                AppUtils.getInstance().getImageProvider().loadGift(mGiftIV1, giftData.ig);
                if(mPos.contains(i))  mGift1.setSelected(true);
            }else if(i==1){
                mGift2.setVisibility(View.VISIBLE);
                mGiftTV2.setText(giftData.pr + mLiveBaseActivity.getString(R.string.live_pay_unit));
                AppUtils.getInstance().getImageProvider().loadGift(mGiftIV2, giftData.ig);
                if(mPos.contains(i))  mGift2.setSelected(true);
            }else if(i==2){
                mGift3.setVisibility(View.VISIBLE);
                mGiftTV3.setText(giftData.pr + mLiveBaseActivity.getString(R.string.live_pay_unit));
                AppUtils.getInstance().getImageProvider().loadGift(mGiftIV3, giftData.ig);
                if(mPos.contains(i))  mGift3.setSelected(true);
            }
        }

        // Ticks every 100 ms; the label is whole seconds remaining plus one, so 4,950 ms shows
        // (5s) and 900 ms shows (1s).
        mCountDownTimer = new CountDownTimer(SHOW_WIN_MILLIS, 100) {
            @Override
            public void onTick(long l) {
                if(mTimeCount != null) mTimeCount.setText(String.format("(%ds)", (l / 1000) + 1));
                if(mTimeCountClose != null) mTimeCountClose.setText(String.format("(%ds)", (l / 1000) + 1));
            }

            @Override
            public void onFinish() {
                dismiss();
            }
        };
        mCountDownTimer.start();

        // The player releases and clears itself when playback completes; start is delayed 800 ms,
        // and an IllegalStateException at start is caught and printed.
        mMediaPlayer = MediaPlayer.create(getContext(), R.raw.coins_fly_in);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if(mMediaPlayer != null){
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
            }
        });
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mMediaPlayer.start();
                } catch (IllegalStateException e){
                    e.printStackTrace();
                }
            }
        }, 800);

        // Six hearts launch 80 ms apart, at 880 through 1,280 ms, to land with the coin sound;
        // game 4 instead launches them from dismiss.
        if(gameId != 4) {
            for (int i = 1; i < 7; i++) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showMoneyAnimation();
                    }
                }, 800 + i * 80);
            }
        }

        // Game 4 sends through its close and next buttons; other games wire the send button
        // through switchSendButttonStatus once a tile is selected.
        if(gameId == 4) {
            mGiftClose.setOnClickListener(this);
            mGiftNext.setOnClickListener(this);
        }else {
            switchSendButttonStatus();
        }
    }

    /**
     * Launches one heart from the on-screen position of heart_win: a 43×35 dp image is added to
     * the outer layout at that spot, then flies and shrinks to 0.3 scale over 500 ms.
     */
    private void showMoneyAnimation() {
        int[] losGoldParam = new int[2];
        View goldTempView = findViewById(R.id.heart_win);
        goldTempView.getLocationOnScreen(losGoldParam);
        final ImageView itemView = new ImageView(getContext());
        itemView.setScaleType(ImageView.ScaleType.FIT_XY);
        itemView.setImageResource(R.drawable.live_game_win_heart);

        FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
                WindowUtils.dp2Px(43), WindowUtils.dp2Px(35));
        lParams.leftMargin = losGoldParam[0];
        lParams.topMargin = losGoldParam[1];
        itemView.setLayoutParams(lParams);

        mOutSideLayout.addView(itemView);
        // Drop distance is screen height minus the start y minus 60 dp; with a 2,000 px screen, y
        // 500 and density 1, that is 1,440 px.
        int desY = WindowUtils.getScreenHeight() - losGoldParam[1] - WindowUtils.dp2Px(60);

        // In game 4 before close is pressed and at step ≤ 6, the target is raised: 201 dp is
        // subtracted and 10 dp added back, so the same example gives 1,309 px.
        if(!closeFanfanle && gameId == 4 && step <= 6){
            desY = WindowUtils.getScreenHeight() - losGoldParam[1] - WindowUtils.dp2Px(201);
            desY = desY + WindowUtils.dp2Px(10);
        }

        // translationX ends at 30 dp minus the start x, which brings the heart to about 30 dp from
        // the layout's left edge.
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(itemView, "translationX", 0f, WindowUtils.dp2Px(30) - losGoldParam[0]);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(itemView, "translationY", 0f, desY);
        ObjectAnimator objectAnimatorX1 = ObjectAnimator.ofFloat(itemView, "scaleX", 1f, 0.3f);
        ObjectAnimator objectAnimatorY1 = ObjectAnimator.ofFloat(itemView, "scaleY", 1f, 0.3f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(objectAnimatorX, objectAnimatorY, objectAnimatorX1, objectAnimatorY1);
        animatorSet.setDuration(500);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The finished heart is removed in a posted runnable rather than inside the
                // animator callback.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mOutSideLayout.removeView(itemView);
                    }
                });
            }
        });
        animatorSet.start();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity; each tile tap goes through selectGift so the balance
        // check applies before toggling.
        if (v == mGift1) {
            selectGift(0, mGift1);
        } else if (v == mGift2) {
            selectGift(1, mGift2);
        } else if (v == mGift3) {
            selectGift(2, mGift3);
        } else if(v == mGiftSend){
            sendGift();
        }else if (v == mGiftClose){
            // closeFanfanle is set before sendGift because sendGift ends in dismiss, which reads
            // it to choose closeListener.
            closeFanfanle = true;
            // Both buttons and the close icon are made non-clickable before sending, so a second tap
            // cannot send twice while the delayed dismissal is pending.
            mGiftClose.setClickable(false);
            mGiftNext.setClickable(false);
            if (iv_close != null) iv_close.setClickable(false);
            sendGift();
        }else if(v == mGiftNext){
            // Next follows the same lock-then-send path as close but leaves closeFanfanle false,
            // so dismiss runs nextListener.
            mGiftNext.setClickable(false);
            mGiftClose.setClickable(false);
            if (iv_close != null) iv_close.setClickable(false);
            sendGift();
        }
    }

    /**
     * Sends every selected gift in the order second, third, first, and records each index in mPos
     * without duplicates. Because the first gift is handled last, mSelectGiftData ends up as that
     * gift whenever it is selected and its cb flag is true, even if the other gifts cleared it.
     */
    private void sendGift(){
        if (mGift2.isSelected()) {
            mSelectGiftData = null;
            mLiveBaseActivity.sendGift(mGiftList.get(1));
            if (!mPos.contains(1)) mPos.add(1);
        }
        if (mGift3.isSelected()) {
            mSelectGiftData = null;
            mLiveBaseActivity.sendGift(mGiftList.get(2));
            if (!mPos.contains(2)) mPos.add(2);
        }
        if (mGift1.isSelected()) {
            if(mGiftList.get(0).cb)mSelectGiftData = mGiftList.get(0);
            mLiveBaseActivity.sendGift(mGiftList.get(0));
            if (!mPos.contains(0)) mPos.add(0);
        }

        dismiss();
    }

    private void selectGift(int pos, LinearLayout view) {
        // The price is checked only when a tile is tapped; if the balance is too low, the pay
        // dialog opens and the selection is left as it was.
        if (mLiveBaseActivity.isInsufficientBalance(mGiftList.get(pos).pr)) {
            mLiveBaseActivity.showToPayDialog();
        } else {
            view.setSelected(!view.isSelected());
            switchSendButttonStatus();
        }
    }

    @Override
    public void dismiss() {
        // Returns without closing while the activity is missing, finishing or not resumed, so the
        // timer's onFinish or a button tap has no effect then.
        if (mLiveBaseActivity == null || mLiveBaseActivity.isFinishing() || !mLiveBaseActivity.isOnResume)return;
        if(mCountDownTimer != null) mCountDownTimer.cancel();
        if (mMediaPlayer != null) mMediaPlayer.release();
        if (mSelectGiftData != null && mLiveBaseActivity.mGiftSendPresenter != null) {
            mLiveBaseActivity.mGiftSendPresenter.showSendContinueBtn(mSelectGiftData);
        }
        // Game 4 runs closeListener when close was pressed, otherwise nextListener, then replays
        // the six hearts.
        if(gameId == 4) {
            if(closeFanfanle && closeListener != null)
                closeListener.run();
            else if(nextListener != null)
                nextListener.run();

            for (int i = 1; i < 7; i++) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showMoneyAnimation();
                    }
                }, 800 + i * 80);
            }

            // The real dismiss is delayed 1,500 ms so the hearts begin while the dialog is still
            // shown; mPos is pruned at that moment.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The Integer casts make remove delete by value rather than by index. For
                    // example, mPos [0,1] with only the first tile still selected becomes [0].
                    if (!mGift1.isSelected()) mPos.remove((Integer)0);
                    if (!mGift2.isSelected()) mPos.remove((Integer)1);
                    if (!mGift3.isSelected()) mPos.remove((Integer)2);
                    GameWinDialog.super.dismiss();
                }
            }, 1500);

        }else{
            // Other games prune mPos the same way and dismiss at once.
            if (!mGift1.isSelected()) mPos.remove((Integer)0);
            if (!mGift2.isSelected()) mPos.remove((Integer)1);
            if (!mGift3.isSelected()) mPos.remove((Integer)2);
            super.dismiss();
        }
    }

    /**
     * Runs from dismiss in game 4 only, when the close button triggered the send.
     */
    public void  setCloseListener(Runnable runnable){
        closeListener = runnable;
    }

    /**
     * Runs from dismiss in game 4 whenever close was not pressed, including when the countdown
     * expires.
     */
    public void  setNextListener(Runnable runnable){
        nextListener = runnable;
    }

    /**
     * With any tile selected, the send button is enabled and its click listener is attached, and
     * its label and countdown turn yellow; with none selected it is disabled and both texts are
     * white.
     */
    private void switchSendButttonStatus(){
        if( (mGift1 != null && mGift1.isSelected()) || ( mGift2 != null && mGift2.isSelected()) || (mGift3 != null && mGift3.isSelected())){
            if(mGiftSend != null){
                mGiftSend.setEnabled(true);
                mGiftSend.setOnClickListener(this);
            }
            if(tvSendGift != null)  tvSendGift.setTextColor(Color.parseColor("#FFE503"));
            if(mTimeCount != null)  mTimeCount.setTextColor(Color.parseColor("#FFE503"));
        }else {
            if(mGiftSend != null){
                mGiftSend.setEnabled(false);
            }
            if(tvSendGift != null)  tvSendGift.setTextColor(Color.WHITE);
            if(mTimeCount != null)  mTimeCount.setTextColor(Color.WHITE);
        }
    }
}
