/*
 * Plays a full-screen gift animation built from image views: a dimmed black backdrop, four corner
 * clouds, a moon, three bats, a large figure image and six stars, plus the parent's user-info
 * panel, which moves along with the figure. attach sizes every piece as a fraction of mWidth and
 * mHeight. onLoadAnim then creates each view invisible through its set* method and hands it to a
 * do* method, which shows it and starts its ObjectAnimator chain, mostly after a posted delay.
 * When its chain ends, each created view is removed with removeAnimView; the user-info panel is
 * not removed, and the moon's end is the only place postNextAnim is called. Timings are fixed
 * milliseconds counted from load, and positions are fractions of the layout size.
 */
package qsbk.app.live.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import qsbk.app.live.R;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.widget.gift.LargeGiftLayout;

public class EvilAnimation extends BaseLargeAnimation {
	/**
	 * Pixel sizes of each piece, filled by setAllSize from mWidth and mHeight and read by every
	 * set* call and by setUserInfoPosition; they stay 0 until attach has run.
	 */
	private int cloud_top_left_width;
	private int cloud_top_left_height;
	private int cloud_top_right_width;
	private int cloud_top_right_height;
	private int cloud_bottom_left_width;
	private int cloud_bottom_left_height;
	private int cloud_bottom_right_width;
	private int cloud_bottom_right_height;
	private int bat1_width;
	private int bat1_height;
	private int bat2_width;
	private int bat2_height;
	private int bat3_width;
	private int bat3_height;
	private int moon_width;
	private int moon_height;
	private int evil_width;
	private int evil_height;
	private int star_width;
	private int star_height;

	@Override
	public void attach(Context context, LargeGiftLayout parent) {
		super.attach(context, parent);
		// setAllSize reads mWidth and mHeight, so it runs after super.attach; every size it stores
		// feeds the positions computed later in onLoadAnim and setUserInfoPosition.
		setAllSize();
	}

	@Override
	protected void setUserInfoPosition(View userInfoLayout) {
		// Places the user-info panel centred horizontally over the figure image and sitting on its
		// top edge, using the same centre fractions (1.385 of width, 0.67 of height) as
		// setEvilAnim; doEvilAnim later gives the panel the same translations so the two move
		// together.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				userInfoLayout.getWidth(), userInfoLayout.getHeight());
		// Worked example at 1080x1920 with a 300x100 panel: evil_height is 673, so the top is
		// (int)(1286.4 - 336.5 - 100) = 849. It uses the panel's current getHeight and getWidth,
		// so if the panel is not yet measured both are 0, and the panel's corner lands on the
		// figure's top centre.
		lp.topMargin = (int) (mHeight * 0.67 - evil_height * 0.5 - userInfoLayout
				.getHeight());
		// At 1080 wide, evil_width is 698, so the left is (int)(1495.8 - 349 + 199) = 1345. That
		// is beyond mWidth, so the panel starts off the right edge just as the figure does.
		lp.leftMargin = (int) (mWidth * 1.385 - evil_width * 0.5 + (evil_width - userInfoLayout
				.getWidth()) * 0.5);
		userInfoLayout.setLayoutParams(lp);
	}

	@Override
	protected void onLoadAnim(LiveGiftMessage message) {
		// Each set* call adds its views through addView, so this order is also the order the
		// pieces are added; the backdrop comes first and the user-info panel, which already
		// exists, comes last.
		setBgAnim();

		setCloudAnim();

		setMoonAnim();

		setBatAnim();

		setEvilAnim();

		setStarAnim();

		setUserInfoAnim();
	}

	@Override
	public void releaseResource() {

	}

	@Override
	public long getGiftId() {
		return 34l;
	}

	/**
	 * Builds one cloud for each corner, then schedules two scale runs per cloud: a grow that shows
	 * it and a shrink that removes it.
	 */
	private void setCloudAnim() {
		ImageView cloudTopLeft = setCloud(RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.ALIGN_PARENT_TOP, cloud_top_left_width,
				cloud_top_left_height,
				getGiftBitmap(R.drawable.live_cloud_top_left));
		ImageView cloudTopRight = setCloud(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.ALIGN_PARENT_TOP, cloud_top_right_width,
				cloud_top_right_height,
				getGiftBitmap(R.drawable.live_cloud_top_right));
		ImageView cloudBottomLeft = setCloud(RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.ALIGN_PARENT_BOTTOM, cloud_bottom_left_width,
				cloud_bottom_left_height,
				getGiftBitmap(R.drawable.live_cloud_bottom_left));
		ImageView cloudBottomRight = setCloud(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.ALIGN_PARENT_BOTTOM, cloud_bottom_right_width,
				cloud_bottom_right_height,
				getGiftBitmap(R.drawable.live_cloud_bottom_right));

		// Top-left grows from 0 to 320 ms and shrinks from 5720 to 5960 ms; the others start 80 to
		// 200 ms apart and shrink from 5600 or 5720, so every cloud is gone by 5960 ms, the same
		// moment the backdrop finishes fading.
		doCloudAnim(cloudTopLeft, 0, 320, 0, 1);
		doCloudAnim(cloudTopLeft, 5720, 240, 1, 0);
		doCloudAnim(cloudTopRight, 120, 320, 0, 1);
		doCloudAnim(cloudTopRight, 5600, 280, 1, 0);
		doCloudAnim(cloudBottomLeft, 200, 320, 0, 1);
		doCloudAnim(cloudBottomLeft, 5600, 280, 1, 0);
		doCloudAnim(cloudBottomRight, 80, 320, 0, 1);
		doCloudAnim(cloudBottomRight, 5720, 240, 1, 0);
	}

	private void setAllSize() {
		// Sizes are truncated to int; at 1080x1920, for example, cloud_top_left_width is (int)
		// 389.88 = 389.
		cloud_top_left_width = (int) (0.361 * mWidth);
		cloud_top_left_height = (int) (0.121 * mHeight);
		cloud_top_right_width = (int) (0.343 * mWidth);
		cloud_top_right_height = (int) (0.335 * mHeight);
		cloud_bottom_left_width = (int) (0.386 * mWidth);
		cloud_bottom_left_height = (int) (0.341 * mHeight);
		cloud_bottom_right_width = (int) (0.478 * mWidth);
		cloud_bottom_right_height = (int) (0.141 * mHeight);
		bat1_width = (int) (0.3 * mWidth);
		bat1_height = (int) (0.08 * mHeight);
		bat2_width = (int) (0.15 * mWidth);
		bat2_height = (int) (0.08 * mHeight);
		bat3_width = (int) (0.09 * mWidth);
		// The third bat and the star are square, with height copied from width, so their shape
		// does not depend on the screen's aspect ratio.
		bat3_height = bat3_width;
		evil_width = (int) (0.647 * mWidth);
		evil_height = (int) (0.351 * mHeight);
		moon_width = (int) (0.88 * mWidth);
		moon_height = (int) (0.534 * mHeight);
		star_width = (int) (0.044 * mWidth);
		star_height = star_width;
	}

	/**
	 * 返回一个需要移动的云朵
	 * 
	 * @param type1
	 *            云朵水平对齐规则
	 * @param type2
	 *            云朵垂直对齐规则
	 * @param width
	 *            云朵宽度
	 * @param height
	 *            云朵高度
	 * @param cloud
	 *            云朵图片
	 * @return 返回云朵的控件ImageView
	 */
	private ImageView setCloud(final int type1, final int type2, int width,
			int height, Bitmap cloud) {
		ImageView cloudImageView = new ImageView(context);
		cloudImageView.setImageBitmap(cloud);
		cloudImageView.setScaleType(ImageView.ScaleType.FIT_XY);

		// The pivot is set to the corner the cloud is aligned to, so scaling grows out of and
		// shrinks back into that screen corner; any rule other than ALIGN_PARENT_LEFT (here
		// ALIGN_PARENT_RIGHT) puts the pivot at the right edge.
		if (type1 == RelativeLayout.ALIGN_PARENT_LEFT) {
			cloudImageView.setPivotX(0);
		} else {
			// The pivot comes from the requested width rather than from getWidth, because the view
			// is not laid out yet when this runs.
			cloudImageView.setPivotX(width);
		}

		if (type2 == RelativeLayout.ALIGN_PARENT_TOP) {
			cloudImageView.setPivotY(0);
		} else {
			cloudImageView.setPivotY(height);
		}

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,
				height);
		lp.addRule(type1);
		lp.addRule(type2);
		cloudImageView.setLayoutParams(lp);

		addView(cloudImageView);
		// Clouds stay hidden until doCloudAnim's Runnable fires, so a cloud whose first run is
		// delayed does not show at full size before then.
		cloudImageView.setVisibility(View.INVISIBLE);
		return cloudImageView;
	}

	private void doCloudAnim(final ImageView cloud, long delay,
			final long duration, final float beginScale, final float endScale) {
		// Both calls for one cloud post their own Runnable on the same view; the show call sets
		// VISIBLE again, which makes no difference when the view is already visible.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				cloud.setVisibility(View.VISIBLE);

				ObjectAnimator scaleX = ObjectAnimator.ofFloat(cloud,
						View.SCALE_X, beginScale, endScale);
				ObjectAnimator scaleY = ObjectAnimator.ofFloat(cloud,
						View.SCALE_Y, beginScale, endScale);
				AnimatorSet animatorSet = new AnimatorSet();
				animatorSet.playTogether(scaleX, scaleY);
				animatorSet.setDuration(duration);

				// An endScale of 0 marks the closing run, so only that run removes the view; the
				// opening run (0 to 1) leaves it in place for the later shrink.
				if (endScale == 0) {
					animatorSet.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							removeAnimView(cloud);
						}
					});
				}
				animatorSet.start();
			}
		}, delay);
	}

	private void setBatAnim() {
		// Bats start around 1.04 to 1.089 of mWidth horizontally, which is past the right edge, at
		// 0.637 of mHeight vertically, with each position shifted by half the bat's size so the
		// fraction marks its centre.
		ImageView bat1 = setBat((int) (mWidth * 1.067 - bat1_width * 0.5),
				(int) (mHeight * 0.637 - bat1_height * 0.5), bat1_width,
				bat1_height, getGiftBitmap(R.drawable.live_bat_1));
		ImageView bat2 = setBat((int) (mWidth * 1.04 - bat2_width * 0.5),
				(int) (mHeight * 0.637 - bat2_height * 0.5), bat2_width,
				bat2_height, getGiftBitmap(R.drawable.live_bat_2));
		ImageView bat3 = setBat((int) (mWidth * 1.089 - bat3_width * 0.5),
				(int) (mHeight * 0.637 - bat3_height * 0.5), bat3_width,
				bat3_height, getGiftBitmap(R.drawable.live_bat_3));

		// Bat one appears at 800 ms, flies up and left by (1.144 W, 0.485 H) over 800 ms, grows
		// from 1.28 to 2.0 in its first 200 ms, and shrinks from 2.0 to 0 between 400 and 600 ms.
		// Bat two ends its flight at scale 1 instead of 0.
		doBatAnim(bat1, 800, (int) (mWidth * -1.144), (int) (mHeight * -0.485),
				800, 400, 1.28f, 2.0f, 200, 0, 200);
		doBatAnim(bat2, 500, (int) (mWidth * -1.095), (int) (mHeight * -0.218),
				800, 400, 1.0f, 1.5f, 200, 1, 200);
		doBatAnim(bat3, 1000, (int) (mWidth * -1.165), (int) (mHeight * -0.4),
				800, 400, 1.18f, 2.0f, 200, 0, 200);
	}

	/**
	 * 返回一个需要移动的蝙蝠
	 * 
	 * @param leftMargin
	 *            蝙蝠距最左端的距离
	 * @param topMargin
	 *            蝙蝠距最上端的距离
	 * @param width
	 *            蝙蝠宽度
	 * @param height
	 *            蝙蝠高度
	 * @param bat
	 *            蝙蝠图片
	 * @return 得到正在移动的蝙蝠的控件ImageView
	 */
	private ImageView setBat(int leftMargin, int topMargin, int width,
			int height, Bitmap bat) {
		ImageView batImageView = new ImageView(context);
		batImageView.setImageBitmap(bat);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,
				height);
		lp.leftMargin = leftMargin;
		lp.topMargin = topMargin;
		batImageView.setLayoutParams(lp);

		addView(batImageView);
		batImageView.setVisibility(View.INVISIBLE);
		return batImageView;
	}

	private void doBatAnim(final ImageView bat, long delay,
			final int translationX, final int translationY,
			final long translationDuration, final long scaleDelay,
			final float scale1, final float scale2, final long scale1Duration,
			final float scale3, final long scale2Duration) {
		// The three inner sets run together from the same start, so the whole bat set, and with it
		// the removal, ends when the longest of translationDuration, scale1Duration, or scaleDelay
		// plus scale2Duration ends.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				bat.setVisibility(View.VISIBLE);

				ObjectAnimator translationX1 = ObjectAnimator.ofFloat(bat,
						View.TRANSLATION_X, 0, translationX);
				ObjectAnimator translationY1 = ObjectAnimator.ofFloat(bat,
						View.TRANSLATION_Y, 0, translationY);
				AnimatorSet animatorSet1 = new AnimatorSet();
				animatorSet1.playTogether(translationX1, translationY1);
				animatorSet1.setDuration(translationDuration);

				ObjectAnimator scale1x1 = ObjectAnimator.ofFloat(bat,
						View.SCALE_X, scale1, scale2);
				ObjectAnimator scale1y1 = ObjectAnimator.ofFloat(bat,
						View.SCALE_Y, scale1, scale2);
				AnimatorSet animatorSet2 = new AnimatorSet();
				animatorSet2.playTogether(scale1x1, scale1y1);
				animatorSet2.setDuration(scale1Duration);

				ObjectAnimator scale1x2 = ObjectAnimator.ofFloat(bat,
						View.SCALE_X, scale2, scale3);
				ObjectAnimator scale1y2 = ObjectAnimator.ofFloat(bat,
						View.SCALE_Y, scale2, scale3);
				AnimatorSet animatorSet3 = new AnimatorSet();
				animatorSet3.playTogether(scale1x2, scale1y2);
				// The start delay lets the bat hold scale2 between the end of the first scale run
				// and the start of the second.
				animatorSet3.setStartDelay(scaleDelay);
				animatorSet3.setDuration(scale2Duration);

				AnimatorSet animatorSet = new AnimatorSet();
				animatorSet.playTogether(animatorSet1, animatorSet2,
						animatorSet3);
				animatorSet.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						removeAnimView(bat);
					}

				});
				animatorSet.start();
			}
		}, delay);
	}

	private void setEvilAnim() {
		// The figure's centre starts at 1.385 of mWidth and 0.67 of mHeight, off screen to the
		// right. At 1080x1920 its left margin is 1146, and the first move of -939 px brings it to
		// 207.
		ImageView evil = setEvil((int) (mWidth * 1.385 - evil_width * 0.5),
				(int) (mHeight * 0.67 - evil_height * 0.5), evil_width,
				evil_height, getGiftBitmap(R.drawable.live_evil));

		// The figure appears at 1320 ms, moves in over 680 ms, shakes for 3000 ms, and leaves over
		// 760 ms, so it ends 5760 ms after load; at 1080 wide the second target of -1863 px puts
		// its left at -717, off the left edge.
		doEvilAnim(evil, 1320, (int) (mWidth * -0.87),
				(int) (mHeight * -0.211), 680, 3000, (int) (mWidth * -1.725),
				(int) (mHeight * -0.445), 760, true);
	}

	private ImageView setEvil(int leftMargin, int topMargin, int width,
			int height, Bitmap evil) {
		ImageView evilImageView = new ImageView(context);
		evilImageView.setImageBitmap(evil);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,
				height);
		lp.leftMargin = leftMargin;
		lp.topMargin = topMargin;
		evilImageView.setLayoutParams(lp);
		addView(evilImageView);
		evilImageView.setVisibility(View.INVISIBLE);
		return evilImageView;
	}

	/**
	 * Shared by the figure (isEvil true) and the user-info panel (isEvil false), so both follow
	 * the same path and timing from the same arguments.
	 */
	private void doEvilAnim(final View evil, long delay,
			final int translationX, final int translationY,
			final long translationDuration, final long translationDuration2,
			final int translationX2, final int translationY2,
			final long translationDuration3, final boolean isEvil) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				evil.setVisibility(View.VISIBLE);
				// Reports the visibility change to VdsAgent alongside the normal setVisibility
				// call.
				VdsAgent.onSetViewVisibility(evil, View.VISIBLE);

				// 第一次层移动
				ObjectAnimator translationX1 = ObjectAnimator.ofFloat(evil,
						View.TRANSLATION_X, 0, translationX);
				ObjectAnimator translationY1 = ObjectAnimator.ofFloat(evil,
						View.TRANSLATION_Y, 0, translationY);
				AnimatorSet animatorSet1 = new AnimatorSet();
				animatorSet1.setInterpolator(new AccelerateDecelerateInterpolator());
				animatorSet1.playTogether(translationX1, translationY1);
				animatorSet1.setDuration(translationDuration);

				// 笑的时候抖动
				AnimatorSet animatorSet2 = new AnimatorSet();
				// Builds three 1000 ms steps, each adding a random offset of -20 to 19 px on both
				// axes and -20 to 19 degrees of rotation to the running totals, so each step
				// starts where the previous one ended.
				Random random = new Random();
				int posX = 0;
				int posY = 0;
				int rotation = 0;
				AnimatorSet[] sets = new AnimatorSet[3];
				for (int i = 0; i < 3; i++) {
					int translationX3 = random.nextInt(40) - 20;
					int translationY3 = random.nextInt(40) - 20;
					int rotation1 = random.nextInt(40) - 20;
					ObjectAnimator translationX11 = ObjectAnimator.ofFloat(
							evil, View.TRANSLATION_X, translationX + posX,
							translationX + posX + translationX3);
					ObjectAnimator translationY11 = ObjectAnimator.ofFloat(
							evil, View.TRANSLATION_Y, translationY + posY,
							translationY + posY + translationY3);
					ObjectAnimator rotation11 = ObjectAnimator.ofFloat(evil,
							View.ROTATION, rotation, rotation += rotation1);
					AnimatorSet set = new AnimatorSet();
					set.playTogether(translationX11, translationY11, rotation11);
					set.setDuration(1000);
					sets[i] = set;
					posX += translationX3;
					posY += translationY3;
				}
				animatorSet2.playSequentially(sets);

				// A scale of 1 to 1 over 3000 ms changes nothing but holds the panel still for the
				// same 3000 ms that the three shake steps take, keeping it in step with the
				// figure.
				Animator scaleX3 = ObjectAnimator.ofFloat(evil, View.SCALE_X,
						1f, 1f);
				scaleX3.setDuration(3000);

				// The panel does not shake, so its second move must start from the end of the
				// first move rather than from the shaken position the figure reached.
				if (!isEvil) {
					posX = 0;
					posY = 0;
				}
				// 第二次层移动
				ObjectAnimator secondTranslationX = ObjectAnimator.ofFloat(evil,
						View.TRANSLATION_X, translationX + posX, translationX2);
				ObjectAnimator secondTranslationY = ObjectAnimator.ofFloat(evil,
						View.TRANSLATION_Y, translationY + posY, translationY2);
				AnimatorSet animatorSet3 = new AnimatorSet();
				animatorSet3.setInterpolator(new AccelerateDecelerateInterpolator());
				animatorSet3.playTogether(secondTranslationX, secondTranslationY);
				animatorSet3.setDuration(translationDuration3);

				AnimatorSet animatorSet = new AnimatorSet();

				if (isEvil) {
					animatorSet.playSequentially(animatorSet1, animatorSet2,
							animatorSet3);
				} else {
					animatorSet.playSequentially(animatorSet1, scaleX3,
							animatorSet3);
				}

				animatorSet.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						// Only ImageView targets are removed, so the figure goes away at the end
						// while the parent's user-info panel is left in place.
						if (evil instanceof ImageView) {
							removeAnimView((ImageView) evil);
						}
					}

				});
				animatorSet.start();
			}
		}, delay);
	}

	private void setMoonAnim() {
		// The moon is centred horizontally with its centre at 0.012 of mHeight, so it starts
		// almost entirely above the top edge.
		ImageView moon = setMoon((int) (mWidth * 0.5 - moon_width * 0.5),
				(int) (mHeight * 0.012 - moon_height * 0.5), moon_width,
				moon_height, getGiftBitmap(R.drawable.live_evil_moon));

		// It appears at 520 ms, and its five stages last 240, 200, 120, 4400 and 240 ms, so it
		// ends at 6240 ms; most stars are still running then, with star one ending at 7200 ms.
		doMoonAnim(moon, 520, mWidth, 240, (int) (mHeight * 0.423), 200,
				(int) (mHeight * 0.45), 120, (int) (mHeight * 1.241), 4400,
				240);
	}

	private ImageView setMoon(int leftMargin, int topMargin, int width,
			int height, Bitmap moon) {
		ImageView moonImageView = new ImageView(context);
		moonImageView.setImageBitmap(moon);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,
				height);
		lp.leftMargin = leftMargin;
		lp.topMargin = topMargin;
		moonImageView.setLayoutParams(lp);
		addView(moonImageView);
		moonImageView.setVisibility(View.INVISIBLE);
		return moonImageView;
	}

	private void doMoonAnim(final ImageView moon, long delay,
			final int translationY1, final long duration1,
			final int translationY2, final long duration2,
			final int translationY3, final long duration3,
			final int translationY4, final long duration4, final long duration5) {
		// Unlike the other do* methods, this builds its animators right away and posts only the
		// show and start steps.
		AnimatorSet set1 = new AnimatorSet();
		ObjectAnimator translationY_1 = ObjectAnimator.ofFloat(moon,
				View.TRANSLATION_Y, 0, translationY1);
		ObjectAnimator scaleX_1 = ObjectAnimator.ofFloat(moon, View.SCALE_X,
				0.07f, 0.8f);
		ObjectAnimator scaleY_1 = ObjectAnimator.ofFloat(moon, View.SCALE_Y,
				0.07f, 0.8f);
		set1.setDuration(duration1);
		set1.playTogether(translationY_1, scaleX_1, scaleY_1);

		AnimatorSet set2 = new AnimatorSet();
		ObjectAnimator translationY_2 = ObjectAnimator.ofFloat(moon,
				View.TRANSLATION_Y, translationY1, translationY2);
		ObjectAnimator rotation2 = ObjectAnimator.ofFloat(moon, View.ROTATION,
				0, 15f);
		set2.setDuration(duration2);
		set2.playTogether(translationY_2, rotation2);

		AnimatorSet set3 = new AnimatorSet();
		ObjectAnimator translationY_3 = ObjectAnimator.ofFloat(moon,
				View.TRANSLATION_Y, translationY2, translationY3);
		ObjectAnimator rotation3 = ObjectAnimator.ofFloat(moon, View.ROTATION,
				15f, 0);
		set3.setDuration(duration3);
		set3.playTogether(translationY_3, rotation3);

		// With no translation, this 4400 ms stage holds the moon at translationY3 while it slowly
		// tilts to -15 degrees.
		Animator rotation4 = ObjectAnimator.ofFloat(moon, View.ROTATION, 0,
				-15f);
		rotation4.setDuration(duration4);

		AnimatorSet set4 = new AnimatorSet();
		ObjectAnimator translationY_4 = ObjectAnimator.ofFloat(moon,
				View.TRANSLATION_Y, translationY3, translationY4);
		// The last stage drops the moon to 1.241 of mHeight, below the bottom edge, spinning it
		// from -15 to 50 degrees in 240 ms.
		ObjectAnimator rotation5 = ObjectAnimator.ofFloat(moon, View.ROTATION,
				-15f, 50f);
		set4.setDuration(duration5);
		set4.playTogether(translationY_4, rotation5);

		final AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playSequentially(set1, set2, set3, rotation4, set4);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				removeAnimView(moon);
				// This is the only call to postNextAnim, so the gift counts as finished when the
				// moon ends, whether or not the other pieces are still playing.
				postNextAnim();
			}
		});

		postDelayed(new Runnable() {
			@Override
			public void run() {
				moon.setVisibility(View.VISIBLE);
				animatorSet.start();
			}
		}, delay);
	}

	private void setStarAnim() {
		// 动画启动一
		doStarAnim(setStar((int) (mWidth * 0.586 - star_width * 0.5),
				(int) (mHeight * 0.078 - star_height * 0.5), star_width,
				star_height, 30f, 1f, getGiftBitmap(R.drawable.live_evil_star)),
				640, 160, 1f, 6680, 360, 0f, false, true);
		// 动画二
		doStarAnim(setStar((int) (mWidth * 0.875 - star_width * 0.5),
				(int) (mHeight * 0.2 - star_height * 0.5), star_width,
				star_height, 10f, 0.9f,
				getGiftBitmap(R.drawable.live_evil_star)), 1120, 160, 1f,
				6520, 360, 0f, true, true);
		// 动画三
		doStarAnim(
				setStar((int) (mWidth * 0.775 - star_width * 0.5 * 1.24),
						(int) (mHeight * 0.685 - star_height * 0.5 * 1.24),
						star_width, star_height, 0.0f, 1.24f,
						getGiftBitmap(R.drawable.live_evil_star)), 640, 160,
				1.24f, 6400, 360, 0f, true, false);
		// 动画四
		doStarAnim(
				setStar((int) (mWidth * 0.286 - star_width * 0.5 * 0.6),
						(int) (mHeight * 0.918 - star_height * 0.5 * 0.6),
						star_width, star_height, 9f, 0.6f,
						getGiftBitmap(R.drawable.live_evil_star)), 880, 160,
				0.66f, 6600, 360, 0f, false, true);
		// 动画五
		doStarAnim(
				setStar((int) (mWidth * 0.085 - star_width * 0.5 * 0.7),
						(int) (mHeight * 0.241 - star_height * 0.5 * 0.7),
						star_width, star_height, -28f, 0.7f,
						getGiftBitmap(R.drawable.live_evil_star)), 840, 200,
				1.15f, 6400, 360, 0f, false, false);
		// 动画六
		doStarAnim(
				setStar((int) (mWidth * 0.804 - star_width * 0.5 * 0.66),
						(int) (mHeight * 0.67 - star_height * 0.5 * 0.66),
						star_width, star_height, 0f, 0.66f,
						getGiftBitmap(R.drawable.live_evil_star)), 880, 160,
				1f, 6680, 360, 0f, false, true);
	}

	/**
	 * Sets the starting rotation and alpha here; the rotation steps in doStarAnim, when enabled,
	 * start from 0, not from this rotation.
	 */
	private ImageView setStar(int leftMargin, int topMargin, int width,
			int height, float rotation, float alpha, Bitmap star) {
		ImageView starImageView = new ImageView(context);
		starImageView.setImageBitmap(star);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,
				height);
		lp.leftMargin = leftMargin;
		lp.topMargin = topMargin;
		starImageView.setLayoutParams(lp);
		starImageView.setRotation(rotation);
		starImageView.setAlpha(alpha);
		addView(starImageView);
		starImageView.setVisibility(View.INVISIBLE);
		return starImageView;
	}

	private void doStarAnim(final ImageView star, final long delay,
			final long delayTime1, final float scale1,
			final long translationDuration, final long delayTime2,
			final float scale2, final boolean isTranslationA,
			final boolean isRotation) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				star.setVisibility(View.VISIBLE);

				// The star pops in from scale 0 to scale1 over delayTime1.
				ObjectAnimator star1X1 = ObjectAnimator.ofFloat(star,
						View.SCALE_X, 0, scale1);
				ObjectAnimator star1Y1 = ObjectAnimator.ofFloat(star,
						View.SCALE_Y, 0, scale1);
				AnimatorSet animator1 = new AnimatorSet();
				animator1.setDuration(delayTime1);
				animator1.playTogether(star1X1, star1Y1);

				// 保持不动，直到缩小动画开始
				ObjectAnimator star1Y = ObjectAnimator.ofFloat(star,
						View.TRANSLATION_Y, 0, 0);
				star1Y.setDuration(translationDuration - delay);

				ObjectAnimator star2X1 = ObjectAnimator.ofFloat(star,
						View.SCALE_X, scale1, scale2);
				ObjectAnimator star2y1 = ObjectAnimator.ofFloat(star,
						View.SCALE_Y, scale1, scale2);
				AnimatorSet animator2 = new AnimatorSet();
				animator2.setDuration(delayTime2);
				animator2.playTogether(star2X1, star2y1);

				final AnimatorSet anim = new AnimatorSet();
				anim.playSequentially(animator1, star1Y, animator2);

				AnimatorSet rotationAnim = new AnimatorSet();
				AnimatorSet translationASet = new AnimatorSet();
				Random random = new Random();

				if (isRotation) {
					int pos = 0;
					List<Animator> list = new ArrayList<Animator>();
					// The number of 500 ms wobble steps covers the hold plus the shrink; for star
					// one it is (6040 + 360) / 500 = 12 after integer division, which is 6000 ms
					// and ends before the 6560 ms main chain.
					for (int i = 0, len = (int) ((translationDuration - delay + delayTime2) / 500); i < len; i++) {
						int rotationR = random.nextInt(60) - 30;
						ObjectAnimator rotation = ObjectAnimator.ofFloat(star,
								View.ROTATION, pos, pos += rotationR);
						rotation.setDuration(500);
						list.add(rotation);
					}
					rotationAnim.playSequentially(list);
					rotationAnim.setDuration(500);
				}

				if (isTranslationA) {
					float alpha = 0;
					List<Animator> list = new ArrayList<Animator>();
					for (int i = 0, len = (int) ((translationDuration - delay + delayTime2) / 500); i < len; i++) {
						// Alpha starts at 0 and each 500 ms step adds a random amount from 0 up to
						// 1, so it keeps climbing from step to step.
						float alphaR = random.nextFloat();
						ObjectAnimator translationA = ObjectAnimator
								.ofFloat(star, View.ALPHA, alpha,
										alpha += alphaR);
						translationA.setDuration(500);
						list.add(translationA);
					}
					translationASet.playSequentially(list);
				}

				AnimatorSet set = new AnimatorSet();
				// The main chain always runs, and the rotation and alpha sequences join it only
				// when their flag is set; the listener on this outer set removes the star once the
				// longest member ends.
				if (isRotation && isTranslationA) {
					set.playTogether(anim, rotationAnim, translationASet);
				} else if (isRotation && !isTranslationA) {
					set.playTogether(anim, rotationAnim);
				} else if (isTranslationA && !isRotation) {
					set.playTogether(anim, translationASet);
				} else {
					set.playTogether(anim);
				}

				set.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						removeAnimView(star);
					}

				});
				set.start();
			}
		}, delay);
	}

	private void setBgAnim() {
		// The backdrop is a black view the size of mWidth by mHeight at the top-left corner.
		doBgAnim(setBg(0, 0, mWidth, mHeight));
	}

	private ImageView setBg(int leftMargin, int topMargin, int width, int height) {
		ImageView bgImageView = new ImageView(context);
		bgImageView.setBackgroundColor(context.getResources().getColor(
				R.color.black));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,
				height);
		lp.leftMargin = leftMargin;
		lp.topMargin = topMargin;
		bgImageView.setLayoutParams(lp);
		addView(bgImageView);
		bgImageView.setVisibility(View.INVISIBLE);
		return bgImageView;
	}

	private void doBgAnim(final ImageView bg) {
		// Unlike the other pieces, the backdrop starts at once with no posted delay.
		bg.setVisibility(View.VISIBLE);
		AnimatorSet animatorSet1 = new AnimatorSet();
		AnimatorSet animatorSet2 = new AnimatorSet();
		AnimatorSet animatorSet3 = new AnimatorSet();
		AnimatorSet animatorSet = new AnimatorSet();
		// The backdrop fades to 0.3 alpha over 240 ms, holds for 5360 ms and fades out over 360
		// ms, ending at 5960 ms together with the last clouds.
		ObjectAnimator animator1 = ObjectAnimator.ofFloat(bg, View.ALPHA, 0f,
				0.3f);
		animatorSet1.setDuration(240);
		animatorSet1.play(animator1);
		ObjectAnimator animator2 = ObjectAnimator.ofFloat(bg, View.ALPHA, 0.3f,
				0.3f);
		animatorSet2.setDuration(5360);
		animatorSet2.play(animator2);
		ObjectAnimator animator3 = ObjectAnimator.ofFloat(bg, View.ALPHA, 0.3f,
				0f);
		animatorSet3.setDuration(360);
		animatorSet3.play(animator3);
		animatorSet.playSequentially(animatorSet1, animatorSet2, animatorSet3);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				removeAnimView(bg);
			}
		});
		animatorSet.start();
	}

	private void setUserInfoAnim() {
		// Reuses the parent's existing user-info panel rather than creating a view, with the same
		// delay, offsets and durations as setEvilAnim so it stays aligned with the figure; passing
		// false skips the shake and the removal.
		View userInfoLayout = parent.mUserInfoLayout;
		doEvilAnim(userInfoLayout, 1320, (int) (mWidth * -0.87),
				(int) (mHeight * -0.211), 680, 3000,
				(int) (mWidth * -1.725), (int) (mHeight * -0.445), 760, false);
	}

}
