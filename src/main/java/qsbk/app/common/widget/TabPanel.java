/*
 * Adds each tab to this LinearLayout with the layout params its subclass returns. These are asked
 * for anew for every tab, so a subclass decides each tab's width or weight.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A row of tabs; a subclass decides each tab's size.
 */
public abstract class TabPanel extends LinearLayout {

    public TabPanel(Context context) {
        super(context);
    }

    public TabPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract ViewGroup.LayoutParams getTabLayoutParams();

    public void addTab(View tab) {
        addView(tab, getTabLayoutParams());
    }
}
