/*
 * A thin Fresco SimpleDraweeView subclass that adds no behavior: every constructor forwards its
 * arguments unchanged, so it can be named in layouts or built from code with a ready hierarchy
 * exactly like the base view.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class QBDraweeView extends SimpleDraweeView {
    public QBDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public QBDraweeView(Context context) {
        super(context);
    }

    public QBDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QBDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public QBDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
