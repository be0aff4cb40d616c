/*
 * Reacts to three live message types and drives the fhk panel that sits over a guessing game. Type
 * 110 hides the panel and the game view once a game is live, and type 107 passes guess history to
 * the game views. Type 109 schedules showFuhuoka after a delay; showFuhuoka inflates its ViewStub
 * on first use, wires share and help clicks through the attached GamePresenter, and runs a
 * one-second countdown. filterMessage dereferences mGamePresenter, so attachGamePresenter has to
 * run first; detachActivity hides the panel, drops that reference and cancels the timer.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import qsbk.app.core.utils.TimeUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveGameDataMessage;
import qsbk.app.live.model.LiveGameDataMessageContent;
import qsbk.app.live.model.LiveGuessHistoryDataContent;
import qsbk.app.live.model.LiveGuessResultHistoryMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.widget.game.guess.GameGuessHelpDialog;

/**
 * GuessBigOrSmallGamePresenter 负责复活卡（fhk）的显示、隐藏及交互。
 */

public class GuessBigOrSmallGamePresenter extends LivePresenter {
    protected RelativeLayout fhkRel;
    protected TextView fhkNumTv;
    protected TextView fhkTimtTv;
    protected FrameLayout fhkFrame;
    private GameGuessHelpDialog mDialog;
    /**
     * Holds the single running countdown; each new show cancels the previous one first, so two
     * timers never write to fhkTimtTv at once.
     */
    private CountDownTimer countDownTimer;
    protected FrameLayout timeFrame;
    protected ImageView friendSmallIcon, wechatSmallIcon;
    /**
     * Set by attachGamePresenter and cleared in detachActivity; it supplies the game views and the
     * share action.
     */
    private GamePresenter mGamePresenter;


    public GuessBigOrSmallGamePresenter(Activity activity) {
        super(activity);

    }

    @Override
    public boolean filterMessage(LiveMessage liveMessage) {
        // Types 107, 109 and 110 return true and are consumed; any other type returns false.
        switch (liveMessage.getMessageType()) {
            case 110:
                // When no game is live, type 110 is still consumed but changes nothing.
                if (mGamePresenter.isGameLive()) {
                    // With show set to false, showFuhuoka takes its hide branch, so the time,
                    // count and message arguments are ignored.
                    showFuhuoka(false, 0, 0, null);
                    mGamePresenter.hideGameView(true);
                    WindowUtils.setTransparentNavigationBar(mActivity);
                    if (mActivity.isShouldShowFreeGift()) {
                        mActivity.mFreeGiftView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 107:
                final LiveGuessResultHistoryMessage commonMessage = (LiveGuessResultHistoryMessage) liveMessage;
                LiveGuessHistoryDataContent liveGameMessageContent = commonMessage.getLiveMessageContent();
                // The current and the old game view can both exist; each one that is non-null gets
                // the same history list.
                if (mGamePresenter.mGameView != null)
                    mGamePresenter.mGameView.setGuessHistoryList(liveGameMessageContent.wi);
                if (mGamePresenter.mOldGameView != null)
                    mGamePresenter.mOldGameView.setGuessHistoryList(liveGameMessageContent.wi);
                break;
            case 109:
                final LiveGameDataMessage commonMessage1 = (LiveGameDataMessage) liveMessage;
                final LiveGameDataMessageContent liveMessageContent = (LiveGameDataMessageContent) commonMessage1.getLiveMessageContent();
                final long time = liveMessageContent.ls;
                final long num = liveMessageContent.cr;
                long delaySeconds = liveMessageContent.cs;

                // A negative delay skips showing the panel, yet the message still counts as
                // handled; for example a delay of 3 shows the panel after 3000 ms.
                if (delaySeconds >= 0) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showFuhuoka(true, time, num, commonMessage1);
                            // Hiding the free gift view here reverses what type 110 restores.
                            mActivity.mFreeGiftView.setVisibility(View.GONE);
                        }
                    }, delaySeconds * 1000);
                }
                break;
            default:
                return false;
        }
        return true;
    }


    public void showFuhuoka(boolean show, final long time, final long num, final LiveMessage liveMessage) {
        // Once inflated, the ViewStub leaves the hierarchy and this lookup returns null, so the
        // views are looked up only on the first call and reused afterwards.
        ViewStub viewStubContent = findViewById(R.id.container_fhk_view);
        if (viewStubContent != null) {
            viewStubContent.inflate();
            fhkRel = findViewById(R.id.top_fhk_view);
            fhkNumTv = findViewById(R.id.fhk_num);
            fhkTimtTv = findViewById(R.id.fhk_time);
            fhkFrame = findViewById(R.id.fhk_frame);
            timeFrame = findViewById(R.id.time_frame);
            friendSmallIcon = findViewById(R.id.fhk_share_friend_small);
            wechatSmallIcon = findViewById(R.id.fhk_share_wechat_small);
        }
        // Listeners are set again on every show so that they capture the latest liveMessage.
        if (show && !mActivity.isFinishing()) {
            fhkFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDialog != null && mDialog.isShowing())
                        mDialog.dismiss();
                    // Any help dialog already open is dismissed first, so only one stays on
                    // screen.
                    mDialog = new GameGuessHelpDialog(mActivity, 1999L, "", new GameGuessHelpDialog.ClickListenner() {
                        @Override
                        public void clickListenner(int type, LiveMessage message) {
                            mGamePresenter.share(type, message);
                        }
                    }, liveMessage);
                    mDialog.show();
                }
            });
            wechatSmallIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mGamePresenter.share(1, liveMessage);
                }
            });
            friendSmallIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mGamePresenter.share(0, liveMessage);
                }
            });
            fhkNumTv.setText(String.valueOf(num));
            // time is in seconds and is converted to milliseconds, the same unit that onTick
            // passes to secToHour.
            fhkTimtTv.setText(TimeUtils.secToHour(time * 1000));
            fhkRel.setVisibility(View.VISIBLE);
            if (countDownTimer != null)
                countDownTimer.cancel();

            // A time of zero or less hides the countdown area; a time of 90 starts a 90000 ms
            // timer that ticks every 1000 ms.
            if (time > 0) {
                timeFrame.setVisibility(View.VISIBLE);
                timeFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDialog != null && mDialog.isShowing())
                            mDialog.dismiss();
                        mDialog = new GameGuessHelpDialog(mActivity, 6L, "", new GameGuessHelpDialog.ClickListenner() {
                            @Override
                            public void clickListenner(int type, LiveMessage message) {
                                mGamePresenter.share(type, message);
                            }
                        }, liveMessage);
                        mDialog.show();
                    }
                });
                countDownTimer = new CountDownTimer(time * 1000, 1000) {
                    @Override
                    public void onTick(long l) {
                        // l is the remaining time in milliseconds.
                        fhkTimtTv.setText(TimeUtils.secToHour(l));
                    }

                    @Override
                    public void onFinish() {
                        // Only the countdown area is hidden when the countdown reaches zero; the
                        // rest of the panel stays visible.
                        timeFrame.setVisibility(View.GONE);
                    }
                };
                countDownTimer.start();
            } else {
                timeFrame.setVisibility(View.GONE);
            }
        } else {
            if (!mActivity.isFinishing())
                fhkRel.setVisibility(View.GONE);
        }
    }


    /**
     * The count changes only while the count view is visible; before inflation fhkNumTv is null
     * and the call does nothing.
     */
    public void setFhkCount(long countDepth) {
        if (fhkNumTv != null) {
            if (fhkNumTv.getVisibility() == View.VISIBLE) {
                fhkNumTv.setText(String.valueOf(countDepth));
            }
        }
    }


    /**
     * Returns false until the panel has been inflated.
     */
    public boolean isOutsideVisible() {
        return fhkRel != null && fhkRel.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        if (fhkRel != null) {
            fhkRel.setVisibility(View.GONE);
        }
    }

    public void attachGamePresenter(GamePresenter presenter) {
        mGamePresenter = presenter;
    }

    @Override
    public void detachActivity() {
        // The timer is cancelled last, after the presenter reference is cleared, so no tick keeps
        // updating the panel after detach.
        hide();
        mGamePresenter = null;
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

}
