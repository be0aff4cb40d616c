/*
 * Drives a three-role live game screen in which each role has a bet view, a role image and a poker
 * group of cards. Bet data resets the poker groups. At result time each role's cards are revealed
 * one after another, and the winner is highlighted afterwards. Each poker group is found by
 * matching a role id against the three bet views. The inherited handler schedules the delayed
 * reveals and the game restart.
 */
package qsbk.app.live.widget.game;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Collections;
import java.util.List;

import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.GameRole;
import qsbk.app.live.model.LiveGameDataMessage;

/**
 * HLNB直播游戏界面,有三个角色.
 */

public class HLNBGameView extends GameView {

    /**
     * Card groups paired by number with betViewOne, betViewTwo and betViewThree; getRolePokerGroup
     * relies on this pairing.
     */
    private PokerGroup betPokerGroup1;
    private PokerGroup betPokerGroup2;
    private PokerGroup betPokerGroup3;

    public HLNBGameView(Context context) {
        super(context);
    }

    public HLNBGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HLNBGameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_game_view_hlnb;
    }

    @Override
    protected void init(AttributeSet attrs, int defStyleAttr) {
        super.init(attrs, defStyleAttr);
        betPokerGroup1 = view.findViewById(R.id.poker_group_1);
        betPokerGroup2 = view.findViewById(R.id.poker_group_2);
        betPokerGroup3 = view.findViewById(R.id.poker_group_3);
    }

    @Override
    protected void initGameRoleBetData(List<GameRole> data) {
        super.initGameRoleBetData(data);
        // Clears any cards shown from the previous round whenever fresh bet data arrives.
        betPokerGroup1.reset();
        betPokerGroup2.reset();
        betPokerGroup3.reset();
    }

    @Override
    protected void zoomOutImage() {
        // Left, centre and right roles shift by -50dp, 0 and +50dp and scale to 0.76;
        // restoreGameInitAnim uses the same offsets with a 1.31 scale.
        zoomOutRoleImage(ivRoleOne, -WindowUtils.dp2Px(50), 0.76f);
        zoomOutRoleImage(ivRoleTwo, 0, 0.76f);
        zoomOutRoleImage(ivRoleThree, WindowUtils.dp2Px(50), 0.76f);
        zoomOutRoleNameImage(ivRoleOneName, betViewOne, betPokerGroup1);
        zoomOutRoleNameImage(ivRoleTwoName, betViewTwo, betPokerGroup2);
        zoomOutRoleNameImage(ivRoleThreeName, betViewThree, betPokerGroup3);
    }

    @Override
    protected void resetGameView() {
        super.resetGameView();
        // Restores each group's image and stops its entry animation, so a group left mid-animation
        // or shrunk is put back for the next round.
        restoreImage(betPokerGroup1);
        restoreImage(betPokerGroup2);
        restoreImage(betPokerGroup3);
        betPokerGroup1.cancelPokeGroupAnim();
        betPokerGroup2.cancelPokeGroupAnim();
        betPokerGroup3.cancelPokeGroupAnim();
    }

    @Override
    protected void restoreGameInitAnim() {
        super.restoreGameInitAnim();
        zoomInBetRole(ivBetRoleOne, -WindowUtils.dp2Px(50), 1.31f);
        zoomInBetRole(ivBetRoleTwo, 0, 1.31f);
        zoomInBetRole(ivBetRoleThree, WindowUtils.dp2Px(50), 1.31f);
        // Shrinks all three card groups to zero scale as the initial layout is restored.
        zoomOutPokergroup(betPokerGroup1);
        zoomOutPokergroup(betPokerGroup2);
        zoomOutPokergroup(betPokerGroup3);
    }

    /**
     * 获取当前角色的pokergroup
     */
    private PokerGroup getRolePokerGroup(final long roleId) {
        // Checks bet views one to three in that order, so a duplicated role id resolves to the
        // lowest-numbered group; an unknown id returns null and callers skip it.
        PokerGroup pokerGroup;
        if (roleId == betViewOne.getRoleId()) {
            pokerGroup = betPokerGroup1;
        } else if (roleId == betViewTwo.getRoleId()) {
            pokerGroup = betPokerGroup2;
        } else if (roleId == betViewThree.getRoleId()) {
            pokerGroup = betPokerGroup3;
        } else {
            pokerGroup = null;
        }
        return pokerGroup;
    }

    @Override
    protected void showResultUI(LiveGameDataMessage msg) {
        // The winner is taken as the first element after sorting with mGameResultComparator; the
        // list is then re-sorted with mGameRoleComparator for display order, and the captured
        // winner reference is unaffected.
        List<GameRole> gameRoles = msg.getGameRoleBetData();
        if (isValidRolesData(gameRoles)) {
            //排序
            Collections.sort(gameRoles, mGameResultComparator);
            final GameRole winner = gameRoles.get(0);
            //对下注list进行排序
            Collections.sort(gameRoles, mGameRoleComparator);
            //依次显示每个角色的结果
            for (int i = 0; i < gameRoles.size(); i++) {
                final GameRole role = gameRoles.get(i);
                // Reveals are staggered by index, for example at 0, 2000 and 4000 ms for three
                // roles, so each role's bet view and cards appear two seconds apart.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //加载角色结果
                        GameBetView betView = getRoleBetView(role.getRoleId());
                        if (betView != null) {
                            betView.loadData(role);
                        }
                        PokerGroup pokerGroup = getRolePokerGroup(role.getRoleId());
                        if (pokerGroup != null) pokerGroup.loadPokers(role.getGameResult());
                    }
                }, i * 2000);
            }

            //6秒后高亮赢家
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    highlightWinner(winner.getRoleId());
                }
            }, 6 * 1000);
        }
        //缩短游戏结果显示的时间精确倒计时
        long countDownDuration = msg.getCountDownDuration() - 2;
        //显示的时间不超过11s
        countDownDuration = countDownDuration > 11 ? 11 : countDownDuration;
        //最少显示0秒,即不显示
        countDownDuration = countDownDuration < 0 ? 0 : countDownDuration;
        // Drops any earlier pending restart so only the latest schedule runs.
        mHandler.removeCallbacks(mGameRestartRunnable);
        mHandler.postDelayed(mGameRestartRunnable, countDownDuration * 1000);
    }

    @Override
    public String getRoleName(long roleId) {
        // Names follow the bet view holding the id, not a fixed id; unmatched ids give null.
        if (roleId == betViewOne.getRoleId()) {
            return getContext().getString(R.string.game_hlnb_role_rere);
        } else if (roleId == betViewTwo.getRoleId()) {
            return getContext().getString(R.string.game_hlnb_role_maomao);
        } else if (roleId == betViewThree.getRoleId()) {
            return getContext().getString(R.string.game_hlnb_role_baobao);
        } else {
            return null;
        }
    }

    @Override
    protected void updateGameContentWinner(List<GameRole> gameRoles) {
        // Loads every role's cards immediately, with no stagger. It then sorts the caller's list
        // in place by result and highlights its first entry.
        super.updateGameContentWinner(gameRoles);
        //load poker
        for (int i = 0; i < gameRoles.size(); i++) {
            GameRole gameRole = gameRoles.get(i);
            PokerGroup pokerGroup = getRolePokerGroup(gameRole.getRoleId());
            if (pokerGroup != null)
                pokerGroup.loadPokers(gameRole.getGameResult());
        }
        Collections.sort(gameRoles, mGameResultComparator);
        highlightWinner(gameRoles.get(0).getRoleId());
    }

    @Override
    protected void displayGameContent(View view) {
        // Treats the given view as a PokerGroup and starts its entry animation.
        leftInPokeGroup((PokerGroup) view);
    }

    /**
     * 进入动画
     */
    private void leftInPokeGroup(PokerGroup pokerGroup) {
        if (pokerGroup != null) pokerGroup.startPokeGroupAnim();
    }

    /**
     * 将扑克牌组缩小
     */
    private void zoomOutPokergroup(PokerGroup view) {
        // X and Y scale from 1 to 0 together over 320 ms, leaving the group invisible until its
        // scale is restored.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, new float[]{1.0f, 0.0f});
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, new float[]{1.0f, 0.0f});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY);
        animatorSet.setDuration(320);
        animatorSet.start();
    }
}
