/*
 * Removes the dialog title at construction. Once the dialog is created, its window gets a
 * transparent background and 80% of the screen width.
 */
package qsbk.app.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * A plain centred dialog without a title or window frame; subclasses set the content.
 */
public class BaseGroupDialog extends Dialog {

    public BaseGroupDialog(Context context) {
        super(context);
        // Window features must be requested before content is set, hence the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // For example, a 1080-pixel-wide display gives an 864-pixel dialog; height follows the
            // content.
            window.setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8f),
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
