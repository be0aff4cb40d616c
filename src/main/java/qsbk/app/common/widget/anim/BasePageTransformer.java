/*
 * Base for ViewPager page transformers that can put a page back to its neutral state.
 */
package qsbk.app.common.widget.anim;

import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class BasePageTransformer implements ViewPager.PageTransformer{

    /**
     * Clears the view properties that the transform changes, so a page can be drawn flat.
     */
    protected abstract void reset(View view, float position);

}
