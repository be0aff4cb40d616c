/*
 * Cat-and-dog game board built on GameView, where the roles on bet views one and three each get a
 * PokerGroup of cards and the middle role has only a bet view. The base class runs the round and
 * calls the overrides here. A new game id looks up the payout rates, and start and bet-update
 * messages show each side's first card. The result message reveals the hands in stages and
 * highlights the winner, and reset shrinks and clears the cards. Other users' bets send their
 * avatar and a heart over the chosen bet view, throttled per role through the shared lastShowTimes
 * list.
 */
package qsbk.app.live.widget.game.cat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.GameRole;
import qsbk.app.live.model.LiveGameBetMessage;
import qsbk.app.live.model.LiveGameDataMessage;
import qsbk.app.live.model.LiveGameMessage;
import qsbk.app.live.widget.game.GameBetView;
import qsbk.app.live.widget.game.GameView;
import qsbk.app.live.widget.game.PokerGroup;

/**
 * 猫狗大战
 *
 */
public class CatAndDogGameView extends GameView {

    /**
     * Cards for the role on betViewOne; betPokerGroup3 serves betViewThree, and betViewTwo has no
     * group, so getRolePokerGroup returns null for that role.
     */
    private PokerGroup betPokerGroup1;
    private PokerGroup betPokerGroup3;

    public CatAndDogGameView(Context context) {
        super(context);
    }

    public CatAndDogGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CatAndDogGameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_game_view_catanddog;
    }

    @Override
    protected void init(AttributeSet attrs, int defStyle) {
        super.init(attrs, defStyle);
        betPokerGroup1 = view.findViewById(R.id.poker_group_1);
        betPokerGroup3 = view.findViewById(R.id.poker_group_3);
    }

    @Override
    public void setGameId(long gameId) {
        super.setGameId(gameId);
        // Rates are keyed by game id, so the bet labels are rebuilt each time the id changes.
        setRate();
    }

    private void setRate() {
        String betRate1 = "";
        String betRate2 = "";
        // The config text must hold exactly two parts joined by '|'. For example, "2|8" gives the
        // labels name1×2, name2×8 and name3×2, so the first rate serves both outer roles. An empty
        // text, a different part count or an empty first part leaves every label as the bare role
        // name.
        String rates = ConfigInfoUtil.instance().getGameExplainText(getGameId() + "");
        if (!TextUtils.isEmpty(rates)) {
            String[] rateList = rates.split("\\|");
            if (rateList.length == 2) {
                betRate1 = rateList[0];
                betRate2 = rateList[1];
            }
        }

        betViewOne.setText(!TextUtils.isEmpty(betRate1) ? AppUtils.getString(R.string.game_mgzb_role_name_1) +"×"+ betRate1 : AppUtils.getString(R.string.game_mgzb_role_name_1));
        betViewTwo.setText(!TextUtils.isEmpty(betRate1) ? AppUtils.getString(R.string.game_mgzb_role_name_2) +"×"+ betRate2 : AppUtils.getString(R.string.game_mgzb_role_name_2));
        betViewThree.setText(!TextUtils.isEmpty(betRate1) ? AppUtils.getString(R.string.game_mgzb_role_name_3) +"×"+ betRate1 : AppUtils.getString(R.string.game_mgzb_role_name_3));
    }

    /**
     * 初始化玩法的下注信息
     */
    @Override
    protected void initGameRoleBetData(List<GameRole> gameRoles) {
        super.initGameRoleBetData(gameRoles);
        // Clears the cards left from a previous round along with the base bet data.
        betPokerGroup1.reset();
        betPokerGroup3.reset();
    }

    /**
     * 缩小效果
     */
    @Override
    protected void zoomOutImage() {
        // The outer role images shrink to 0.76 with mirrored ±50 dp offsets, and their name images
        // are paired with their bet view and card group. The middle bet view zooms in 200 ms
        // later.
        zoomOutRoleImage(ivRoleOne, -WindowUtils.dp2Px(50), 0.76f);
        zoomOutRoleImage(ivRoleThree, WindowUtils.dp2Px(50), 0.76f);
        zoomOutRoleNameImage(ivRoleOneName, betViewOne, betPokerGroup1);
        zoomOutRoleNameImage(ivRoleThreeName, betViewThree, betPokerGroup3);
        
        postDelayed(new Runnable() {
            @Override
            public void run() {
                zoomInBetView(betViewTwo);
            }
        }, 200);
    }

    /**
     * 重置玩法
     */
    @Override
    protected void resetGameView() {
        super.resetGameView();
        // Both card groups go through restoreImage and have any running card animation cancelled,
        // on top of the base reset.
        restoreImage(betPokerGroup1);
        restoreImage(betPokerGroup3);
        betPokerGroup1.cancelPokeGroupAnim();
        betPokerGroup3.cancelPokeGroupAnim();
    }

    /**
     * 恢复动效
     */
    @Override
    protected void restoreGameInitAnim() {
        super.restoreGameInitAnim();
        //放大显示
        zoomInBetRole(ivBetRoleOne, -WindowUtils.dp2Px(50), 1.31f);
        zoomInBetRole(ivBetRoleThree, WindowUtils.dp2Px(50), 1.31f);

        //扑克动画
        zoomOutPokergroup(betPokerGroup1);
        zoomOutPokergroup(betPokerGroup3);
    }

    /**
     * Compares the id with the role ids held by betViewOne and betViewThree. Any other id,
     * including the middle role's, yields null, which both callers check.
     */
    private PokerGroup getRolePokerGroup(long roleId) {
        if (roleId == betViewOne.getRoleId()) {
            return betPokerGroup1;
        } else if (roleId == betViewThree.getRoleId()) {
            return betPokerGroup3;
        }
        return null;
    }

    @Override
    protected void showResultUI(LiveGameDataMessage gameDataMessage) {
        final List<GameRole> roles = gameDataMessage.getGameRoleBetData();
        if (isValidRolesData(roles)) {
            // The list is sorted in place twice: first by result, so index 0 is the winner and is
            // kept in winRole, then by role for the reveal order.
            Collections.sort(roles, mGameResultComparator);
            final GameRole winRole = roles.get(0);
            Collections.sort(roles, mGameRoleComparator);
            // Only even positions are revealed; with three roles that is indices 0 and 2. Index 0
            // shows at once, and every later one uses the same 2000 ms delay.
            for (int i = 0; i < roles.size(); i +=2) {
                final GameRole role = roles.get(i);
                long delay = 2000;
                if (i == 0) {
                    delay = 0;
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GameBetView betView = getRoleBetView(role.getRoleId());
                        if (betView != null) {
                            betView.loadData(role);
                        }
                        PokerGroup pokerGroup = getRolePokerGroup(role.getRoleId());
                        if (pokerGroup != null) {
                            pokerGroup.loadPokers(role.getGameResult());
                        }
                    }
                }, delay);
            }

            // The winner is highlighted at 4000 ms, after the staged reveals at 0 and 2000 ms.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    highlightWinner(winRole.getRoleId());
                }
            }, 4000);
        }

        // This runs even when the role data is invalid. The restart delay is the countdown minus 2
        // seconds, clamped to 0–9 s: 15 gives 9000 ms, 5 gives 3000 ms and 1 gives 0. Removing the
        // pending restart first keeps only one scheduled.
        long countDownDuration = gameDataMessage.getCountDownDuration();
        countDownDuration = countDownDuration - 2;
        if (countDownDuration > 9) {
            countDownDuration = 9;
        }
        if (countDownDuration < 0) {
            countDownDuration = 0;
        }
        mHandler.removeCallbacks(mGameRestartRunnable);
        mHandler.postDelayed(mGameRestartRunnable, countDownDuration * 1000);
    }

    @Override
    public String getRoleName(long roleId) {
        // Only the two card-holding sides are named here; the middle role and unknown ids return
        // null.
        if (roleId == betViewOne.getRoleId()) {
            return AppUtils.getString(R.string.game_mgzb_role_name_1);
        } else if (roleId == betViewThree.getRoleId()) {
            return AppUtils.getString(R.string.game_mgzb_role_name_3);
        }
        return null;
    }

    @Override
    protected void updateGameContentWinner(List<GameRole> roles) {
        super.updateGameContentWinner(roles);
        // Every side with a card group shows its full hand. Then the list is sorted in place by
        // result and its first entry is highlighted.
        for (int i = 0; i < roles.size(); i++) {
            GameRole role = roles.get(i);
            PokerGroup pokerGroup = getRolePokerGroup(role.getRoleId());
            if (pokerGroup != null) {
                pokerGroup.loadPokers(role.getGameResult());
            }
        }
        Collections.sort(roles, mGameResultComparator);
        GameRole winner = roles.get(0);
        highlightWinner(winner.getRoleId());
    }

    @Override
    protected void displayGameContent(View view) {
        // The view is cast to PokerGroup, so passing any other view type throws
        // ClassCastException.
        leftInPokeGroup((PokerGroup)view);
    }

    private void leftInPokeGroup(PokerGroup pokerGroup) {
        if (pokerGroup != null) {
            pokerGroup.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(pokerGroup, VISIBLE);
            pokerGroup.startPokeGroupAnim();
        }
    }

    private void zoomOutPokergroup(PokerGroup pokergroup) {
        // Both axes scale from 1 to 0 over 320 ms, leaving the group at zero size.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(pokergroup, View.SCALE_X,
                1.0f, 0.0f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(pokergroup, View.SCALE_Y,
                1.0f, 0.0f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorX, animatorY);
        set.setDuration(320);
        set.start();
    }

    @Override
    protected void startGameAnimation(LiveGameMessage message) {
        super.startGameAnimation(message);
        // The message is cast to LiveGameDataMessage so each side's first card can be shown as the
        // round starts.
        loadFirstPoke((LiveGameDataMessage)message);
    }

    /**
     * 加载第一张牌
     * @param gameDataMessage
     */
    private void loadFirstPoke(LiveGameDataMessage gameDataMessage) {
        List<GameRole> gameRoleListData = gameDataMessage.getGameRoleBetData();
        if (gameRoleListData != null) {
            for (GameRole role : gameRoleListData) {
                long roleId = role.getRoleId();
                List<Integer> resultGroup = role.getResultGroup();
                if (resultGroup != null && resultGroup.size() > 0) {
                    // Sides are matched by the fixed ids 1 and 3, not by the bet views' role ids.
                    // Only the first card of the result group is loaded, as a one-element list,
                    // and a null or empty group leaves that side unchanged.
                    if (roleId == 1) {
                        betPokerGroup1.loadPokers(Arrays.asList(resultGroup.get(0)));
                    } else if (roleId == 3) {
                        betPokerGroup3.loadPokers(Arrays.asList(resultGroup.get(0)));
                    }
                }
            }
        }
    }

    @Override
    protected void showBetAnimation(View firstItemView) {
        showBetAnimation(firstItemView, -WindowUtils.dp2Px(38));
    }

    @Override
    protected void updateGameBet(LiveGameDataMessage gameDataMessage) {
        super.updateGameBet(gameDataMessage);
        // Each bet update re-applies each side's first card from the latest data.
        loadFirstPoke(gameDataMessage);
    }

    @Override
    protected void showOthersBetAnimation(final LiveGameBetMessage message, final GameBetView betView, int topMargin) {
        // Role ids 1..n map to indices 0..n-1 of lastShowTimes; ids outside that range skip the
        // whole animation.
        int roteId = (int)betView.getRoleId() - 1;
        if (roteId >= 0 && roteId < lastShowTimes.size()) {
            // An avatar is shown only if at least 125 ms have passed since the last one for this
            // role. The timestamp is updated only when one is shown.
            if (System.currentTimeMillis() - lastShowTimes.get(roteId) >= 125) {
                lastShowTimes.set(roteId, System.currentTimeMillis());
                String avatarLink = message.getUserAvatar();
                int[] location = new int[2];
                betView.getLocationOnScreen(location);
                final SimpleDraweeView ivAvatar = new SimpleDraweeView(getContext());
                final LayoutParams layoutParams = new LayoutParams(WindowUtils.dp2Px(25), WindowUtils.dp2Px(25));
                // Centres the 25 dp avatar within a 66 dp width from the bet view's screen x,
                // which is about (66 − 25) / 2 ≈ 20 dp in. It then moves 60 dp left for betViewOne
                // or 66 dp right for betViewThree.
                int marginLeft = location[0] + (WindowUtils.dp2Px(66) - WindowUtils.dp2Px(25))/2;
                if (betView == betViewOne) {
                    layoutParams.leftMargin = marginLeft - WindowUtils.dp2Px(60);
                } else if (betView == betViewThree) {
                    layoutParams.leftMargin = marginLeft + WindowUtils.dp2Px(66);
                } else {
                    layoutParams.leftMargin = marginLeft;
                }
                layoutParams.topMargin = topMargin;
                ivAvatar.setLayoutParams(layoutParams);
                AppUtils.getInstance().getImageProvider().loadAvatar(ivAvatar, avatarLink);
                addView(ivAvatar);
                int offset = -WindowUtils.dp2Px(50);
                // The avatar rises 50 dp over 500 ms, then fades over another 500 ms, and is
                // removed when the set ends.
                ObjectAnimator betAnimUp = ObjectAnimator.ofFloat(ivAvatar, View.TRANSLATION_Y, 0, offset);
                betAnimUp.setDuration(500);
                betAnimUp.setInterpolator(new DecelerateInterpolator());
                ObjectAnimator betAnimAlpha = ObjectAnimator.ofFloat(ivAvatar, View.ALPHA, 1.0f, 0.0f);
                betAnimAlpha.setDuration(500);
                AnimatorSet set = new AnimatorSet();
                set.playSequentially(betAnimUp, betAnimAlpha);
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeView(ivAvatar);
                    }
                });
                set.start();
                final ImageView heart = new ImageView(getContext());
                // The heart starts 7 dp right of the avatar's left edge and 50 dp above topMargin,
                // which is where the avatar sits after rising.
                LayoutParams heartParams = new FrameLayout.LayoutParams(WindowUtils.dp2Px(11), WindowUtils.dp2Px(9));
                heartParams.leftMargin = layoutParams.leftMargin + WindowUtils.dp2Px(7);
                heartParams.topMargin = topMargin - WindowUtils.dp2Px(50);
                heart.setLayoutParams(heartParams);
                heart.setImageResource(R.drawable.live_game_bet_love);
                heart.setScaleType(ImageView.ScaleType.FIT_XY);
                int offsetX;
                // Travel depends on the side: 40 dp right for betViewOne, 83 dp left for
                // betViewThree and 24 dp left otherwise, plus a 23 dp drop, all within 250 ms.
                if (betView == betViewOne) {
                    offsetX = WindowUtils.dp2Px(40);
                } else if (betView == betViewThree) {
                    offsetX = -WindowUtils.dp2Px(83);
                } else {
                    offsetX = -WindowUtils.dp2Px(24);
                }
                final ObjectAnimator heartAnimX = ObjectAnimator.ofFloat(heart, View.TRANSLATION_X, 0, offsetX);
                final ObjectAnimator heartAnimY = ObjectAnimator.ofFloat(heart, View.TRANSLATION_Y, 0, WindowUtils.dp2Px(23));
                final AnimatorSet heartSet = new AnimatorSet();
                heartSet.setInterpolator(new DecelerateInterpolator());
                heartSet.setDuration(250);
                heartSet.playTogether(heartAnimX, heartAnimY);
                heartSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        removeView(heart);
                    }
                });
                // The heart is added after 500 ms, when the avatar has finished rising and starts
                // to fade. It removes itself when its animation ends.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addView(heart);
                        heartSet.start();
                    }
                }, 500);
            }
        }
    }
}
