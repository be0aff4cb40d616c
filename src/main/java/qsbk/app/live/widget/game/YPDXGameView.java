/*
 * Runs a three-way dice betting game on top of the GameView base class. Each round flows as
 * follows. startGameAnimation clears the previous round and plays the full cup entry-and-shake
 * animation, then the tips animation. updateGameBet replays only the short exit part. showResultUI
 * fills in the dice, plays the cup-lift reveal, highlights the winner after 3 s and schedules the
 * restart. updateGameContentWinner instead shows a known result at once, without the cup. The same
 * views are reused every round, so resetView and the animation end listeners must put their
 * transforms back to identity.
 */
package qsbk.app.live.widget.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.GameResult;
import qsbk.app.live.model.GameRole;
import qsbk.app.live.model.LiveGameBetMessage;
import qsbk.app.live.model.LiveGameDataMessage;
import qsbk.app.live.model.LiveGameMessage;

/**
 * Adds the dice cup, pan, dice, result text, flags and win bubbles to the three bet areas and role
 * views that the base class supplies.
 */
public class YPDXGameView extends GameView {
	/**
	 * One bubble per bet area; highlightWinner shows at most one of them by role id, plus bubble
	 * two for ShunZi.
	 */
	private View flWinBubbleOne;
	private View flWinBubbleTwo;
	private View flWinBubbleThree;

	/**
	 * Backdrop whose alpha the shake and reveal animations fade between 0 and 1; reset to 0
	 * between phases.
	 */
	private View diceBg;

	/**
	 * Its image is switched between the baobao and shunzi drawables depending on which case
	 * highlightWinner hits.
	 */
	private ImageView ivWinBubbleTwo;

	private GameDiceView diceView;
	private TextView tvDiceValue;
	private ImageView ivLight;
	private ImageView ivFlag;
	private ImageView ivFlagLeft;
	private ImageView ivFlagRight;
	/**
	 * Combined cup-and-pan image shown while idle; the animations swap it for the separate
	 * ivDiceCup and ivDicePan views and back.
	 */
	private ImageView ivDiceCupPan;
	private ImageView ivDicePan;
	private FrameLayout flDice;
	private ImageView ivDiceCup;

	/**
	 * Indexed by winnerId - 1 in showResultUI, so only winner ids 1 to 3 are used here.
	 */
	private int[] flagResIds = {R.drawable.live_game_ypdx_flag_dada, R.drawable.live_game_ypdx_flag_baobao,
			R.drawable.live_game_ypdx_flag_xiaoxiao};

	public YPDXGameView(Context context) {
		super(context);
	}

	public YPDXGameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public YPDXGameView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.live_game_view_ypdx;
	}

	@Override
	protected void init(AttributeSet attrs, int defStyleAttr) {
		super.init(attrs, defStyleAttr);

		// Every lookup goes through the base field view, so this must run after super.init has
		// inflated getLayoutId.
		flWinBubbleOne = view.findViewById(R.id.fl_win_bubble_1);
		flWinBubbleTwo = view.findViewById(R.id.fl_win_bubble_2);
		flWinBubbleThree = view.findViewById(R.id.fl_win_bubble_3);
		ivWinBubbleTwo = view.findViewById(R.id.iv_win_bubble_2);

		diceBg = view.findViewById(R.id.live_game_dice_bg);

		tvDiceValue = view.findViewById(R.id.tv_dice_value);
		ivLight = view.findViewById(R.id.live_game_ypdx_light);

		ivFlag = view.findViewById(R.id.live_game_ypdx_flag);
		ivFlagLeft = view.findViewById(R.id.live_game_ypdx_flag_left);
		ivFlagRight = view.findViewById(R.id.live_game_ypdx_flag_right);
		ivDiceCupPan = view.findViewById(R.id.live_game_ypdx_cup_pan);
		ivDicePan = view.findViewById(R.id.live_game_ypdx_pan);
		ivDiceCup = view.findViewById(R.id.live_game_ypdx_cup);
		diceView = view.findViewById(R.id.live_game_ypdx_dice);
		flDice = view.findViewById(R.id.fl_dice);

		// 保宝点的系数动态更改
		String odds = ConfigInfoUtil.instance().getGameExplainText("2");
		if (!TextUtils.isEmpty(odds)) {
			betViewOne.setText(AppUtils.getString(R.string.game_ypdx_role_name_1) + "x2");
			betViewTwo.setText(AppUtils.getString(R.string.game_ypdx_role_name_2) + "x" + odds);
			betViewThree.setText(AppUtils.getString(R.string.game_ypdx_role_name_3) + "x2");
		} else {
			betViewOne.setText(AppUtils.getString(R.string.game_ypdx_role_name_1));
			betViewTwo.setText(AppUtils.getString(R.string.game_ypdx_role_name_2));
			betViewThree.setText(AppUtils.getString(R.string.game_ypdx_role_name_3));
		}
	}

	@Override
	protected void zoomOutImage() {
		// Hands the same -40 dp offset and 0.75 factor to the base helper for all three roles.
		zoomOutRoleImage(ivRoleOne, -WindowUtils.dp2Px(40), 0.75f);
		zoomOutRoleImage(ivRoleTwo, -WindowUtils.dp2Px(40), 0.75f);
		zoomOutRoleImage(ivRoleThree, -WindowUtils.dp2Px(40), 0.75f);

		zoomOutRoleNameImage(ivRoleOneName, betViewOne, null);
		zoomOutRoleNameImage(ivRoleTwoName, betViewTwo, null);
		zoomOutRoleNameImage(ivRoleThreeName, betViewThree, null);
	}

	@Override
	protected void startGameAnimation(LiveGameMessage message) {
		LiveGameDataMessage gameMessage = (LiveGameDataMessage) message;
		initGameRoleBetData(gameMessage.getGameRoleBetData());

		// Stores 4 seconds less than the server countdown; a countdown of 30 gives 26.
		duration = gameMessage.getCountDownDuration() - 4;
		// Clears transforms and visibility left by the previous reveal before the new shake
		// starts.
		resetView();
		resetGameView();
		llInit.setVisibility(View.VISIBLE);
		// Most visibility changes in this class are mirrored to VdsAgent right after being set;
		// keep each pair together.
		VdsAgent.onSetViewVisibility(llInit, View.VISIBLE);
		llBet.setVisibility(View.INVISIBLE);
		VdsAgent.onSetViewVisibility(llBet, View.INVISIBLE);

		// full = true plays entry, shake and exit, then starts the tips animation when it ends.
		showDiceShakeAnimation(true);
	}

	@Override
	protected void restoreGameInitAnim() {
		// Clears the dice views before the base restore runs, so the restored state does not show
		// a stale reveal.
		resetView();
		super.restoreGameInitAnim();

		// All three bet roles get the same -30 dp and 1.33 factor, the rough inverse of the 0.75
		// used when zooming out.
		zoomInBetRole(ivBetRoleOne, -WindowUtils.dp2Px(30), 1.33f);
		zoomInBetRole(ivBetRoleTwo, -WindowUtils.dp2Px(30), 1.33f);
		zoomInBetRole(ivBetRoleThree, -WindowUtils.dp2Px(30), 1.33f);
	}

	/**
	 * Hides the bubbles, cup, pan and dice, and sets their scale, translation and rotation back to
	 * identity, because animators leave views at their end values.
	 */
	private void resetView() {
		flWinBubbleOne.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility(flWinBubbleOne, View.GONE);
		flWinBubbleTwo.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility(flWinBubbleTwo, View.GONE);
		flWinBubbleThree.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility(flWinBubbleThree, View.GONE);

		ivDiceCup.setVisibility(View.GONE);
		ivDicePan.setVisibility(View.GONE);

		diceView.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility(diceView, View.GONE);

		diceBg.setAlpha(0);

		ViewCompat.setScaleX(diceView, 1);
		ViewCompat.setScaleY(diceView, 1);

		ViewCompat.setTranslationY(diceView, 0);

		ViewCompat.setTranslationX(ivDiceCup, 0);
		ViewCompat.setTranslationY(ivDiceCup, 0);
		ViewCompat.setRotation(ivDiceCup, 0);

		ViewCompat.setTranslationY(ivDicePan, 0);
	}

	/**
	 * 重置时的入场动画
	 */
	private void showDiceShakeAnimation(final boolean full) {
		// Builds the full or the exit-only sequence for the cup container flDice.
		AnimatorSet shakeAnimation = getShakeAnimation(flDice, full);
		shakeAnimation.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Once the cup movement finishes, the combined idle image replaces the separate
				// cup and pan.
				ivDiceCupPan.setVisibility(View.VISIBLE);
				ivDiceCup.setVisibility(View.GONE);
				ivDicePan.setVisibility(View.GONE);
				// The exit-only run from updateGameBet does not start the tips animation.
				if (full)
					startTipsAnim();
			}
		});
		shakeAnimation.start();

		// The separate cup and pan are visible only while the shake runs; the end listener hides
		// them again.
		ivDiceCup.setVisibility(View.VISIBLE);
		ivDicePan.setVisibility(View.VISIBLE);
	}

	/**
	 * 摇骰子动画
	 *
	 * @param target 摇得对象
	 */
	private AnimatorSet getShakeAnimation(View target, boolean full) {
		// 入场效果 & 出场效果
		ObjectAnimator startAnim = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, 0, -WindowUtils.dp2Px(65));
		// Exit part: the target rises 65 dp and shrinks to 0.32 while diceBg fades out, all within
		// 320 ms. It is also the last step of the full sequence.
		ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(target, View.SCALE_X, 1f, 0.32f);
		ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(target, View.SCALE_Y, 1f, 0.32f);
		ObjectAnimator bgHide = ObjectAnimator.ofFloat(diceBg, View.ALPHA, 1, 0);
		AnimatorSet set = new AnimatorSet();
		set.playTogether(startAnim, scaleXAnim, scaleYAnim, bgHide);
		set.setDuration(320);

		// If full is false, or the activity reports message overload or a low-end device, only the
		// 320 ms exit runs.
		if (!full || mLiveBaseActivity.isMessageOverloadOrLowDevice())
			return set;

		// 骰子碗入场
		ObjectAnimator enterYAnim = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, WindowUtils.dp2Px(200), 0);
		// Entry: the target rises from 200 dp below to its rest position while the backdrop fades
		// in, over 200 ms.
		ObjectAnimator showBg = ObjectAnimator.ofFloat(diceBg, View.ALPHA, 0, 1);
		AnimatorSet enterAnim = new AnimatorSet();
		enterAnim.playTogether(enterYAnim, showBg);
		enterAnim.setDuration(200);

		//骰子碗摇晃效果
		ObjectAnimator rotate0 = ObjectAnimator.ofFloat(target, View.ROTATION, 0, -20);
		// Eleven swings of ±20 degrees ending at 0. The setDuration call on the set applies 60 ms
		// to each child, so the shake lasts 660 ms.
		ObjectAnimator rotate1 = ObjectAnimator.ofFloat(target, View.ROTATION, -20, 20);
		ObjectAnimator rotate2 = ObjectAnimator.ofFloat(target, View.ROTATION, 20, -20);
		ObjectAnimator rotate3 = ObjectAnimator.ofFloat(target, View.ROTATION, -20, 20);
		ObjectAnimator rotate4 = ObjectAnimator.ofFloat(target, View.ROTATION, 20, -20);
		ObjectAnimator rotate5 = ObjectAnimator.ofFloat(target, View.ROTATION, -20, 20);
		ObjectAnimator rotate6 = ObjectAnimator.ofFloat(target, View.ROTATION, 20, -20);
		ObjectAnimator rotate7 = ObjectAnimator.ofFloat(target, View.ROTATION, -20, 20);
		ObjectAnimator rotate8 = ObjectAnimator.ofFloat(target, View.ROTATION, 20, -20);
		ObjectAnimator rotate9 = ObjectAnimator.ofFloat(target, View.ROTATION, -20, 20);
		ObjectAnimator rotate10 = ObjectAnimator.ofFloat(target, View.ROTATION, 20, 0);
		AnimatorSet shakeAnim = new AnimatorSet();
		shakeAnim.playSequentially(rotate0, rotate1, rotate2, rotate3, rotate4, rotate5, rotate6, rotate7, rotate8, rotate9, rotate10);
		shakeAnim.setDuration(60);

		//骰子碗震动效果
		ObjectAnimator diceShakeDown = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, 0, -WindowUtils.dp2Px(20));
		// Jumps 20 dp up in 160 ms and drops back in 80 ms. diceShowReset animates 0 to 0, so it
		// only holds still for 320 ms.
		diceShakeDown.setDuration(160);
		ObjectAnimator diceShakeUp = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, -WindowUtils.dp2Px(20), 0);
		diceShakeUp.setDuration(80);
		ObjectAnimator diceShowReset = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, 0, 0);
		diceShowReset.setDuration(320);

		//整体执行效果
		AnimatorSet animatorSet = new AnimatorSet();
		// Total full run: 200 + 660 + 160 + 80 + 320 + 320 = 1740 ms.
		animatorSet.playSequentially(enterAnim, shakeAnim, diceShakeDown, diceShakeUp, diceShowReset, set);
		return animatorSet;
	}

	/**
	 * 骰子显示动画
	 */
	private void showDiceValueAnimation(boolean isResultHidden, boolean isShunZi) {
		// 骰子碗移除
		ObjectAnimator hideAnim = ObjectAnimator.ofFloat(ivDicePan, View.TRANSLATION_Y, 0, WindowUtils.dp2Px(200));

		//骰子显示，其中fl_dice为骰子碗，隐藏转出去了, diceView为骰子外的容器
		ObjectAnimator diceShowYAnim = ObjectAnimator.ofFloat(diceView, View.TRANSLATION_Y, 0, -WindowUtils.dp2Px(110));
		// The pan drops 200 dp while the dice rise 110 dp and shrink to 0.6, all within 400 ms;
		// this showAnim is either played alone or played last.
		ObjectAnimator diceShowXAnim = ObjectAnimator.ofFloat(diceView, View.SCALE_X, 1f, 0.6f);
		ObjectAnimator diceShowYAnim1 = ObjectAnimator.ofFloat(diceView, View.SCALE_Y, 1f, 0.6f);

		/**
		 * 骰子碗移除 和 骰子显示组合为骰子隐藏
		 */
		final AnimatorSet showAnim = new AnimatorSet();
		showAnim.playTogether(hideAnim, diceShowYAnim, diceShowXAnim, diceShowYAnim1);
		showAnim.setDuration(400);

		// Pan and dice become visible on both paths before anything starts.
		ivDicePan.setVisibility(View.VISIBLE);
		diceView.setVisibility(View.VISIBLE);
		VdsAgent.onSetViewVisibility(diceView, View.VISIBLE);

		//隐藏骰子效果
		if (!isResultHidden) {
			// Path used by updateGameContentWinner: no cup reveal, just showAnim. The pan is then
			// hidden and its offset cleared so the next round starts at rest.
			showAnim.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					ivDicePan.setVisibility(View.GONE);
					ViewCompat.setTranslationY(ivDicePan, 0);
				}
			});
			showAnim.start();
			return;
		}

		//fl_dice，骰子碗出现
		ObjectAnimator diceDownYAnim = ObjectAnimator.ofFloat(flDice, View.TRANSLATION_Y, -WindowUtils.dp2Px(60), 0);
		// The cup container comes back to rest from near where the shake exit left it (up and at
		// 0.32 scale), and the backdrop fades in over 320 ms.
		ObjectAnimator diceDownXAnim = ObjectAnimator.ofFloat(flDice, View.SCALE_X, 0.32f, 1f);
		ObjectAnimator diceDownYAnim1 = ObjectAnimator.ofFloat(flDice, View.SCALE_Y, 0.32f, 1f);
		ObjectAnimator bgShow = ObjectAnimator.ofFloat(diceBg, View.ALPHA, 0, 1);
		final AnimatorSet diceDownAnim = new AnimatorSet();
		diceDownAnim.playTogether(diceDownYAnim, diceDownXAnim, diceDownYAnim1, bgShow);
		diceDownAnim.setDuration(320);

		//骰子碗掀开
		ObjectAnimator diceCupUpYAnim = ObjectAnimator.ofFloat(ivDiceCup, View.TRANSLATION_Y, 0, -WindowUtils.dp2Px(60));
		// The cup lifts 60 dp while tilting 40 degrees over 800 ms, then slides 300 dp right in
		// 300 ms. The 0-to-0 pan animator is an 800 ms pause, making 1900 ms in all.
		ObjectAnimator diceCupUpAnim = ObjectAnimator.ofFloat(ivDiceCup, View.ROTATION, 0, 40);
		AnimatorSet diceCupUpProxyAnim = new AnimatorSet();
		diceCupUpProxyAnim.playTogether(diceCupUpYAnim, diceCupUpAnim);
		diceCupUpProxyAnim.setDuration(800);

		//骰子碗掀开后朝右滑动
		ObjectAnimator diceCupShiftXAnim = ObjectAnimator.ofFloat(ivDiceCup, View.TRANSLATION_X, 0, WindowUtils.dp2Px(300));
		diceCupShiftXAnim.setDuration(300);

		//骰子盘移动
		ObjectAnimator dicePanShiftXAnim = ObjectAnimator.ofFloat(ivDicePan, View.TRANSLATION_X, 0, 0);
		dicePanShiftXAnim.setDuration(800);

		AnimatorSet cutPetAnimatorSet = new AnimatorSet();
		cutPetAnimatorSet.playSequentially(diceCupUpProxyAnim, diceCupShiftXAnim, dicePanShiftXAnim);

		//万盈灯
		ObjectAnimator animator = ObjectAnimator.ofFloat(ivLight, View.ALPHA, 0, 1);
		// The light fades in for 800 ms, holds for 800 ms and fades out in 300 ms, which also
		// totals 1900 ms to match the cup sequence.
		animator.setDuration(800);
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(ivLight, View.ALPHA, 1, 1);
		animator1.setDuration(800);
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(ivLight, View.ALPHA, 1, 0);
		animator2.setDuration(300);
		AnimatorSet lightAnimatorSet = new AnimatorSet();
		lightAnimatorSet.playSequentially(animator, animator1, animator2);

		//万盈旗->骰子颜色 万盈文案的透明度变化动画
		AnimatorSet flagAnimatorSet = new AnimatorSet();
		// A ShunZi result uses the left and right flags; any other result uses the single centre
		// flag. The result text fades alongside in both cases.
		if (isShunZi)
			flagAnimatorSet.playTogether(cutPetAnimatorSet, lightAnimatorSet, getFlagAnimator(ivFlagLeft), getFlagAnimator(ivFlagRight), getFlagAnimator(tvDiceValue));
		else
			flagAnimatorSet.playTogether(cutPetAnimatorSet, lightAnimatorSet, getFlagAnimator(ivFlag), getFlagAnimator(tvDiceValue));

		//综合所有
		AnimatorSet resultAnimatorSet = new AnimatorSet();
		// Sequence: cup returns (320 ms), reveal (1900 ms), dice show (400 ms), 2620 ms in all.
		// This finishes before the 3000 ms delayed highlight in showResultUI.
		resultAnimatorSet.playSequentially(diceDownAnim, flagAnimatorSet, showAnim);
		resultAnimatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Undoes the cup slide and tilt and the pan drop, since the animators leave those
				// end values on the views.
				ivDiceCup.setVisibility(View.GONE);
				ivDicePan.setVisibility(View.GONE);
				ViewCompat.setTranslationX(ivDiceCup, 0);
				ViewCompat.setTranslationY(ivDiceCup, 0);
				ViewCompat.setRotation(ivDiceCup, 0);
				ViewCompat.setTranslationY(ivDicePan, 0);
			}
		});

		// The separate cup replaces the combined idle image so it can be lifted off the pan.
		ivDiceCup.setVisibility(View.VISIBLE);
		ivDiceCupPan.setVisibility(View.GONE);
		resultAnimatorSet.start();
	}

	private AnimatorSet getFlagAnimator(View target) {
		// The target stays invisible for 400 ms, is fully shown for 1300 ms, then fades out in 200
		// ms (1900 ms in all). The initial 0-to-0 step delays the flag until the cup starts
		// moving.
		ObjectAnimator animator3 = ObjectAnimator.ofFloat(target, View.ALPHA, 0, 0);
		animator3.setDuration(400);
		ObjectAnimator animator4 = ObjectAnimator.ofFloat(target, View.ALPHA, 1, 1);
		animator4.setDuration(1300);
		ObjectAnimator animator5 = ObjectAnimator.ofFloat(target, View.ALPHA, 1, 0);
		animator5.setDuration(200);
		AnimatorSet set = new AnimatorSet();
		set.playSequentially(animator3, animator4, animator5);
		return set;
	}

	@Override
	protected void showResultUI(LiveGameDataMessage gameMessage) {
		// Only the first role's GameResult is read; it carries the winner id, the ShunZi flag and
		// the dice values.
		List<GameRole> gameRoleBetData = gameMessage.getGameRoleBetData();
		if (isValidRolesData(gameRoleBetData)) {
			GameResult result = gameRoleBetData.get(0).getGameResult();
			if (result != null) {
				final long winnerId = result.getResult();
				final boolean isShunZi = result.isShunZi();

				// Dice faces and text are set before the reveal starts, so they are correct when
				// the views become visible.
				setDiceValue(result, winnerId, isShunZi);
				//显示骰子
				showDiceValueAnimation(true, isShunZi);

				// 动画显示结束后切换背景及显示半透明背景
				mHandler.postDelayed(new Runnable() {
					// Fires 3000 ms after the reveal starts, about 380 ms after its 2620 ms
					// sequence ends.
					@Override
					public void run() {
						highlightWinner(winnerId, isShunZi);
					}
				}, 3000);

				// The bounds keep winnerId - 1 inside flagResIds; for example, winnerId 3 uses
				// index 2. Other ids leave the flag image as it was.
				if (winnerId <= 3 && winnerId > 0) {
					if (isShunZi)
						ivFlagLeft.setImageResource(flagResIds[(int) winnerId - 1]);
					else
						ivFlag.setImageResource(flagResIds[(int) winnerId - 1]);
				}
			}
		}

		// The restart delay is the countdown minus 2, clamped to 0..8 s: 20 gives 8, 6 gives 4,
		// and 1 gives 0.
		long restartInterval = gameMessage.getCountDownDuration() - 2;
		restartInterval = restartInterval > 8 ? 8 : restartInterval;
		restartInterval = restartInterval < 0 ? 0 : restartInterval;

		// Drops any pending restart first, so repeated results schedule only one.
		mHandler.removeCallbacks(mGameRestartRunnable);
		mHandler.postDelayed(mGameRestartRunnable, restartInterval * 1000);
	}

	private void setDiceValue(GameResult result, long winnerId, boolean isShunZi) {
		// The dice view gets the whole value list; the text below uses the sum of the same list.
		List<Integer> resultGroup = result.getResultGroup();
		diceView.setDiceValue(resultGroup);

		//设置骰子点数描述
		if (winnerId == 2L) {
			// Winner id 2 shows a fixed result string instead of a point total.
			tvDiceValue.setText(R.string.game_ypdx_result_bao);
		} else {
			// Sum of all dice plus a unit string, for example [3, 4, 5] gives "12" plus the unit.
			// A ShunZi result also gets the shun suffix.
			int diceTotalValue = 0;
			for (Integer value : resultGroup)
				diceTotalValue += value;
			String diceValueDesc = String.valueOf(diceTotalValue) + AppUtils.getString(R.string.game_ypdx_result_unit);
			if (isShunZi)
				diceValueDesc += AppUtils.getString(R.string.game_ypdx_result_shun);
			tvDiceValue.setText(diceValueDesc);
		}
	}

	@Override
	protected void highlightWinner(long winnerId, boolean isShunZi) {
		// The backdrop is cleared before the base class highlights the winner.
		diceBg.setAlpha(0);
		super.highlightWinner(winnerId, isShunZi);

		// All bubbles are hidden first, so a bubble from an earlier round never stays on screen.
		flWinBubbleOne.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility(flWinBubbleOne, View.GONE);
		flWinBubbleTwo.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility(flWinBubbleTwo, View.GONE);
		flWinBubbleThree.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility(flWinBubbleThree, View.GONE);

		// The match is against the role ids held by the bet views, not fixed numbers, and is
		// checked in the order one, three, two.
		if (winnerId == betViewOne.getRoleId()) {
			flWinBubbleOne.setVisibility(View.VISIBLE);
			VdsAgent.onSetViewVisibility(flWinBubbleOne, View.VISIBLE);
		} else if (winnerId == betViewThree.getRoleId()) {
			flWinBubbleThree.setVisibility(View.VISIBLE);
			VdsAgent.onSetViewVisibility(flWinBubbleThree, View.VISIBLE);
		} else if (winnerId == betViewTwo.getRoleId()) {
			// Resets bubble two to the baobao image, because an earlier ShunZi result may have
			// switched it.
			ivWinBubbleTwo.setImageResource(R.drawable.live_game_ypdx_result_baobao);
			flWinBubbleTwo.setVisibility(View.VISIBLE);
			VdsAgent.onSetViewVisibility(flWinBubbleTwo, View.VISIBLE);
		}

		if (isShunZi) {
			// ShunZi replaces bubble two's image and shows it even when another role won, so two
			// bubbles can be visible at once.
			ivWinBubbleTwo.setImageResource(R.drawable.live_game_ypdx_result_shunzi);
			flWinBubbleTwo.setVisibility(View.VISIBLE);
			VdsAgent.onSetViewVisibility(flWinBubbleTwo, View.VISIBLE);
		}
	}

	@Override
	public String getRoleName(long roleId) {
		// Returns the same resource names used for the bet labels, or null for an id that matches
		// no bet view.
		if (roleId == betViewOne.getRoleId())
			return AppUtils.getString(R.string.game_ypdx_role_name_1);
		else if (roleId == betViewTwo.getRoleId())
			return AppUtils.getString(R.string.game_ypdx_role_name_2);
		else if (roleId == betViewThree.getRoleId())
			return AppUtils.getString(R.string.game_ypdx_role_name_3);
		return null;
	}

	@Override
	protected void displayGameContent(View ivGameContent) {
		//不进行游戏时的主内容的展示
	}

	@Override
	protected void updateGameBet(LiveGameDataMessage gameMessage) {
		// After the base update, only the short exit shake plays, with no tips animation.
		super.updateGameBet(gameMessage);
		showDiceShakeAnimation(false);
	}

	@Override
	protected void updateGameContentWinner(List<GameRole> gameRoles) {
		// Shows the result at once: the dice value, the reveal without cup lift and the highlight
		// without delay, before the base handling.
		GameResult result = gameRoles.get(0).getGameResult();
		if (result != null) {
			final long winnerId = result.getResult();
			boolean isShunZi = result.isShunZi();

			setDiceValue(result, winnerId, isShunZi);
			showDiceValueAnimation(false, isShunZi);
			highlightWinner(winnerId, isShunZi);
		}

		super.updateGameContentWinner(gameRoles);
	}

	@Override
	protected void showBetAnimation(View target) {
		// This game's vertical offset for the player's own bet animation.
		showBetAnimation(target, -WindowUtils.dp2Px(46));
	}

	@Override
	protected void showOthersBetAnimation(LiveGameBetMessage message, GameBetView view) {
		// This game's offset for bet animations from other viewers.
		showOthersBetAnimation(message, view, WindowUtils.dp2Px(136));
	}
}
