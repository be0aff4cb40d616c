/*
 * A tap-through overlay that dims the whole window and cuts a rounded hole around one highlighted
 * area at a time, optionally drawing an explanation drawable on top. Builder gathers ShowcaseNode
 * objects, mostly made through ShowcaseNodeBuild, and build() hands them to a new view. show()
 * adds the view to the activity's decor view, where its drawing space is the window space that
 * getLocationInWindow reports for targets. Each click moves to the next node and redraws. A click
 * past the last node notifies the dismiss listener and detaches the view.
 */
package qsbk.app.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.LinkedList;
import java.util.List;

import qsbk.app.R;
import qsbk.app.utils.UIHelper;

/**
 * 仅用于显示某一个图文操作说明
 *
 * @see Builder 组装配置
 * @see ShowcaseNode 包含的信息配置
 */
public class ShowcaseView2 extends View {

    /**
     * Called on every removal, whether through dismiss() or by clicking past the last node, and
     * before the view is detached.
     */
    private OnDismissListener mOnDismissListener;
    /**
     * With a transparent source, SRC_OUT sets alpha to zero wherever a shape is drawn, so a node's
     * rounded rect clears the dim fill in that area.
     */
    private Xfermode mOutMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
    /**
     * Left on the paint after each frame, so the next frame's full-size dim rectangle replaces the
     * fresh layer's pixels instead of blending with them.
     */
    private Xfermode mSrcMode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Index of the node on screen. It starts at 0, each click adds one, and nothing resets it.
     */
    private int mShowcaseIndex;
    private int mBackColor = UIHelper.getColor(R.color.black_60_percent_transparent);

    /**
     * Must stay transparent: the SRC_OUT hole takes its alpha from this color.
     */
    private int mOverColor = Color.TRANSPARENT;

    private LinkedList<ShowcaseNode> showcaseData = new LinkedList<>();

    public ShowcaseView2(Context context) {
        super(context);
        init();
    }

    public ShowcaseView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShowcaseView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Example with 3 nodes: the first two clicks move the index to 1 and 2 and redraw. The third
     * click makes it 3, which is not below the size, so the view removes itself.
     */
    void init() {
        setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            mShowcaseIndex++;
            if (showcaseData.size() > mShowcaseIndex) {
                invalidate();
            } else {
                removeFromWindow();
            }
        });
    }

    public void setOnDismissListener(OnDismissListener mOnDismissListener) {
        this.mOnDismissListener = mOnDismissListener;
    }

    public void show(Activity activity) {
        ViewGroup rootLayout = (ViewGroup) activity.getWindow().getDecorView();
        rootLayout.addView(this);
    }

    public void dismiss() {
        removeFromWindow();
    }

    /**
     * The listener runs while the view is still attached. A second call after removal still runs
     * the listener, but getParent() is then null and nothing is removed.
     */
    private void removeFromWindow() {
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(this);
        }
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    /**
     * Appends after any nodes already held and leaves the current index as it is.
     */
    public void addShowcaseNode(List<ShowcaseNode> data) {
        showcaseData.addAll(data);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int height = getHeight();
        int width = getWidth();
        paint.setStyle(Paint.Style.FILL);
        // The layer isolates the overlay so SRC_OUT erases only the dim fill drawn here, not
        // whatever lies beneath the view.
        int count = canvas.saveLayer(0.0f, 0.0f, (float) width, (float) height, null, Canvas.ALL_SAVE_FLAG);
        // The dim color covers the whole layer first, and the node then erases its part of it.
        paint.setColor(mBackColor);
        canvas.drawRect(0f, 0f, (float) width, (float) height, paint);
        paint.setXfermode(mOutMode);
        paint.setColor(mOverColor);
        //draw the ShowcaseNode
        if (showcaseData.size() > mShowcaseIndex) {
            showcaseData.get(mShowcaseIndex).draw(canvas, paint);
        }
        paint.setXfermode(mSrcMode);
        paint.setColor(mBackColor);
        // Composites the layer, with its hole, onto the view's canvas. The view's own background
        // was drawn before onDraw, so it shows through the hole.
        canvas.restoreToCount(count);
    }


    /**
     * 勾画引导部分
     */
    public static class ShowcaseNode {
        //勾画的区域，目前仅指圆角外框
        public RectF target;

        /**
         * 用于放置文字或其他配图的 drawable
         */
        public Drawable explainDrawable;

        //将 target 外的背景周围圆角裁剪弧度
        public float roundRadius;

        /**
         * The int radius is widened to float for drawRoundRect.
         */
        public ShowcaseNode(RectF target, Drawable explainDrawable, int roundRadius) {
            this.target = target;
            this.explainDrawable = explainDrawable;
            this.roundRadius = roundRadius;
        }

        /**
         * The target uses the caller's SRC_OUT paint and so becomes a hole. The drawable uses its
         * own paint and the bounds set earlier, so it is drawn normally and may overlap the hole.
         */
        public void draw(Canvas canvas, Paint paint) {
            if (target != null) {
                //半像素补正
                canvas.drawRoundRect(target, roundRadius + 0.5F, roundRadius + 0.5F, paint);
            }
            if (explainDrawable != null) {
                explainDrawable.draw(canvas);
            }
        }
    }

    /**
     * 满足需求配置
     */
    public static class ShowcaseNodeBuild {
        private RectF target;
        private Drawable explainDrawable;
        /**
         * Defaults to 10dp. addShowcase(View, ...) never sets it, so view-based highlights always
         * use this radius.
         */
        private int roundRadius = UIHelper.dip2px(10);

        public ShowcaseNodeBuild target(RectF target) {
            this.target = target;
            return this;
        }

        public ShowcaseNodeBuild drawable(Drawable drawable) {
            this.explainDrawable = drawable;
            return this;
        }

        public ShowcaseNodeBuild roundRadius(int roundRadius) {
            this.roundRadius = roundRadius;
            return this;
        }

        public ShowcaseNode build() {
            return new ShowcaseNode(target, explainDrawable, roundRadius);
        }
    }

    /**
     * 用于实际的链式组装调用
     */
    public static class Builder {
        /**
         * Kept in display order: the first node added is the first shown.
         */
        List<ShowcaseNode> showcases = new LinkedList<>();
        /**
         * Applied with setBackgroundResource. That background is drawn under the dim layer and can
         * be seen only through the cut-out areas.
         */
        int bgResource;

        public Builder setBackgroundResource(int bgResource) {
            this.bgResource = bgResource;
            return this;
        }

        /**
         * @param target           target view
         * @param targetDrawInset  框选view的边框外扩距离
         * @param explainDrawPoint drawable 左上角位置
         * @param explainDrawable  用于放置文字和配图的 drawable
         */
        public Builder addShowcase(View target, int targetDrawInset, Point explainDrawPoint, Drawable explainDrawable) {
            // Example: a view at window position (100, 200), 50x40 in size, with inset 8, gives
            // the rect (92, 192, 158, 248).
            ShowcaseNodeBuild build = new ShowcaseNodeBuild();
            int[] offset = new int[2];
            target.getLocationInWindow(offset);
            RectF rectF = new RectF(offset[0] - targetDrawInset, offset[1] - targetDrawInset,
                    offset[0] + target.getWidth() + targetDrawInset, offset[1] + target.getHeight() + targetDrawInset);

            build.target(rectF);

            // The drawable is attached only when both a point and a drawable are given. Its bounds
            // come from its intrinsic size: point (20, 300) with 120x60 gives (20, 300, 140, 360).
            if (explainDrawPoint != null && explainDrawable != null) {
                explainDrawable.setBounds(explainDrawPoint.x, explainDrawPoint.y, explainDrawPoint.x + explainDrawable.getIntrinsicWidth(), explainDrawPoint.y + explainDrawable.getIntrinsicHeight());
                build.drawable(explainDrawable).build();
            }
            showcases.add(build.build());
            return this;
        }

        /**
         * @param target            框选范围
         * @param targetRoundRadius 框选范围的圆角半径
         * @param explainDrawPoint  drawable 左上角位置
         */
        public Builder addShowcase(RectF target, int targetRoundRadius, Point explainDrawPoint, Drawable explainDrawable) {
            // Bounds are set here only when a point is given. Without a point, the drawable is
            // still passed on and keeps whatever bounds it already has.
            if (explainDrawPoint != null && explainDrawable != null) {
                explainDrawable.setBounds(explainDrawPoint.x, explainDrawPoint.y, explainDrawPoint.x + explainDrawable.getIntrinsicWidth(), explainDrawPoint.y + explainDrawable.getIntrinsicHeight());
            }
            return addShowcase(target, targetRoundRadius, explainDrawable);
        }

        /**
         * 无复杂逻辑的处理
         *
         * @param target    clip 内容的范围
         * @param drawInset 框选范围的圆角半径
         */
        public Builder addShowcase(RectF target, int drawInset, Drawable explainDrawable) {
            // A null target leaves the node without a hole, so only the drawable is drawn.
            ShowcaseNodeBuild build = new ShowcaseNodeBuild();
            if (target != null) {
                build.target(target);
                build.roundRadius(drawInset);
            }
            if (explainDrawable != null) {
                build.drawable(explainDrawable).build();
            }
            showcases.add(build.build());
            return this;
        }

        public Builder addShowcase(ShowcaseNode showcase) {
            showcases.add(showcase);
            return this;
        }


        public ShowcaseView2 build(Context context) {
            ShowcaseView2 view = new ShowcaseView2(context);
            view.setBackgroundResource(bgResource);
            view.addShowcaseNode(showcases);
            return view;
        }
    }


    public interface OnDismissListener {
        void onDismiss(ShowcaseView2 view);
    }
}
