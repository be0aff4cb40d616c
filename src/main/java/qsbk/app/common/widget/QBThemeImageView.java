/*
 * Adds no behavior to QBImageView: each of the five constructors forwards its arguments unchanged,
 * so this type differs only by name and can be referenced on its own in layouts, as the banner
 * cell does for its image.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;

public class QBThemeImageView extends QBImageView {
    public QBThemeImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public QBThemeImageView(Context context) {
        super(context);
    }

    public QBThemeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QBThemeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public QBThemeImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
