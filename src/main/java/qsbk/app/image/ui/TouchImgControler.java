/*
 * Keeps a first-in, first-out pool of FrescoTouchImageView instances for reuse: cache detaches a
 * view from its parent and appends it, and getTouchView hands back the oldest one.
 */
package qsbk.app.image.ui;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.common.widget.imageview.FrescoTouchImageView;

public class TouchImgControler {

    private List<FrescoTouchImageView> list = new ArrayList<>();

    /**
     * 缓存起来
     */
    public void cache(FrescoTouchImageView touchImageViews) {

        if (touchImageViews.getParent() != null) {
            ViewGroup v = (ViewGroup) touchImageViews.getParent();
            v.removeView(touchImageViews);
        }

        list.add(touchImageViews);
    }

    public FrescoTouchImageView getTouchView() {
        // Returns null on an empty pool instead of creating a view.
        return list.size()>0 ? list.remove(0) : null;
    }
}
