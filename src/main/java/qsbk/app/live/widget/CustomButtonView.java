/*
 * A Fresco image view that shows a CustomButton's image stretched to its bounds, optionally with a
 * small red dot drawn over its top-right corner. show stores the button, makes the view visible
 * and configures the drawee hierarchy before loading the image URI. getBundle returns the last
 * stored button.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.model.CustomButton;
import qsbk.app.core.utils.WindowUtils;

public class CustomButtonView extends SimpleDraweeView {

    private CustomButton mCustomButton;
    private Paint mPaint;
    private boolean mShowRedDot = false;

    public CustomButtonView(Context context) {
        this(context, null);
    }

    public CustomButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        // Parsed once here so that onDraw does not parse the colour on every frame.
        mPaint.setColor(Color.parseColor("#FF3F41"));
    }

    public void show(CustomButton customButton, int placeHolder) {
        mCustomButton = customButton;
        setVisibility(VISIBLE);
        GenericDraweeHierarchy hierarchy = getHierarchy();
        // An existing hierarchy is reused with only its scale type switched; otherwise a new one
        // is built with FIT_XY.
        if (hierarchy == null) {
            hierarchy = new GenericDraweeHierarchyBuilder(getContext().getResources()).setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY).build();
        } else {
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        }
        // A value of 0 or less leaves the current placeholder in place.
        if (placeHolder > 0) {
            hierarchy.setPlaceholderImage(placeHolder);
        }
        hierarchy.setFadeDuration(0);
        setHierarchy(hierarchy);
        setImageURI(customButton.image);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowRedDot) {
            // Centre 4dp from the top and right edges with radius 4dp, so the dot just touches
            // both edges. It is drawn after super so it sits above the image.
            canvas.drawCircle(getWidth() - WindowUtils.dp2Px(4), WindowUtils.dp2Px(4), WindowUtils.dp2Px(4), mPaint);
        }
    }

    public void showRedDot(boolean show) {
        mShowRedDot = show;
        invalidate();
    }

    public CustomButton getBundle() {
        return mCustomButton;
    }
}
