/*
 * A RelativeLayout subclass whose constructors each call an empty init and whose onLayout only
 * delegates to RelativeLayout. It therefore lays out its children just as RelativeLayout does.
 */
package qsbk.app.common.widget.card;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ImageCellLayout extends RelativeLayout {
    private static final String TAG = ImageCellLayout.class.getSimpleName();

    public ImageCellLayout(Context context) {
        super(context);
        init(context);
    }

    public ImageCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageCellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions come entirely from RelativeLayout's rules.
        super.onLayout(changed, l,t,r,b);
    }
}
