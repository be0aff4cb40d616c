/*
 * Vertical LinearLayout whose content comes entirely from inflating bottom_input_common_layout
 * into itself; all constructors funnel into the three-argument one, so it is built the same way
 * from code or XML.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import qsbk.app.R;

/**
 * 文本输入层
 */

public class CommonBottomInputView extends LinearLayout {

    public CommonBottomInputView(Context context) {
        this(context, null);
    }

    public CommonBottomInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonBottomInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAll(context);
    }

    private void initAll(Context context) {
        LayoutInflater.from(getContext()).inflate(R.layout.bottom_input_common_layout, this);
        setOrientation(LinearLayout.VERTICAL);
    }
}
