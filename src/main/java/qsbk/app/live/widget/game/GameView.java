/*
 * Draws the shared frame of an in-room betting game and drives its round flow. loadGameData passes
 * each message through checkGameData, then dispatches by type to handlers that fill up to three
 * bet views, enable or disable betting, show tips and schedule a restart. mRoundId and duration
 * come from incoming messages, and a single Handler carries the delayed restart, tip hiding and
 * tip callbacks, all of which reset and release cancel. Taps go from onClick to onGameRoleClick,
 * which checks login and balance before sending a bet tagged with the current round id. Subclasses
 * supply the layout and override the empty hooks; any shared view missing from their layout is
 * skipped by null checks.
 */
package qsbk.app.live.widget.game;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.adapter.GiftBoxAdapter;
import qsbk.app.live.model.GameRole;
import qsbk.app.live.model.LiveGameBetMessage;
import qsbk.app.live.model.LiveGameBetMsg;
import qsbk.app.live.model.LiveGameDataMessage;
import qsbk.app.live.model.LiveGameMessage;
import qsbk.app.live.ui.LiveBaseActivity;

/**
 * Base of the in-room games. A round goes: init (44) with the roles, bets (46, 42 for mine), the
 * result (45), my winnings (47) and the best bets (43); 49 refreshes the whole state. Subclasses
 * give the layout and the animations; the three-role games use the role and bet views here.
 * Game ids: 1 HLNB, 2 YPDX, 3 cat and dog, 4 fanfanle, 6 guess, 7 roll table, 1024 lottery,
 * 1025 gold, 1026 mining (the last three open outside the room's bottom area).
 */
public abstract class GameView extends FrameLayout implements View.OnClickListener {
    /**
     * Chip amounts offered by BetButtons; the first entry is also the bet amount when a layout has
     * no chip buttons.
     */
    private static final long[] BET_COUNTS = {10, 100, 1000};

    /**
     * Null when the view is not hosted by a LiveBaseActivity; betting and balance updates then do
     * nothing.
     */
    protected LiveBaseActivity mLiveBaseActivity;
    protected Handler mHandler = new Handler();
    protected View view;
    protected Dialog mDialog;
    /**
     * 0 until setGameId runs; with 0, checkGameData accepts messages for any game.
     */
    protected long mGameId;
    /**
     * The last positive round id seen by checkGameData; sent with every bet.
     */
    protected long mRoundId;
    protected long duration;
    /**
     * Set by the restart runnable and cleared when a new round's init arrives.
     */
    protected boolean restart;
    protected boolean mBalanceSwitchOn;

    protected View llInit;
    protected View llBet;
    protected View mContent;
    protected TextView tvBalance;
    protected TextView tvTips;
    protected View mBalanceSwitch;
    protected BetButtons mBetButtons;
    protected ImageView ivRoleOne, ivRoleTwo, ivRoleThree;
    protected ImageView ivRoleOneName, ivRoleTwoName, ivRoleThreeName;
    protected ImageView ivBetRoleOne, ivBetRoleTwo, ivBetRoleThree;
    protected GameBetView betViewOne, betViewTwo, betViewThree;

    /**
     * Cleared on every view reset.
     */
    protected List<Integer> mSelectedGiftPositions = new ArrayList<>();
    protected List<Long> lastShowTimes = new ArrayList<>(Collections.nCopies(4, 0L));

    /**
     * Roles in display order, by role id.
     */
    protected Comparator<GameRole> mGameRoleComparator = new Comparator<GameRole>() {
        @Override
        public int compare(GameRole a, GameRole b) {
            // Ascending role id, so bet views one to three map to the lowest through the highest
            // id.
            return Long.compare(a.getRoleId(), b.getRoleId());
        }
    };

    /**
     * Best result first.
     */
    protected Comparator<GameRole> mGameResultComparator = new Comparator<GameRole>() {
        @Override
        public int compare(GameRole a, GameRole b) {
            // A role without a result gets -1 and sorts last; for example results 2, null, 0 order
            // as 2, 0, null.
            int ra = a.getGameResult() != null ? a.getGameResult().getResult() : -1;
            int rb = b.getGameResult() != null ? b.getGameResult().getResult() : -1;
            return Integer.compare(rb, ra);
        }
    };

    /**
     * Posted after a result; it returns the view to the waiting state between rounds.
     */
    protected Runnable mGameRestartRunnable = new Runnable() {
        @Override
        public void run() {
            restart = true;
            resetGameView();
            restoreGameInitAnim();
            showWaitingUI();
        }
    };

    private final Runnable mHideTipsRunnable = new Runnable() {
        @Override
        public void run() {
            if (tvTips != null) {
                tvTips.setVisibility(GONE);
            }
        }
    };

    public GameView(Context context) {
        this(context, null);
    }

    public GameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context instanceof LiveBaseActivity) {
            mLiveBaseActivity = (LiveBaseActivity) context;
        }
        // getLayoutId and init run here, inside this constructor, before any subclass field
        // initializers, so overrides must not rely on those fields.
        view = LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        init(attrs, defStyleAttr);
    }

    protected abstract int getLayoutId();

    protected void init(AttributeSet attrs, int defStyleAttr) {
        initBaseView();
    }

    /**
     * Finds the views shared by the games; a layout may leave any of them out.
     */
    protected void initBaseView() {
        mContent = view.findViewById(R.id.game_content);
        llInit = view.findViewById(R.id.ll_init);
        llBet = view.findViewById(R.id.ll_bet);
        tvBalance = view.findViewById(R.id.tv_balance);
        tvTips = view.findViewById(R.id.tv_tips);
        mBalanceSwitch = view.findViewById(R.id.balance_switch);
        ivRoleOne = view.findViewById(R.id.iv_role_one);
        ivRoleTwo = view.findViewById(R.id.iv_role_two);
        ivRoleThree = view.findViewById(R.id.iv_role_three);
        ivRoleOneName = view.findViewById(R.id.iv_role_one_name);
        ivRoleTwoName = view.findViewById(R.id.iv_role_two_name);
        ivRoleThreeName = view.findViewById(R.id.iv_role_three_name);
        ivBetRoleOne = view.findViewById(R.id.iv_bet_role_one);
        ivBetRoleTwo = view.findViewById(R.id.iv_bet_role_two);
        ivBetRoleThree = view.findViewById(R.id.iv_bet_role_three);
        betViewOne = view.findViewById(R.id.bet_view_one);
        betViewTwo = view.findViewById(R.id.bet_view_two);
        betViewThree = view.findViewById(R.id.bet_view_three);
        for (View betView : new View[]{betViewOne, betViewTwo, betViewThree}) {
            if (betView != null) {
                betView.setOnClickListener(this);
            }
        }
        if (mBalanceSwitch != null) {
            mBalanceSwitch.setOnClickListener(this);
            // Read during construction, so the switch shows only if mBalanceSwitchOn is already
            // true at that point.
            mBalanceSwitch.setVisibility(mBalanceSwitchOn ? VISIBLE : GONE);
        }
        LinearLayout buttons = view.findViewById(R.id.bet_buttons);
        if (buttons != null) {
            mBetButtons = new BetButtons(buttons);
        }
        // Fills the balance line straight away from the user provider, before any message arrives.
        updateBalance(AppUtils.getInstance().getUserInfoProvider().getBalance(), AppUtils.getInstance().getUserInfoProvider().getPackageCoin());
    }

    public static boolean isSupportedGame(long gameId) {
        return gameId == 1 || gameId == 2 || gameId == 3 || gameId == 4 || gameId == 6 || gameId == 7
                || gameId == 1024 || gameId == 1025 || gameId == 1026;
    }

    public static boolean isOutsideGame(long gameId) {
        // Every id here is also accepted by isSupportedGame.
        return gameId == 1024 || gameId == 1025 || gameId == 1026;
    }

    public boolean isOutsideGame() {
        // False while mGameId is still 0.
        return isOutsideGame(mGameId);
    }

    public void setGameId(long gameId) {
        mGameId = gameId;
    }

    public long getGameId() {
        return mGameId;
    }

    public String getRoleName(long roleId) {
        return "";
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public boolean isContentVisible() {
        // True when this view is shown and its content either is shown or does not exist.
        return isVisible() && (mContent == null || mContent.getVisibility() == VISIBLE);
    }

    public int getContentHeight() {
        // Falls back to the whole view's height when the layout has no content view.
        return mContent != null ? mContent.getHeight() : getHeight();
    }

    public void showContent() {
        setVisibility(VISIBLE);
        if (mContent != null) {
            mContent.setVisibility(VISIBLE);
        }
    }

    public void hideContent() {
        // With a content view only that part hides, so isVisible stays true while isContentVisible
        // turns false.
        if (mContent != null) {
            mContent.setVisibility(GONE);
        } else {
            setVisibility(GONE);
        }
    }

    public boolean isShowingInputDialog() {
        return false;
    }

    public void closeInputDialog() {
    }

    public boolean isUsingDiamond() {
        // Diamonds are used whenever the switch is off; otherwise the shared static flag decides.
        return !mBalanceSwitchOn || GiftBoxAdapter.usingDiamond;
    }

    public void updateBalance(long balance, long packageBalance) {
        if (tvBalance != null) {
            // Shows diamonds or package coins depending on the chosen currency, clamped so a
            // negative balance reads 0.
            tvBalance.setText(String.valueOf(Math.max(0, isUsingDiamond() ? balance : packageBalance)));
        }
    }

    /**
     * Guess game history; only the guess game shows it.
     */
    public void setGuessHistoryList(List<Integer> history) {
    }

    /**
     * Every round game's loadGameData, overridden ones too, checks its messages here first, so the
     * round that bets go out with is kept here.
     */
    protected boolean checkGameData(LiveGameMessage message) {
        // A message passes when it is non-null and either side's game id is 0 or the two ids
        // match; for example mGameId 3 accepts ids 0 and 3 but rejects 2.
        boolean valid = message != null && (mGameId == 0 || message.getGameId() == 0 || message.getGameId() == mGameId);
        // Only a positive round id replaces the stored one, so messages without a round keep the
        // current round.
        if (valid && message.getGameRoundId() > 0) {
            mRoundId = message.getGameRoundId();
        }
        return valid;
    }

    protected boolean isValidRolesData(List<GameRole> roles) {
        return roles != null && !roles.isEmpty();
    }

    public void loadGameData(LiveGameMessage message) {
        if (!checkGameData(message)) {
            return;
        }
        // The casts below require each type to arrive as the matching class: 44, 49 and 42 as
        // LiveGameDataMessage, 46 and 48 as LiveGameBetMessage.
        switch (message.getMessageType()) {
            case 44:
                updateGameInit((LiveGameDataMessage) message);
                break;
            case 49:
                updateGameBet((LiveGameDataMessage) message);
                break;
            case 46:
            case 48:
                updateBetData((LiveGameBetMessage) message);
                break;
            case 42:
                loadMeBetData((LiveGameDataMessage) message);
                break;
            case 45:
                showResult(message);
                break;
            case 47:
                showBetResult(message);
                break;
            case 43:
                // Best-bet results are dropped while the game content is hidden.
                if (isContentVisible()) {
                    showBestBetResult(message);
                }
                break;
            default:
                break;
        }
    }

    protected void updateGameInit(LiveGameDataMessage data) {
        restart = false;
        // Cancels any pending restart from the last result, so it cannot wipe out the round that
        // is starting now.
        mHandler.removeCallbacks(mGameRestartRunnable);
        resetGameView();
        duration = data.getCountDownDuration();
        initGameRoleBetData(data.getGameRoleBetData());
        startGameAnimation(data);
        // Order matters: views are reset, bets bound, panels swapped and animated, and only then
        // is betting enabled.
        startScaleBetRoles();
        setBetEnable(true);
    }

    /**
     * Refreshes countdown and bets without resetting the view, for joining or resyncing mid-round.
     */
    protected void updateGameBet(LiveGameDataMessage data) {
        duration = data.getCountDownDuration();
        initGameRoleBetData(data.getGameRoleBetData());
        // Betting is enabled only for status 1; other statuses leave the current enabled state as
        // it is.
        if (data.getGameStatus() == 1) {
            setBetEnable(true);
        }
    }

    protected void initGameRoleBetData(List<GameRole> roles) {
        if (!isValidRolesData(roles)) {
            return;
        }
        // Sorts the caller's list in place so the i-th role lands on the i-th bet view; roles past
        // three are ignored, and views past the role count keep their old data.
        Collections.sort(roles, mGameRoleComparator);
        GameBetView[] views = {betViewOne, betViewTwo, betViewThree};
        for (int i = 0; i < roles.size() && i < views.length; i++) {
            if (views[i] != null) {
                views[i].initData(roles.get(i));
            }
        }
    }

    protected void initGameRoleBetData(LiveGameDataMessage data) {
        initGameRoleBetData(data.getGameRoleBetData());
    }

    protected void loadMeBetData(LiveGameDataMessage data) {
        initGameRoleBetData(data.getGameRoleBetData());
    }

    protected void updateBetData(LiveGameBetMessage message) {
        // Finds the slot by role id; a bet for a role that is not shown is ignored.
        GameBetView betView = getRoleBetView(message.getRoleId());
        if (betView == null) {
            return;
        }
        // Only other users' bets animate here; the user's own tap already played a chip animation
        // in onGameRoleClick.
        if (mLiveBaseActivity != null && !mLiveBaseActivity.isMe(message)) {
            showOthersBetAnimation(message, betView);
        }
    }

    /**
     * Returns the first bet view bound to roleId; unbound views report 0, so roleId 0 can match
     * one.
     */
    public GameBetView getRoleBetView(long roleId) {
        for (GameBetView betView : new GameBetView[]{betViewOne, betViewTwo, betViewThree}) {
            if (betView != null && betView.getRoleId() == roleId) {
                return betView;
            }
        }
        return null;
    }

    protected void showResult(LiveGameMessage message) {
        setBetEnable(false);
        if (message instanceof LiveGameDataMessage) {
            showResultUI((LiveGameDataMessage) message);
        }
    }

    protected void showResultUI(LiveGameDataMessage message) {
        List<GameRole> roles = message.getGameRoleBetData();
        if (isValidRolesData(roles)) {
            updateGameContentWinner(roles);
        }
        mHandler.removeCallbacks(mGameRestartRunnable);
        // Restarts shortly before the next countdown would end, capped at 11 s: a countdown of 8
        // waits 6 s, 20 waits 11 s, and 1 waits 0.
        mHandler.postDelayed(mGameRestartRunnable, Math.max(0, Math.min(11, message.getCountDownDuration() - 2)) * 1000);
    }

    protected void updateGameContentWinner(List<GameRole> roles) {
        for (GameRole role : roles) {
            GameBetView betView = getRoleBetView(role.getRoleId());
            if (betView != null) {
                betView.loadData(role);
            }
        }
    }

    protected void showBetResult(LiveGameMessage message) {
        // Type 47 must arrive as a LiveGameBetMessage.
        LiveGameBetMessage betMessage = (LiveGameBetMessage) message;
        if (betMessage.isWin()) {
            if (mLiveBaseActivity != null) {
                // A win also pushes the new balances to the activity; a loss leaves them
                // unchanged.
                mLiveBaseActivity.updateBalance(betMessage.getBalance(), betMessage.getPackageCoin());
            }
            showTipsAnim(getContext().getString(R.string.live_game_win, betMessage.getWinNum()), true);
        } else {
            showTipsAnim(R.string.live_game_lose, true);
        }
    }

    public void showBestBetResult(LiveGameMessage message) {
    }

    protected void highlightWinner(long winnerId) {
        highlightWinner(winnerId, false);
    }

    /**
     * The winner stays selected at full opacity and every other slot dims to half.
     */
    protected void highlightWinner(long winnerId, boolean isShunZi) {
        for (GameBetView betView : new GameBetView[]{betViewOne, betViewTwo, betViewThree}) {
            if (betView != null) {
                betView.setSelected(betView.getRoleId() == winnerId);
                betView.setAlpha(betView.getRoleId() == winnerId ? 1f : 0.5f);
            }
        }
    }

    /**
     * Clears highlights and chip selections, shows the init panel and hides the bet panel;
     * INVISIBLE keeps the bet panel's space in the layout.
     */
    protected void resetGameView() {
        mSelectedGiftPositions.clear();
        for (GameBetView betView : new GameBetView[]{betViewOne, betViewTwo, betViewThree}) {
            if (betView != null) {
                betView.setSelected(false);
                betView.setAlpha(1f);
            }
        }
        if (llInit != null) {
            llInit.setVisibility(VISIBLE);
        }
        if (llBet != null) {
            llBet.setVisibility(INVISIBLE);
        }
    }

    protected void showWaitingUI() {
        setBetEnable(false);
        showTipsAnim(R.string.live_game_ready);
    }

    protected void startGameAnimation(LiveGameMessage message) {
        // The reverse of resetGameView's panel state: role images zoom out and the bet panel takes
        // the init panel's place.
        zoomOutImage();
        if (llInit != null) {
            llInit.setVisibility(INVISIBLE);
        }
        if (llBet != null) {
            llBet.setVisibility(VISIBLE);
        }
    }

    protected void startScaleBetRoles() {
        for (View betView : new View[]{betViewOne, betViewTwo, betViewThree}) {
            zoomInBetView(betView);
        }
    }

    protected void restoreGameInitAnim() {
    }

    protected void zoomOutImage() {
    }

    protected void displayGameContent(View view) {
    }

    protected void doCountDownFinish() {
        setBetEnable(false);
    }

    /**
     * Covers both the role slots and the chip buttons, so one call blocks or allows every way of
     * betting.
     */
    protected void setBetEnable(boolean enable) {
        for (View betView : new View[]{betViewOne, betViewTwo, betViewThree}) {
            if (betView != null) {
                betView.setEnabled(enable);
            }
        }
        if (mBetButtons != null) {
            mBetButtons.setButtonEnable(enable);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBalanceSwitch) {
            onBalanceSwitchClick();
        } else if (v == betViewOne || v == betViewTwo || v == betViewThree) {
            onGameRoleClick(v);
        }
    }

    protected void onBalanceSwitchClick() {
        // The flag is static and shared with the gift box adapter, so flipping it here changes the
        // currency there as well.
        GiftBoxAdapter.usingDiamond = !GiftBoxAdapter.usingDiamond;
        updateBalance(AppUtils.getInstance().getUserInfoProvider().getBalance(), AppUtils.getInstance().getUserInfoProvider().getPackageCoin());
    }

    protected void onGameRoleClick(View v) {
        if (v instanceof GameBetView) {
            onGameRoleClick(((GameBetView) v).getRoleId());
            showBetAnimation(v);
        }
    }

    /**
     * Places a bet of the selected chip on the role, through the room's message channel.
     */
    protected void onGameRoleClick(long roleId) {
        // Nothing happens without a host activity or with an unbound role id of 0 or less.
        if (mLiveBaseActivity == null || roleId <= 0) {
            return;
        }
        if (!AppUtils.getInstance().getUserInfoProvider().isLogin()) {
            // An anonymous user is sent to login and no bet is placed.
            AppUtils.getInstance().getUserInfoProvider().toLogin(mLiveBaseActivity, 1001);
            return;
        }
        // With a chip selected at 100 and a balance of 80 in the chosen currency, the check below
        // stops the bet and offers payment.
        long count = mBetButtons != null ? mBetButtons.getSelectedCount() : BET_COUNTS[0];
        long balance = isUsingDiamond() ? AppUtils.getInstance().getUserInfoProvider().getBalance() : AppUtils.getInstance().getUserInfoProvider().getPackageCoin();
        if (balance < count) {
            ToastUtil.Short(R.string.live_game_balance_not_enough);
            mLiveBaseActivity.showToPayDialog();
            return;
        }
        // The bet carries the round id last stored by checkGameData and the currency flag in force
        // at tap time.
        mLiveBaseActivity.sendLiveMessageAndRefreshUI(new LiveGameBetMsg(AppUtils.getInstance().getUserInfoProvider().getUserId(), mGameId, mRoundId, roleId, count, isUsingDiamond()));
    }

    protected int getBetAvatarSize() {
        return WindowUtils.dp2Px(24);
    }

    protected int getBetInnerOffsetX() {
        return 0;
    }

    protected int getBetOthersOffsetX(View targetView) {
        // Centres the avatar over the target horizontally: a 120 px target with a 48 px avatar
        // gives 36.
        return targetView != null ? targetView.getWidth() / 2 - getBetAvatarSize() / 2 : 0;
    }

    protected int getBetOthersOffsetY(View targetView) {
        // Places the avatar one avatar-height above the target.
        return -getBetAvatarSize();
    }

    protected int getBetOthersHeartEndX(View targetView) {
        return getBetOthersOffsetX(targetView);
    }

    protected void showBetAnimation(View target) {
        showBetAnimation(target, -getBetAvatarSize());
    }

    /**
     * A chip rises from the tapped area by offsetY and fades.
     */
    protected void showBetAnimation(View target, int offsetY) {
        if (target == null) {
            return;
        }
        final TextView chip = new TextView(getContext());
        chip.setText(mBetButtons != null ? String.valueOf(mBetButtons.getSelectedCount()) : "");
        chip.setTextColor(0xFFFFE08A);
        int[] location = new int[2];
        int[] parentLocation = new int[2];
        target.getLocationInWindow(location);
        getLocationInWindow(parentLocation);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Window coordinates are made relative to this view and then moved to the target's centre:
        // a target at (300, 500) sized 100 by 60 inside a view at (0, 400) gives margins 350 and
        // 130.
        params.leftMargin = location[0] - parentLocation[0] + target.getWidth() / 2;
        params.topMargin = location[1] - parentLocation[1] + target.getHeight() / 2;
        addView(chip, params);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(chip, "translationY", 0, offsetY), ObjectAnimator.ofFloat(chip, "alpha", 1f, 0f));
        set.setDuration(500);
        set.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // Each chip removes itself at the end, so repeated taps do not pile up views.
                removeView(chip);
            }
        });
        set.start();
    }

    protected void showOthersBetAnimation(LiveGameBetMessage message, GameBetView betView) {
        showOthersBetAnimation(message, betView, getBetOthersOffsetY(betView));
    }

    protected void showOthersBetAnimation(LiveGameBetMessage message, GameBetView betView, int topMargin) {
        showOthersBetAnimation(message, betView, 0, topMargin);
    }

    /**
     * Another user's bet: the target area bounces by a quarter of offsetY.
     */
    protected void showOthersBetAnimation(LiveGameBetMessage message, View target, int index, int offsetY) {
        if (target != null) {
            // With the default offsetY of minus the avatar size, a 48 px avatar makes the slot
            // rise 12 px and settle back within 300 ms.
            ObjectAnimator.ofFloat(target, "translationY", 0, offsetY / 4f, 0).setDuration(300).start();
        }
    }

    protected void showTipsAnim(int resId) {
        showTipsAnim(getContext().getString(resId), false);
    }

    protected void showTipsAnim(int resId, boolean stay) {
        showTipsAnim(getContext().getString(resId), stay);
    }

    protected void showTipsAnim(int resId, Runnable onEnd) {
        showTipsAnim(getContext().getString(resId), false);
        if (onEnd != null) {
            // onEnd runs on mHandler at the same 1.5 s as the tip hides, so reset and release
            // cancel it too.
            mHandler.postDelayed(onEnd, 1500);
        }
    }

    /**
     * Shows a tip over the game; unless it stays, it hides after 1.5 s.
     */
    protected void showTipsAnim(String text, boolean stay) {
        if (tvTips == null) {
            return;
        }
        tvTips.setText(text);
        tvTips.setVisibility(VISIBLE);
        zoomInBetView(tvTips);
        // Only the newest tip's timer counts; a tip that stays hides after 3 s instead of 1.5 s.
        mHandler.removeCallbacks(mHideTipsRunnable);
        mHandler.postDelayed(mHideTipsRunnable, stay ? 3000 : 1500);
    }

    protected void startTipsAnim() {
        if (tvTips != null && tvTips.getVisibility() == VISIBLE) {
            zoomInBetView(tvTips);
        }
    }

    protected void zoomInCountDownTimer() {
        zoomInBetView(tvTips);
    }

    protected void zoomInBetView(View view) {
        if (view == null) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        // Pops the view from 60% to full size over 240 ms.
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 0.6f, 1f), ObjectAnimator.ofFloat(view, "scaleY", 0.6f, 1f));
        set.setDuration(240);
        set.start();
    }

    protected void zoomInBetRole(View view, int translationX, float scale) {
        if (view == null) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        // Moves from the given offset and scale back to rest over 320 ms; zoomOutRoleImage plays
        // the reverse.
        set.playTogether(ObjectAnimator.ofFloat(view, "translationX", translationX, 0),
                ObjectAnimator.ofFloat(view, "scaleX", scale, 1f), ObjectAnimator.ofFloat(view, "scaleY", scale, 1f));
        set.setDuration(320);
        set.start();
    }

    protected void zoomOutRoleImage(View view, int translationX, float scale) {
        if (view == null) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "translationX", 0, translationX),
                ObjectAnimator.ofFloat(view, "scaleX", 1f, scale), ObjectAnimator.ofFloat(view, "scaleY", 1f, scale));
        set.setDuration(320);
        set.start();
    }

    /**
     * Swaps a role's name image for its bet area and, when there is one, its hand of cards.
     */
    protected void zoomOutRoleNameImage(View nameView, GameBetView betView, View content) {
        if (nameView != null) {
            nameView.setVisibility(INVISIBLE);
        }
        if (betView != null) {
            betView.setVisibility(VISIBLE);
            zoomInBetView(betView);
        }
        if (content != null) {
            content.setVisibility(VISIBLE);
            // The subclass hook runs only after the content has been made visible.
            displayGameContent(content);
        }
    }

    protected void restoreImage(View view) {
        if (view == null) {
            return;
        }
        // Snaps every animated property back at once, with no animation.
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setAlpha(1f);
    }

    public void reset() {
        // Drops every pending post (restart, tip hide, tip callbacks) before resetting, so no
        // stale timer touches the fresh view.
        mHandler.removeCallbacksAndMessages(null);
        resetGameView();
    }

    public void release() {
        // Also cancels all posts, and dismisses any open dialog, but leaves the views as they are.
        mHandler.removeCallbacksAndMessages(null);
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * The chip buttons (10, 100, 1000): the selected one is the amount of each bet.
     */
    protected static class BetButtons {
        private final LinearLayout mContainer;
        /**
         * Index into BET_COUNTS, always 0 to 2, since only the constructor's buttons can change
         * it.
         */
        private int mSelected;

        BetButtons(LinearLayout container) {
            mContainer = container;
            // Replaces whatever the layout put in the container with one button per chip amount.
            container.removeAllViews();
            for (int i = 0; i < BET_COUNTS.length; i++) {
                final int index = i;
                TextView button = new TextView(container.getContext());
                button.setText(String.valueOf(BET_COUNTS[i]));
                button.setTextColor(0xFFFFFFFF);
                button.setPadding(WindowUtils.dp2Px(10), WindowUtils.dp2Px(4), WindowUtils.dp2Px(10), WindowUtils.dp2Px(4));
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        select(index);
                    }
                });
                container.addView(button);
            }
            // Selecting the first chip up front means getSelectedCount always has a valid answer.
            select(0);
        }

        private void select(int index) {
            mSelected = index;
            for (int i = 0; i < mContainer.getChildCount(); i++) {
                mContainer.getChildAt(i).setSelected(i == index);
                // The chosen chip is marked selected; the rest drop to 60% opacity.
                mContainer.getChildAt(i).setAlpha(i == index ? 1f : 0.6f);
            }
        }

        long getSelectedCount() {
            return BET_COUNTS[mSelected];
        }

        public void setButtonEnable(boolean enable) {
            for (int i = 0; i < mContainer.getChildCount(); i++) {
                // Disables tapping only; the selected chip is kept for the next round.
                mContainer.getChildAt(i).setEnabled(enable);
            }
        }
    }
}
