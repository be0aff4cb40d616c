/*
 * Builds all its content in the constructor: an 80dp square with a translucent black rounded
 * background, a spinner half that size centered inside, on a transparent window.
 */
package qsbk.app.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A small dark rounded box with a spinner, over the screen while something loads.
 */
public class BlackProgressDialog extends Dialog {

    public BlackProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Every size derives from this. At a density of 2 it gives a 160 px box, a 20 px corner
        // radius and an 80 px spinner.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, context.getResources().getDisplayMetrics());
        FrameLayout box = new FrameLayout(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(size / 8f);
        box.setBackground(background);
        ProgressBar progressBar = new ProgressBar(context);
        box.addView(progressBar, new FrameLayout.LayoutParams(size / 2, size / 2, android.view.Gravity.CENTER));
        setContentView(box, new FrameLayout.LayoutParams(size, size));
        // Clears the default window background so only the rounded box shows.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }
}
