/*
 * Abstract full-screen guide overlay whose subclass supplies the layout, the ImageView to animate,
 * the animation resource, and optionally a mask color and margins. Construction inflates the
 * layout and wraps an AnimationDrawable in CommonAnimationDrawable with an end listener. show()
 * positions the view and adds it to the activity's content frame, and attaching starts the
 * animation. A one-shot animation replays while times is positive, then the overlay removes
 * itself, and any ACTION_DOWN also removes it.
 */
package qsbk.app.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import qsbk.app.R;
import qsbk.app.utils.CompatUtil;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.WindowUtils;

/**
 * 通用动画引导界面
 * 首次弹起的逻辑由外部自行定义
 * 集成规则
 * 1. 相应动画资源需为Drawable 中的AnimationDrawable，GuideLayout负责播放传入的AnimationDrawable
 * 2. 继承GuideLayout，期间需要传入相应的动画资源ID和布局资源ID，首次弹起由外部控制
 * 3. 播放动画page结束不可见，特殊情况需要传入目标rect。
 * 4. 可以选择是否需要重播，默认重播3次
 * 5. 继承GuideLayout提供show方法调用
 */
public abstract class CommonGuideLayout extends ConstraintLayout implements View.OnTouchListener {

    ImageView mAnimateView;
    // 剩余重播次数，默认3次
    int times = 3;

    public CommonGuideLayout(Context context) {
        this(context, null);
    }

    public CommonGuideLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonGuideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init calls the abstract getters from this constructor, before the subclass's own field
        // initializers run, so their results must not depend on subclass fields.
        init(context);
    }

    // 引导动画逻辑处理
    private void init(Context context) {
        // 包裹入ConstraintLayout方便定位
        LayoutInflater.from(context).inflate(getLayoutResId(), this, true);
        mAnimateView = initAnimateView();

        // 播放动画，结束后移除引导页面
        Drawable drawable = CompatUtil.getDrawable(getAnimResId());
        if (drawable instanceof AnimationDrawable) {
            // Only an AnimationDrawable gets the end listener; any other drawable is shown without
            // auto-dismiss, and the overlay stays until it is touched.
            drawable = new CommonAnimationDrawable((AnimationDrawable) drawable);
            ((CommonAnimationDrawable)drawable).setOnAnimationListener(new CommonAnimationDrawable.OnAnimationListener() {

                private long s;

                @Override
                public void onAnimationStart(CommonAnimationDrawable drawable) {
                    s = SystemClock.elapsedRealtime();
                    LogUtil.i("qsbk.guide", "onAnimationStart，第" + times + "次开始播放");
                }

                @Override
                public void onAnimationEnd(CommonAnimationDrawable drawable, long duration) {
                    long d = SystemClock.elapsedRealtime() - s;
                    // OneShot的动画只播放一次，需手动重播，次数用完后移除
                    boolean isOneShot = drawable.isOneShot();
                    // With times = 3, a one-shot animation plays once and is replayed three times
                    // (times 3 to 0), and the fourth end dismisses; a looping animation dismisses
                    // after its first pass.
                    if (isOneShot && times > 0) {
                        LogUtil.i("qsbk.guide", "[onAnimationEnd]第"+times +"次动画完毕，继续播放，d：" + d);
                        times--;
                        drawable.start();
                    } else {
                        LogUtil.i("qsbk.guide", "[onAnimationEnd] 动画完毕，dismiss: " + isOneShot + "，d：" + d);
                        dismiss();
                    }
                }
            });
        }
        mAnimateView.setImageDrawable(drawable);
        setOnTouchListener(this);
        // 设置Mask颜色
        if (getMaskColor() != -1) {
            setBackgroundColor(getMaskColor());
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(mAnimateView != null){
            Drawable drawable = mAnimateView.getDrawable();
            // Starting here, not in init, means the frames and the end timer begin only once
            // show() attaches the overlay.
            if(drawable instanceof Animatable){
                ((Animatable) drawable).start();
            }
        }

    }

    /**
     * 创建动画View，外部子类试图修改目标动画view的布局属性，需要重写initAnimateView
     */
    protected abstract ImageView initAnimateView();

    public CommonGuideLayout show(Activity act) {
        FrameLayout containerView = act.findViewById(android.R.id.content);
        if (containerView != null) {
            Rect rect = marginRect();
            // The default marginRect() returns an empty Rect, not null, so margins are always
            // applied; with it the bottom margin is just the navigation bar height.
            if (rect != null) {
                // The cast requires mAnimateView to be a direct child of this ConstraintLayout.
                LayoutParams layoutParams = (LayoutParams) mAnimateView.getLayoutParams();
                int navigationBarHeight = WindowUtils.getNavigationBarHeight(act);
                layoutParams.bottomMargin = rect.bottom + navigationBarHeight;
                layoutParams.leftMargin = rect.left;
                layoutParams.rightMargin = rect.right;
                layoutParams.topMargin = rect.top;
            }
            // If the activity has no content frame, nothing is added and the same instance is
            // still returned.
            containerView.addView(this);
        }
        return this;
    }

    public void dismiss() {
        removeFromWindow();
    }

    private void removeFromWindow() {
        // Does nothing once detached, so whichever of the touch and the timed dismiss comes second
        // has no effect.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    /**
     * 获取需要layout的view相对于父布局的各边的距离
     *
     * @return rect
     */
    protected Rect marginRect() {
        return new Rect();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            removeFromWindow();
        }
        // Returning true consumes every touch, so views under the overlay get none while it is
        // shown.
        return true;
    }

    /**
     * 子类传入各自Anim的Res ID
     */
    @DrawableRes
    protected abstract int getAnimResId();

    /**
     * 获取覆盖层的颜色，默认使用mask_color，返回-1时不设置遮罩
     */
    @ColorInt
    protected int getMaskColor(){
        return CompatUtil.getColor(R.color.mask_color);
    }

    /**
     * 子类传入各自引导动画的布局ID，目前使用inflate的方式解析布局
     */
    @LayoutRes
    protected abstract int getLayoutResId();
}
