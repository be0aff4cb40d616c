/*
 * Builds its two children in code rather than from a layout. The title takes all spare width
 * through weight 1, which pushes the arrow to the right edge. The title text comes from
 * android:text in XML, or from setTitle later.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A settings row that opens another screen: its title (android:text) and a "›" mark.
 */
public class SettingItem extends LinearLayout {

    private final TextView mTitleView;

    public SettingItem(Context context) {
        this(context, null);
    }

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp of side padding; the minimum height is three times that, 48 dp.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        setPadding(padding, 0, padding, 0);
        setMinimumHeight(padding * 3);
        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(mTitleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView arrow = new TextView(context);
        arrow.setText("›");
        arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        addView(arrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (attrs != null) {
            // Reads only android:text. Index 0 refers to the single entry of the array passed in,
            // and the TypedArray must be recycled after use.
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            mTitleView.setText(a.getText(0));
            a.recycle();
        }
        setClickable(true);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }
}
