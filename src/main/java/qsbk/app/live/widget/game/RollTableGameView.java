/*
 * Drives a four-area spinning-table betting game inside a live room. loadGameData routes each
 * incoming game message by its numeric type to handlers that set up a round, restore state for a
 * late joiner, record bets, spin the table to the result and show win, loss or best-bet feedback.
 * Setting up a round hides the bet areas and multiplier images. After the start tip, each role
 * image shrinks upward, its bet area fades in and betting is enabled. After a result, a delayed
 * runnable reverses that animation. The four areas are tied to role ids 1 to 4, and mDialog is
 * shared by the win, best-bet and release paths.
 */
package qsbk.app.live.widget.game;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import java.util.List;

import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.BestBetResult;
import qsbk.app.live.model.GameRole;
import qsbk.app.live.model.LiveGameBetMessage;
import qsbk.app.live.model.LiveGameDataMessage;
import qsbk.app.live.model.LiveGameMessage;

public class RollTableGameView extends GameView {
    private RollTableView mRollTable;
    /**
     * Role images that shrink and rise when betting opens and return when the round resets.
     */
    private ImageView ivBetRole2,ivBetRole3,ivBetRole7,ivBetRole18;
    /**
     * Multiplier images for the four areas; init and showGameInit set them INVISIBLE.
     */
    private ImageView ivBetTimes2,ivBetTimes3,ivBetTimes7,ivBetTimes18;
    /**
     * The four bet areas; initGameRoleBetData binds them to role ids 1, 2, 3 and 4 in this order.
     */
    private GameBetView betView2, betView3, betView7, betView18;
    /**
     * The reset runnable posted by showResult, kept so that a later showResult or showGameInit can
     * cancel it before it runs.
     */
    private Runnable mResultResetRunnable;

    public RollTableGameView(Context context) {
        super(context, null);
    }

    public RollTableGameView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public RollTableGameView(Context context, AttributeSet attrs, int defStyleAttr  ) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.game_rolltable;
    }

    @Override
    protected void init(AttributeSet attrs, int defStyleAttr) {
        // Only a stored value of exactly 1 turns the flag on; showBetResult reads it to decide
        // whether the balance switch appears.
        mBalanceSwitchOn = PreferenceUtils.instance().getInt("config_game_package_on", 0) == 1;
        initBaseView();
        mRollTable = view.findViewById(R.id.roll_table);

        betView2 = view.findViewById(R.id.iv_bet2);
        betView3 = view.findViewById(R.id.iv_bet3);
        betView7 = view.findViewById(R.id.iv_bet7);
        betView18 = view.findViewById(R.id.iv_bet18);

        ivBetRole2 = view.findViewById(R.id.iv_role2);
        ivBetRole3 = view.findViewById(R.id.iv_role3);
        ivBetRole7 = view.findViewById(R.id.iv_role7);
        ivBetRole18 = view.findViewById(R.id.iv_role18);

        // All four areas share this view's onClick, which converts the clicked area into a role
        // id.
        betView2.setOnClickListener(this);
        betView3.setOnClickListener(this);
        betView7.setOnClickListener(this);
        betView18.setOnClickListener(this);

        ivBetTimes2 = view.findViewById(R.id.iv_times2);
        ivBetTimes3 = view.findViewById(R.id.iv_times3);
        ivBetTimes7 = view.findViewById(R.id.iv_times7);
        ivBetTimes18 = view.findViewById(R.id.iv_times18);

        ivBetTimes2.setVisibility(INVISIBLE);
        ivBetTimes3.setVisibility(INVISIBLE);
        ivBetTimes7.setVisibility(INVISIBLE);
        ivBetTimes18.setVisibility(INVISIBLE);

        // showWaitingUI has an empty body here, so init finishes with the multipliers hidden and
        // no tip shown.
        showWaitingUI();
    }

    @Override
    public void loadGameData(LiveGameMessage dataMessage) {
        // Messages rejected by checkGameData are dropped before any type is read.
        if (!checkGameData(dataMessage)) {
            return;
        }

        int msgType = dataMessage.getMessageType();
        // 46 carries a bet, 42 carries the user's own bet data with balances, and 43 carries the
        // round's best bets.
        if (msgType == 44) {
            // 游戏初始化
            showGameInit(dataMessage, false);
        } else if (msgType == 49) {
            // 游戏数据刷新
            showGameData(dataMessage);
        } else if (msgType == 46) {
            // Type 46 must be a LiveGameBetMessage for this cast to succeed.
            updateBetData((LiveGameBetMessage) dataMessage);
        } else if (msgType == 42) {
            // The balance is updated before the user's own bets are loaded from the same message.
            LiveGameDataMessage data = (LiveGameDataMessage) dataMessage;
            mLiveBaseActivity.updateBalance(data.getBalance(), data.getPackageCoin());
            loadMeBetData(data);
        } else if (msgType == 45) {
            // 游戏结果
            showResult(dataMessage);
        } else if (msgType == 47) {
            // 个人中奖
            showBetResult(dataMessage);
        } else if (msgType == 43 && isContentVisible()) {
            // A type 43 message that arrives while the content is hidden is ignored, so no
            // best-bet dialog appears later.
            showBestBetResult(dataMessage);
        }
    }

    @Override
    protected void showResult(LiveGameMessage dataMessage) {
        final LiveGameDataMessage data = (LiveGameDataMessage) dataMessage;
        // Passing false selects the 5000 ms spin rather than the 1000 ms catch-up spin.
        updateGameResult(data, false);
        // This 10000 ms delay outlasts the 5000 ms spin started just above, so the areas reset
        // only after the result has stopped on screen. A new round arriving within 10 s cancels
        // the pending reset.
        if (mResultResetRunnable != null) {
            // Removing the previous runnable keeps at most one reset pending, so two results close
            // together do not play the end animation twice.
            mHandler.removeCallbacks(mResultResetRunnable);
        }
        mResultResetRunnable = new Runnable() {
            @Override
            public void run() {
                // Shows the ready tip and plays the end animation for all four areas, reversing
                // the start animation.
                showTipsAnim(R.string.live_game_rolltable_ready);
                startRoleAndBetViewEndAnim(ivBetRole2, betView2, ivBetTimes2);
                startRoleAndBetViewEndAnim(ivBetRole3, betView3, ivBetTimes3);
                startRoleAndBetViewEndAnim(ivBetRole7, betView7, ivBetTimes7);
                startRoleAndBetViewEndAnim(ivBetRole18, betView18, ivBetTimes18);
            }
        };
        mHandler.postDelayed(mResultResetRunnable, 10000);
    }

    @Override
    protected void showBetResult(LiveGameMessage dataMessage) {
        LiveGameBetMessage betMsg = (LiveGameBetMessage) dataMessage;

        // The anchor sees the anchor result text whether or not the message reports a win.
        if (mLiveBaseActivity.isAnchor(dataMessage)) {
            showTipsAnim(((LiveGameBetMessage)dataMessage).getAnchorResult(), true);
        } else if(betMsg.isWin() == false) {
            if (mLiveBaseActivity.isAnchor(dataMessage)) {
                showTipsAnim(R.string.game_fail_anchor, true);
            } else {
                showTipsAnim(R.string.game_fail_player, true);
            }
        } else {
            long num = betMsg.getWinNum();
            // Any dialog still showing is dismissed first, because mDialog holds only one
            // reference.
            if(mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // The win dialog receives the win amount and the gift positions the user selected.
            mDialog = new GameWinDialog(mLiveBaseActivity, getGameId(), num, mSelectedGiftPositions);
            mDialog.show();
        }
        // This check is separate from the branches above, so a winning message also updates the
        // balance on the anchor path.
        if (betMsg.isWin()) {
            mLiveBaseActivity.updateBalance(betMsg.getBalance(), betMsg.getPackageCoin());
            // The switch shows only when the preference is on and the package coin is above zero;
            // for example, preference 1 with coin 0 gives GONE.
            mBalanceSwitch.setVisibility((mBalanceSwitchOn && betMsg.getPackageCoin() > 0) ? VISIBLE : GONE);
        }
    }

    @Override
    public void showBestBetResult(LiveGameMessage data) {
        List<BestBetResult> results=((LiveGameDataMessage)data).getBestBetResult();
        // A null or empty list shows nothing and leaves the screen undimmed.
        if(results!=null&&results.size()>0){
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = new GameResultDialog(mLiveBaseActivity, results, (int)getGameId());
            mDialog.show();
            // The listener restores brightness on dismiss, which pairs with the dim call below.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(mLiveBaseActivity !=null){
                        mLiveBaseActivity.light();
                    }
                }
            });
            mLiveBaseActivity.dim();
        }
    }

    @Override
    protected void showWaitingUI() {
    }

    /**
     * restart is true when called from updateGameInit. It skips the countdown and the start
     * animation and shows only the ready tip, so the bet areas stay invisible.
     */
    private void showGameInit(LiveGameMessage dataMessage, boolean restart) {
        LiveGameDataMessage data = (LiveGameDataMessage) dataMessage;
        initGameRoleBetData(data.getGameRoleBetData());
        // Cancels a pending reset from the last round so that it does not animate this round's
        // freshly reset areas.
        if (mResultResetRunnable != null) {
            mHandler.removeCallbacks(mResultResetRunnable);
        }

        if (!restart) {
            // The table counts down two units less than the message gives, so a duration of 15
            // counts down from 13.
            mRollTable.doCountDown(data.getCountDownDuration() - 2);
        }

        // Multipliers and bet areas start hidden and role images visible; the start animation
        // reveals the rest.
        ivBetTimes2.setVisibility(INVISIBLE);
        ivBetTimes3.setVisibility(INVISIBLE);
        ivBetTimes7.setVisibility(INVISIBLE);
        ivBetTimes18.setVisibility(INVISIBLE);

        ivBetRole2.setVisibility(VISIBLE);
        ivBetRole3.setVisibility(VISIBLE);
        ivBetRole7.setVisibility(VISIBLE);
        ivBetRole18.setVisibility(VISIBLE);

        betView2.setVisibility(INVISIBLE);
        betView3.setVisibility(INVISIBLE);
        betView7.setVisibility(INVISIBLE);
        betView18.setVisibility(INVISIBLE);

        showStartUI(restart);
    }

    private void showStartUI() {
        showStartUI(false);
    }

    private void showStartUI(boolean restart) {
        if (restart) {
            showTipsAnim(R.string.live_game_ready);
        } else {
            // startScaleBetRoles is handed to showTipsAnim as its runnable, so betting opens
            // through the tip and not directly here.
            showTipsAnim(R.string.live_game_rolltable_start, new Runnable() {
                @Override
                public void run() {
                    startScaleBetRoles();
                }
            });
        }
    }

    @Override
    protected void startScaleBetRoles() {
        startRoleAndBetViewStartAnim(ivBetRole2, betView2, ivBetTimes2);
        startRoleAndBetViewStartAnim(ivBetRole3, betView3, ivBetTimes3);
        startRoleAndBetViewStartAnim(ivBetRole7, betView7, ivBetTimes7);
        startRoleAndBetViewStartAnim(ivBetRole18, betView18, ivBetTimes18);
        // Betting is enabled as the animations start, not after they finish.
        setBetEnable(true);
    }

    /**
     * Plays two phases back to back with one interpolator. First, over 400 ms, the role scales to
     * 0.7 and rises 26 dp while the bet area fades in from 1.5x. Then, over 200 ms, the multiplier
     * fades in from 1.5x. The whole sequence takes 600 ms.
     */
    protected void startRoleAndBetViewStartAnim(final ImageView ivRole, final GameBetView betView, final ImageView ivTimes) {
        ivRole.setVisibility(VISIBLE);
        betView.setVisibility(VISIBLE);

        ivTimes.setVisibility(INVISIBLE);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(ivRole, SCALE_X, 1f, 0.7f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(ivRole, SCALE_Y, 1f, 0.7f);
        ObjectAnimator transitionY = ObjectAnimator.ofFloat(ivRole, TRANSLATION_Y, 0, - WindowUtils.dp2Px(26));

        ObjectAnimator alpha = ObjectAnimator.ofFloat(betView, ALPHA, 0, 1f);

        ObjectAnimator betScaleX = ObjectAnimator.ofFloat(betView, SCALE_X, 1.5f, 1f);
        ObjectAnimator betScaleY = ObjectAnimator.ofFloat(betView, SCALE_Y, 1.5f, 1f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY, transitionY, alpha, betScaleX, betScaleY);
        animatorSet.setDuration(400);

        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(ivTimes, ALPHA, 0, 1f);
        ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(ivTimes, SCALE_X, 1.5f, 1f);
        ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(ivTimes, SCALE_Y, 1.5f, 1f);
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.playTogether(alpha2, scaleX2, scaleY2);
        animatorSet2.setDuration(200);

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(animatorSet, animatorSet2);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.start();
    }

    /**
     * Mirrors the start animation with shorter phases: over 320 ms the role returns to full size
     * and its place while the bet area fades out, then over 120 ms the multiplier fades out. The
     * 1-to-1 scale animators hold the scale at 1, and no visibility is changed.
     */
    protected void startRoleAndBetViewEndAnim(final ImageView ivRole, final GameBetView betView, final ImageView ivTimes) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(ivRole, SCALE_X, 0.7f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(ivRole, SCALE_Y, 0.7f, 1f);
        ObjectAnimator transitionY = ObjectAnimator.ofFloat(ivRole, TRANSLATION_Y, -WindowUtils.dp2Px(26), 0f);

        ObjectAnimator alpha = ObjectAnimator.ofFloat(betView, ALPHA, 1f, 0);

        ObjectAnimator betScaleX = ObjectAnimator.ofFloat(betView, SCALE_X, 1f, 1f);
        ObjectAnimator betScaleY = ObjectAnimator.ofFloat(betView, SCALE_Y, 1f, 1f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY, transitionY, alpha, betScaleX, betScaleY);
        animatorSet.setDuration(320);

        ObjectAnimator alpha2 = ObjectAnimator.ofFloat(ivTimes, ALPHA, 1f, 0);
        ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(ivTimes, SCALE_X, 1f, 1f);
        ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(ivTimes, SCALE_Y, 1f, 1f);
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.playTogether(alpha2, scaleX2, scaleY2);
        animatorSet2.setDuration(120);

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(animatorSet, animatorSet2);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.start();
    }

    /**
     * Restores a round already in progress. Status 0 sets up a new round without the intro. Status
     * 1 restarts the countdown and restores bets. Status 2 restores bets and spins straight to the
     * result.
     */
    private void showGameData(LiveGameMessage dataMessage) {
        LiveGameDataMessage data = (LiveGameDataMessage) dataMessage;
        initGameRoleBetData(data);

        int gameStatus = data.getGameStatus();
        if (gameStatus == 0) {
            updateGameInit(data);
        } else if (gameStatus == 1) {
            mRollTable.doCountDown(data.getCountDownDuration() - 2);
            updateGameBet(data);
        } else if (gameStatus == 2) {
            updateGameBet(data);
            // true selects the 1000 ms spin, so a viewer joining after the result sees it land
            // quickly.
            updateGameResult(data, true);
        }
    }

    @Override
    protected void updateGameInit(LiveGameDataMessage data) {
        showGameInit(data, true);
    }

    @Override
    protected void initGameRoleBetData(List<GameRole> list) {
        // Ids outside 1 to 4 are ignored. If an id appears twice, the later role's data overwrites
        // the earlier one.
        for (int i = 0; i < list.size(); i++) {
            GameRole role = list.get(i);
            long roleId = role.getRoleId();
            if (roleId == 1) {
                betView2.initData(role);
            } else if (roleId == 2) {
                betView3.initData(role);
            } else if (roleId == 3) {
                betView7.initData(role);
            } else if (roleId == 4) {
                betView18.initData(role);
            }
        }
    }

    protected void updateGameResult(LiveGameDataMessage data, boolean restart) {
        List<GameRole> list = data.getGameRoleBetData();
        // The result comes from the first role's first result group entry. A null or empty list or
        // a null group skips the spin.
        if (list != null && list.size() > 0 && list.get(0).getGameResult().getResultGroup() != null) {
            int group = list.get(0).getGameResult().getResultGroup().get(0);
            if (restart) {
                mRollTable.startRoll(group, 1000);
            } else {
                mRollTable.startRoll(group, 5000);
            }
        }
    }

    @Override
    public GameBetView getRoleBetView(long roleId) {
        // Matches against the ids the areas currently hold and returns null when none match, such
        // as id 5 while the areas hold 1 to 4.
        GameBetView view = null;
        if (roleId == betView2.getRoleId()) {
            view = betView2;
        } else if (roleId == betView3.getRoleId()) {
            view = betView3;
        } else if (roleId == betView7.getRoleId()) {
            view = betView7;
        } else if (roleId == betView18.getRoleId()) {
            view = betView18;
        }
        return view;
    }

    @Override
    protected void setBetEnable(boolean enable) {
        betView2.setEnabled(enable);
        betView3.setEnabled(enable);
        betView7.setEnabled(enable);
        betView18.setEnabled(enable);
        // Also toggles the shared bet buttons, so the areas and buttons are enabled and disabled
        // together.
        mBetButtons.setButtonEnable(enable);
    }

    @Override
    protected void showBetAnimation(View clickView) {
        // Areas 2 and 3 send the bet animation 132 dp up and the other two 46 dp; the offset goes
        // to the inherited overload.
        if (clickView == betView2 || clickView == betView3) {
            showBetAnimation(clickView, -WindowUtils.dp2Px(132));
        } else {
            showBetAnimation(clickView, -WindowUtils.dp2Px(46));
        }
    }

    @Override
    protected void showOthersBetAnimation(LiveGameBetMessage betMsg, GameBetView betView) {
        // Other users' bets animate to 154 dp, or to 64 dp for areas 2 and 3.
        int toY = WindowUtils.dp2Px(154);
        if (betView == betView2 || betView == betView3) {
            toY = WindowUtils.dp2Px(64);
        }

        showOthersBetAnimation(betMsg, betView, toY);
    }

    /**
     * These offsets and sizes are fixed dp values and do not depend on which bet area is passed.
     */
    @Override
    protected int getBetInnerOffsetX() {
        return WindowUtils.dp2Px(15);
    }

    @Override
    protected int getBetAvatarSize() {
        return WindowUtils.dp2Px(20);
    }

    @Override
    protected int getBetOthersOffsetX(View betView) {
        return WindowUtils.dp2Px(14);
    }

    @Override
    protected int getBetOthersOffsetY(View betView) {
        return WindowUtils.dp2Px(40);
    }

    @Override
    public void onClick(View v) {
        // A click with no activity, or from a user who is not logged in, is consumed here and goes
        // no further.
        if (mLiveBaseActivity == null || mLiveBaseActivity.forwardIfNotLogin()) {
            return;
        }
        // Clicks on bet areas go to the role handler; every other view falls through to the base
        // class.
        if (v.getId() == R.id.iv_bet2 ||
                v.getId() == R.id.iv_bet3 ||
                v.getId() == R.id.iv_bet7 ||
                v.getId() == R.id.iv_bet18) {
            onGameRoleClick(v);
            return;
        }
        super.onClick(v);
    }

    @Override
    protected void onGameRoleClick(View v) {
        // Uses the same id-to-role mapping as initGameRoleBetData; a view that matches none of the
        // four sends role id 0.
        long roleId = 0;
        if (v.getId() == R.id.iv_bet2) {
            roleId = 1;
        } else if (v.getId() == R.id.iv_bet3) {
            roleId = 2;
        } else if (v.getId() == R.id.iv_bet7) {
            roleId = 3;
        } else if (v.getId() == R.id.iv_bet18) {
            roleId = 4;
        }

        onGameRoleClick(roleId);
    }

    @Override
    public void release() {
        // The base release runs first, then the table is released and the dialog is dismissed and
        // cleared so later null checks see no dialog.
        super.release();
        if (mRollTable != null) {
            mRollTable.release();
        }
        if(mDialog!=null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
    }
}
