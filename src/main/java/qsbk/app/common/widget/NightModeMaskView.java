/*
 * A plain view with a translucent black fill. Each time it attaches to a window, it shows itself
 * under the night theme and hides otherwise.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.utils.UIHelper;

public class NightModeMaskView extends View {
    public NightModeMaskView(Context context) {
        super(context);
        init();

    }

    public NightModeMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public NightModeMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    public NightModeMaskView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();

    }

    /**
     * Every constructor calls this, so the fill is set however the view is created or inflated.
     */
    private void init() {
        setBackgroundColor(Color.parseColor("#8f000000"));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // INVISIBLE keeps the view's layout space, so switching does not shift its siblings. Each
        // change is also reported to VdsAgent.
        if (UIHelper.isNightTheme()) {
            setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(this, View.VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(this, View.INVISIBLE);
        }
    }
}
