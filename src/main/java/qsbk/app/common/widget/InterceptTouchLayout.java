/*
 * LinearLayout that, while its flag is set, claims every touch event from its children by
 * intercepting it; otherwise the normal intercept logic applies.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 拦截子view touch级联事件面板，方便用于五禁言或者拦截点击事件等
 */
public class InterceptTouchLayout extends LinearLayout {
    public InterceptTouchLayout(Context context) {
        super(context);
    }

    public InterceptTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptTouchLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    boolean isIntercept;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true hands the rest of the gesture to this layout's own onTouchEvent.
        if(isIntercept) {
            return isIntercept;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * The Boolean is unboxed into the flag, so a null argument throws.
     */
    public void setIntercept(Boolean intercept){
        this.isIntercept=intercept;
    }
}
