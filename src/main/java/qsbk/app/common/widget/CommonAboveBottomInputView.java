/*
 * RelativeLayout that inflates bottom_above_input_common_layout into itself. Every constructor
 * chains to the three-argument one, which does the inflation once.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import qsbk.app.R;

public class CommonAboveBottomInputView extends RelativeLayout {
    public CommonAboveBottomInputView(Context context) {
        this(context, null);
    }

    public CommonAboveBottomInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonAboveBottomInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAll(context);
    }

    private void initAll(Context context) {
        // With this as root, the inflated views become direct children of this RelativeLayout.
        LayoutInflater.from(getContext()).inflate(R.layout.bottom_above_input_common_layout, this);
    }
}
