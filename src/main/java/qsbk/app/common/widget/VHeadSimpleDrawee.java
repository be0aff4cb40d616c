/*
 * An image view that paints two overlays after its own content: a frame image loaded by Fresco
 * through a DraweeHolder, and a small badge pinned to the bottom-right corner. The frame is drawn
 * at 1.4 times the view's width and centered, so it spills past the view's edges. photoFrame sets
 * the frame's URI, showVImage picks the badge from the first TalentBean, and onDraw paints both
 * overlays. The attach and detach overrides forward each lifecycle change to the holder, and
 * verifyDrawable together with the callback set in init lets the frame drawable trigger redraws of
 * this view.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeHolder;

import java.util.List;

import qsbk.app.R;
import qsbk.app.model.me.TalentBean;
import qsbk.app.utils.UIHelper;

public class VHeadSimpleDrawee extends QBThemeImageView {

    private Drawable mBottomDrawable = null;
    /**
     * Fallback badge size in pixels, taken from qb_px_15, used when the layout does not supply the
     * styleable attributes.
     */
    private int defValue = 0;
    public static final float SCALE = 0.35f;// v的大小/view的大小
    /**
     * Badge size in pixels; onDraw overwrites both from the measured size whenever the view is
     * larger than zero, so values from attributes or setDrawableSize only last until that point.
     */
    private int drawableWidth, drawableHeight;

    /**
     * Reused by every onDraw call so no Rect is allocated per frame.
     */
    private Rect photoFrameRect = new Rect();
    private DraweeHolder<GenericDraweeHierarchy> mDraweeHolder;

    public VHeadSimpleDrawee(Context context) {
        super(context);
        init(null);
    }

    public VHeadSimpleDrawee(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public VHeadSimpleDrawee(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public VHeadSimpleDrawee(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    public VHeadSimpleDrawee(Context context,
            GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        init(null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void init(final AttributeSet attrs) {
        defValue = getContext().getResources().getDimensionPixelSize(R.dimen.qb_px_15);
        // Styleable indices 0 and 1 are read positionally as height and width, so they depend on
        // the declared attribute order; a null attrs simply yields the defaults.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.VHeadSimpleDrawee);
        if(typedArray!=null){
            try {
                drawableHeight=typedArray.getDimensionPixelSize(0, defValue);
                drawableWidth=typedArray.getDimensionPixelSize(1, defValue);
            }finally{
                typedArray.recycle();
            }
        }
        mDraweeHolder = DraweeHolder.create(
                (new GenericDraweeHierarchyBuilder(getResources())).build(),
                getContext());
        // Registering this view as the drawable's callback lets Fresco's frame drawable invalidate
        // the view when its image arrives; verifyDrawable must accept the same drawable for that
        // to work.
        if (mDraweeHolder.getTopLevelDrawable() != null) {
            mDraweeHolder.getTopLevelDrawable().setCallback(this);
        }
    }

    public void setDrawableSize(int width,int height){
        drawableHeight=height;
        drawableWidth=width;
        invalidate();
    }

    /**
     * Only the first talent is used; a null or empty list clears the badge.
     */
    public void showVImage(List<TalentBean> talentList) {
        showVImage((talentList != null && talentList.size() > 0) ? talentList
                .get(0) : null);
    }

    private void showVImage(TalentBean talentBean) {
        if (talentBean != null) {
            mBottomDrawable = getResources().getDrawable(getResFromTalent(talentBean));
        } else {
            mBottomDrawable = null;
        }
        invalidate();
    }

    /**
     * A negative cmd selects the certification icon and any other value the V icon, each with a
     * night-theme variant; null returns 0, which showVImage never passes to getDrawable because it
     * checks for null first.
     */
    public static int getResFromTalent(TalentBean talentBean) {
        if (talentBean == null) {
            return 0;
        }
        if (talentBean.cmd < 0) {
            return UIHelper.isNightTheme()?R.drawable.im_ic_certification_night:R.drawable.im_ic_certification;
        }
        return UIHelper.isNightTheme()?R.drawable.icon_head_v_night:R.drawable.icon_head_v;
    }

    public void photoFrame(String imageUrl) {
        // An empty or unparseable URL leaves Uri.EMPTY, so the controller is still replaced and
        // the previous frame image is dropped.
        Uri uri = Uri.EMPTY;
        try {
            if (!TextUtils.isEmpty(imageUrl)) {
                uri = Uri.parse(imageUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mDraweeHolder != null) {
            AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setOldController(mDraweeHolder.getController()).build();
            mDraweeHolder.setController(draweeController);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        ViewGroup parentView=(ViewGroup)getParent();
        if(parentView!=null){
            // The frame is drawn outside this view's bounds, so the parent must not clip children
            // or padding for it to be visible.
            parentView.setClipChildren(false);
            parentView.setClipToPadding(false);
        }
        if (getMeasuredWidth() > 0 && mDraweeHolder != null && mDraweeHolder.getTopLevelDrawable() != null) {
            final int PHOTOFRAME_SCALE = 140;//外边框图片是中间图片的1.4倍
            int w = getMeasuredWidth();
            int PF_W = (int) (PHOTOFRAME_SCALE / 100.f * w);
            canvas.save();
            // Example: width 100 gives PF_W 140 and an offset of -20, so the frame covers -20 to
            // 120 on both axes, centered on the view; the width is used for both axes.
            int centerX = -(PF_W - w) / 2;
            int centerY = centerX;
            canvas.translate(centerX, centerY);
            Drawable phefotrame = mDraweeHolder.getTopLevelDrawable();
            photoFrameRect.set(0, 0, PF_W, PF_W);
            phefotrame.setBounds(photoFrameRect);
            phefotrame.draw(canvas);
            canvas.restore();
        }

        int width=getMeasuredWidth();
        int height=getMeasuredHeight();
        if(width>0 && height>0){
            // Example: a 100 by 100 view gives a 35 by 35 badge placed from (65, 65) to (100,
            // 100).
            drawableHeight=(int)(height * SCALE);
            drawableWidth=(int)(width*SCALE);
        }
        if (mBottomDrawable != null) {
            int w =getMeasuredWidth();
            int h = getMeasuredHeight();
            int left = w - drawableWidth ;
            int top = h - drawableHeight;
            // Applies the view's own color filter so the badge is tinted the same way as the main
            // image.
            mBottomDrawable.setColorFilter(getColorFilter());
            mBottomDrawable.setBounds(left, top, w , h );
            mBottomDrawable.draw(canvas);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Detach and attach are forwarded in pairs so the holder releases its image while off
        // screen and reloads it when shown again.
        super.onDetachedFromWindow();
        if (mDraweeHolder != null) {
            mDraweeHolder.onDetach();
        }
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        if (mDraweeHolder != null) {
            mDraweeHolder.onDetach();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mDraweeHolder != null) {
            mDraweeHolder.onAttach();
        }
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        if (mDraweeHolder != null) {
            mDraweeHolder.onAttach();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        boolean result = false;
        // Accepts the holder's frame drawable so its invalidations reach this view; anything else
        // goes to the default check.
        if (mDraweeHolder != null && who == mDraweeHolder.getTopLevelDrawable()) {
            result = true;
        } else {
            result = super.verifyDrawable(who);
        }
        return result;
    }
}
