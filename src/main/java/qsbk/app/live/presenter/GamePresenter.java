/*
 * Routes live-room game messages to one active GameView and manages how that view is inflated,
 * shown, hidden and removed inside the live activity's layout. filterMessage is the entry point.
 * Start-type messages create the view through addGameView when none exists. Other game messages
 * reach the view only while one exists. Anything unhandled goes to the owned
 * GuessBigOrSmallGamePresenter. Inline games push the chat scroll area and the marquee up by the
 * measured game height, outside games slide within the outside container, and removeGameView
 * restores those offsets.
 */
package qsbk.app.live.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ToastAndDialog;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.GameRole;
import qsbk.app.live.model.LiveGameBetMessage;
import qsbk.app.live.model.LiveGameDataMessage;
import qsbk.app.live.model.LiveGameMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.widget.game.GameView;

/**
 * Field initializers use mActivity and findViewById from LivePresenter; Java runs them after the
 * superclass constructor, so that constructor must already have set the activity.
 */
public class GamePresenter extends LivePresenter {
    /**
     * 当前游戏视图
     * */
    protected GameView mGameView;
    /**
     * 旧游戏视图
     * */
    protected GameView mOldGameView;
    /**
     * 游戏视图中有效内容区域的高度
     * */
    private int mGameViewHeight = WindowUtils.dp2Px(193);
    /**
     * 内嵌游戏视图容器
     * */
    private ViewGroup mGameViewInnerContainer = mActivity.llLiving;
    /**
     * 独立弹窗游戏视图容器
     * */
    private ViewGroup mGameViewOutsideContainer = mActivity.flLayoutContent;

    /**
     * Chat scroll area. Its bottom margin and Y translation follow the inline game height so
     * messages stay above the game panel.
     */
    private FrameLayout mScrollView = (FrameLayout) findViewById(R.id.fl_scroll);

    /**
     * Looked up only when the activity is a LivePullActivity. Otherwise it stays null and
     * onUpdateSendContinueBottom does nothing.
     */
    private FrameLayout mSendContinueFL;
    /**
     * 玩家本人投注金额总数
     * */
    private long mMeBetTotal;
    /**
     * 竞猜类小游戏业务
     * */
    public GuessBigOrSmallGamePresenter mGuessGamePresenter;

    /**
     * Creates the guessing presenter and links it back to this one, so messages this class does
     * not claim can be handed on to it.
     */
    public GamePresenter(Activity activity){
        super(activity);
        if (activity instanceof LivePullActivity) {
            mSendContinueFL = findViewById(R.id.fl_send_continue);
        }
        mGuessGamePresenter = new GuessBigOrSmallGamePresenter(activity);
        mGuessGamePresenter.attachGamePresenter(this);
    }

    @Override
    public boolean filterMessage(LiveMessage message) {
        final int type = message.getMessageType();
        switch (type) {
            case 44:
                // Clears the player's running bet total, then falls through to the type 49
                // handling, so the view is created if needed before the data is loaded.
                mMeBetTotal = 0;
                // 继续按游戏开始消息处理
            case 49:
                if (!isGameLive()) {
                    // With no view yet, the message's game id is stored on the current live object
                    // and used to inflate one. With no live object nothing is created, and the
                    // check below stays false.
                    long game_id = ((LiveGameMessage) message).getGameId();
                    if (mActivity.mLive != null) {
                        mActivity.mLive.game_id = game_id;
                        addGameView(mActivity.mLive.game_id, true);
                    }
                }
                // Rechecked because addGameView can leave the view null, for example for an
                // unsupported id.
                if (isGameLive()) {
                    mGameView.loadGameData((LiveGameMessage) message);
                }
                // Returns true even when no view exists, so these messages are consumed and never
                // reach the guessing presenter.
                return true;
            // These types only update an existing view and never create one.
            case 43:
            case 45:
            case 46:
            case 108:
            case 153:
            case 222:
                if (isGameLive()) {
                    mGameView.loadGameData((LiveGameMessage) message);
                }
                return true;
            case 47: {
                if (isGameLive()) {
                    // Reports the net gain as the win amount minus this player's bets summed from
                    // type 42 messages, then resets the sum. Example: bets of 30 and 20 with a win
                    // of 100 report 50.
                    LiveGameBetMessage gameBetMessage = (LiveGameBetMessage) message;

                    AppUtils.getInstance().getUserInfoProvider().getStatService().onLiveRoomGameGetPoint(mActivity.getLiveUser(), mActivity.getRoomId(), gameBetMessage.getGameId(),
                            gameBetMessage.getGameRoundId(), gameBetMessage.getWinNum() - mMeBetTotal);
                    mMeBetTotal = 0;

                    mGameView.loadGameData((LiveGameMessage) message);
                }
                return true;
            }
            case 42:
                if (isGameLive()) {
                    List<GameRole> roleData = ((LiveGameDataMessage) message).getGameRoleBetData();
                    // Adds the player's own stake across all roles, and a null role list adds
                    // nothing. The sum builds up over messages until a type 44 or 47 clears it.
                    for (int i = 0; roleData != null && i < roleData.size(); i++) {
                        mMeBetTotal += roleData.get(i).getMeBet();
                    }
                    mGameView.loadGameData((LiveGameMessage) message);
                }
                return true;
            default:
                // These types are handled like the plain update group. Any other type goes to the
                // guessing presenter, and its result becomes this method's result.
                switch (type) {
                    case 93:
                    case 94:
                    case 95:
                    case 96:
                        if (isGameLive()) {
                            mGameView.loadGameData((LiveGameMessage) message);
                        }
                        return true;
                    default:
                        return mGuessGamePresenter.filterMessage(message);
                }
        }
    }

    /**
     * 添加游戏视图
     * @param gameId 游戏id
     * @param cache 是否重用旧视图
     */
    public boolean addGameView(long gameId, boolean cache) {
        // Inflation is tried only when no game is active and GameView accepts the id. Each listed
        // id has its own layout, and an id with no layout gives 0, so nothing is inflated.
        if (!isGameLive() && GameView.isSupportedGame(gameId)) {
            int inflateId;
            if (gameId == 1) {
                inflateId = R.layout.inflate_hlnb_game_view;
            } else if (gameId == 2) {
                inflateId = R.layout.inflate_ypdx_game_view;
            } else if (gameId == 3) {
                inflateId = R.layout.inflate_catanddog_game_view;
            } else if (gameId == 4) {
                inflateId = R.layout.inflate_fanfanle_game_view;
            }else if (gameId == 7) {
                inflateId = R.layout.inflate_rolltable_game_view;
            } else if (gameId == 6 && cache) {
                //竞猜
                inflateId = R.layout.inflate_guess_game_view;
                // For id 6 with cache set, the old view is put back as current. When one exists,
                // the null check below then skips inflation.
                mGameView = mOldGameView;
            } else if (gameId == 1024) {
                inflateId = R.layout.inflate_lottery_game_view;
            } else if (gameId == 1025) {
                inflateId = R.layout.inflate_gold_game_view;
            } else if (gameId == 1026) {
                inflateId = R.layout.inflate_mining_game_view;
            } else {
                inflateId = 0;
            }
            // Outside games go into the activity's content layout and all others into the living
            // layout.
            ViewGroup viewGroup = GameView.isOutsideGame(gameId) ? mGameViewOutsideContainer : mGameViewInnerContainer;
            if (mActivity != null
                    && viewGroup != null
                    && inflateId != 0 && mGameView == null) {
                // The inline container is switched to wrap content so it takes the size of the
                // inflated game.
                if (viewGroup == mGameViewInnerContainer) {
                    viewGroup.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }

                // A kept old view is removed and released before inflating, so only one game view
                // sits in the containers.
                removeOldGameView();
                LayoutInflater.from(mActivity).inflate(inflateId, viewGroup, true);
                // Depends on each game layout holding a view with the id game_view. If none is
                // found, mGameView stays null and the method returns false.
                mGameView = viewGroup.findViewById(R.id.game_view);
            }
        }

        if (mGameView != null) {
            mGameView.setGameId(gameId);
            if (gameId != 6 && !mGameView.isOutsideGame()) {
                mActivity.mBarrageAnimLayout.removeBarrageLine(0);
            }
            WindowUtils.setNonTransparentNavigationBar(mActivity);
            // Sizes are only known after layout, so the sizing runs as a posted task. It retries
            // every 200 ms while the view is visible but not yet measured, and stops once the view
            // is null or not visible.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mGameView == null) {
                        return;
                    }
                    if (mGameView.isOutsideGame()) {
                        //游戏以外部弹窗方式出现
                        mGameView.showContent();
                    } else if (mGameView.getHeight() > 0 && mGameView.getContentHeight() > 0) {
                        // The content height becomes the view height, then the top margin is added
                        // so the scroll area and marquee clear both. Example: content of 500 px
                        // with a 20 px top margin gives mGameViewHeight 520.
                        mGameViewHeight = mGameView.getContentHeight();

                        int topMargin = ((ViewGroup.MarginLayoutParams) mGameView.getLayoutParams()).topMargin;
                        if (mGameView.getHeight() != mGameViewHeight) {
                            mGameView.getLayoutParams().height = mGameViewHeight;
                        }
                        mGameViewHeight += topMargin;

                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mScrollView.getLayoutParams();
                        layoutParams.bottomMargin = mGameViewHeight;
                        mScrollView.setLayoutParams(layoutParams);

                        FrameLayout.LayoutParams marqueeViewLayoutParams = (FrameLayout.LayoutParams) mActivity.mEnterMarqueeView.getLayoutParams();
                        // Added to the marquee's current margin rather than set, unlike the scroll
                        // area. removeGameView puts it back at 200 dp.
                        marqueeViewLayoutParams.bottomMargin += mGameViewHeight;
                        mActivity.mEnterMarqueeView.setLayoutParams(marqueeViewLayoutParams);

                        mGameView.showContent();
                    } else if (mGameView.isVisible()) {
                        postDelayed(this, 200);
                    }
                }
            });
            // True whenever a view exists, including one that already existed before this call.
            return true;
        }
        return false;
    }

    /**
     * 游戏是否已经开始
     */
    public boolean isGameLive() {
        // A non-null view is the only marker of a running game. hideGameView(true) and
        // removeGameView clear it.
        return mGameView != null;
    }

    /**
     * 游戏View是否显现（内容不一定显现）
     */
    public boolean isGameVisible() {
        return isGameLive() && mGameView.isVisible();
    }

    /**
     * 游戏View内容是否显现
     */
    public boolean isGameContentVisible() {
        return isGameVisible() && mGameView.isContentVisible();
    }

    /**
     * 外面Game View是否显现
     * */
    public boolean isOutsideVisible(){
        return mGuessGamePresenter.isOutsideVisible();
    }

    public long getGameId() {
        // 0 when no game is active.
        return isGameLive() ? mGameView.getGameId() : 0;
    }

    /**
     * 显示游戏内容，从底部向上位移高度，300ms
     */
    public void showGameView() {
        if (isGameLive()) {
            if (mGameView.isOutsideGame()) {
                // Outside games slide only themselves, up from their full height.
                ObjectAnimator translationY = ObjectAnimator.ofFloat(mGameView, View.TRANSLATION_Y, mGameView.getHeight(), 0);
                translationY.setDuration(300).start();
            } else {
                // Inline games move the living container and the scroll area up from
                // mGameViewHeight together. Only when the animation ends are the marquee moved and
                // the send-continue panel raised.
                ObjectAnimator livingTranslationY = ObjectAnimator.ofFloat(mGameViewInnerContainer, View.TRANSLATION_Y, mGameViewHeight, 0);
                ObjectAnimator scrollTranslationY = ObjectAnimator.ofFloat(mScrollView, View.TRANSLATION_Y, mGameViewHeight, 0);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(livingTranslationY, scrollTranslationY);
                animatorSet.setDuration(300);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mActivity.dynamicUpdateEnterMarqueeLocation();
                        onUpdateSendContinueBottom(mGameViewHeight);
                    }
                });
                animatorSet.start();
                mActivity.onAutoAdjustChatRoomHeight();
            }
            mGameView.setVisibility(View.VISIBLE);
            mGameView.showContent();
        }
    }

    /**
     * 显示游戏内容
     */
    public void showGameContent() {
        if (isGameLive()) {
            mGameView.showContent();

            // The panel is offset by the game height only if the content is visible after
            // showContent, and otherwise goes back to 0.
            onUpdateSendContinueBottom(isGameContentVisible()?mGameViewHeight:0);
        }
    }

    /**
     * 隐藏游戏View
     */
    public void hideGameView() {
        if (isGameLive()) {
            mGameView.setVisibility(View.GONE);
            WindowUtils.setTransparentNavigationBar(mActivity);
        }
        // Hides the guessing UI even when no main game is active.
        mGuessGamePresenter.hide();
    }

    /**
     * 以动画隐藏游戏View
     * @param release 是否释放游戏
     */
    public void hideGameView(final boolean release) {
        if (isGameLive()) {
            if (mGameView.isOutsideGame()) {
                // Outside games slide down by their height and are made invisible at the end. The
                // release flag only affects inline games.
                ObjectAnimator translationY = ObjectAnimator.ofFloat(mGameView, View.TRANSLATION_Y, 0, mGameView.getHeight()).setDuration(300);
                translationY.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Rechecked because the game may have been removed during the 300 ms
                        // animation.
                        if (isGameLive()) {
                            mGameView.setVisibility(View.INVISIBLE);
                            mGameView.hideContent();
                        }
                    }
                });
                translationY.start();
            } else {
                // Mirror of showGameView: both views move down by mGameViewHeight.
                ObjectAnimator livingTranslationY = ObjectAnimator.ofFloat(mGameViewInnerContainer, View.TRANSLATION_Y, 0, mGameViewHeight);
                ObjectAnimator scrollTranslationY = ObjectAnimator.ofFloat(mScrollView, View.TRANSLATION_Y, 0, mGameViewHeight);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(livingTranslationY, scrollTranslationY);
                animatorSet.setDuration(300).start();
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (isGameLive()) {
                            mGameView.setVisibility(View.INVISIBLE);
                            mGameView.hideContent();
                            mActivity.dynamicUpdateEnterMarqueeLocation();
                            if (release) {
                                // On release the view is reset and kept as the old view for later
                                // reuse. It stays in its container until removeGameView or
                                // until another game view is inflated.
                                mOldGameView = mGameView;
                                mOldGameView.reset();
                                mGameView = null;
                            }

                            onUpdateSendContinueBottom(0);
                        }
                    }
                });
                mActivity.onAutoAdjustChatRoomHeight();
            }
        }
    }

    /**
     * Changes the bottom margin only while the panel exists and is visible, and only when the
     * value differs.
     */
    private void onUpdateSendContinueBottom(int bottom){
        if (mSendContinueFL != null && mSendContinueFL.getVisibility() == View.VISIBLE) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mSendContinueFL.getLayoutParams();
            if (layoutParams.bottomMargin != bottom) {
                layoutParams.bottomMargin = bottom;
            }
        }
    }

    /**
     * 仅隐藏游戏中的内容
     */
    public void hideGameContent() {
        if (isGameLive()) {
            mGameView.hideContent();
        }
    }

    /**
     * Starts at 193 dp and is replaced by the measured content height plus top margin once an
     * inline game has been laid out.
     */
    public int getGameViewHeight() {
        return mGameViewHeight;
    }

    public String getGameRoleName(long roleId) {
        // Empty string when no game is active.
        return isGameLive() ? mGameView.getRoleName(roleId) : "";
    }

    /**
     * 更新游戏框内的积分值
     */
    public void updateBalance(long balance, long winnum) {
        if (isGameLive()) {
            mGameView.updateBalance(balance, winnum);
        }
    }

    public void share(int platform, LiveMessage message) {
        // A logged-out user is sent to login with request code 1001 instead of sharing.
        if (!AppUtils.getInstance().getUserInfoProvider().isLogin()) {
            AppUtils.getInstance().getUserInfoProvider().toLogin(mActivity, 1001);
        } else {
            // Sends the round id only for data messages. A non-empty key in the response is passed
            // to the image share for the chosen platform, and failures show the returned error
            // text as a toast.
            NetRequest.getInstance().post(UrlConstants.LIVE_GAME_GUESS_SHARE, new Callback() {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    if (message instanceof LiveGameDataMessage) {
                        params.put("round_id", String.valueOf(((LiveGameDataMessage) message).getGameRoundId()));
                    }
                    return params;
                }

                @Override
                public void onSuccess(JSONObject result) {
                    String key = result.optString("key");
                    if (!TextUtils.isEmpty(key)) {
                        AppUtils.getInstance().getUserInfoProvider().shareImage(mActivity, key, platform, null);
                    }
                }

                @Override
                public void onFailed(int errorCode, String errMessage) {
                    ToastAndDialog.makeText(mActivity, errMessage).show();
                }
            }, "live_guess_share_" + platform, true);
        }
    }

    public boolean isShowingInputDialog() {
        return isGameLive() && mGameView.isShowingInputDialog();
    }

    public void closeInputDialog() {
        if (isGameLive()) {
            mGameView.closeInputDialog();
        }
    }

    /**
     * Takes the kept view out of whichever container matches its kind, releases it, and forgets
     * it.
     */
    private void removeOldGameView() {
        if (mOldGameView != null) {
            if (mOldGameView.isOutsideGame()) {
                mGameViewOutsideContainer.removeView(mOldGameView);
            } else {
                mGameViewInnerContainer.removeView(mOldGameView);
            }
            mOldGameView.release();
            mOldGameView = null;
        }
    }

    /**
     * 移除游戏View
     * */
    public void removeGameView() {
        // Clears the old and the current view, then resets the translations and margins applied
        // while an inline game was shown, with the marquee back at 200 dp.
        removeOldGameView();

        if (mGameView != null) {
            if (mGameView.isOutsideGame()) {
                mGameViewOutsideContainer.removeView(mGameView);
            } else {
                mGameViewInnerContainer.removeView(mGameView);
            }
            mGameView.release();
            mGameView = null;
        }
        mGameViewInnerContainer.setTranslationY(0);
        mScrollView.setTranslationY(0);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mScrollView.getLayoutParams();
        layoutParams.bottomMargin = 0;
        mScrollView.setLayoutParams(layoutParams);

        FrameLayout.LayoutParams marqueeViewLayoutParams = (FrameLayout.LayoutParams) mActivity.mEnterMarqueeView.getLayoutParams();
        marqueeViewLayoutParams.bottomMargin = WindowUtils.dp2Px(200);
        mActivity.mEnterMarqueeView.setLayoutParams(marqueeViewLayoutParams);
    }

    @Override
    public void detachActivity() {
        super.detachActivity();

        // Game views are removed after the base detach, then the guessing presenter is detached as
        // well.
        removeGameView();

        mGuessGamePresenter.detachActivity();
    }
}
