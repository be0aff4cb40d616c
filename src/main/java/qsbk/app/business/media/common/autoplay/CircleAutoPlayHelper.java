/*
 * A NormalListAutoPlayHelper whose strategy is a CircleStrategy over the PtrLayout's content view.
 * That view is cast to ListView, so any other content view throws ClassCastException here.
 */
package qsbk.app.business.media.common.autoplay;

import android.arch.lifecycle.Lifecycle;
import android.widget.ListView;

import qsbk.app.business.media.common.autoplay.strategy.CircleStrategy;
import qsbk.app.common.widget.PtrLayout;

public class CircleAutoPlayHelper extends NormalListAutoPlayHelper {

    public CircleAutoPlayHelper(Lifecycle lifecycle, PtrLayout ptrLayout) {
        super(lifecycle, ptrLayout);
        ListView listView = (ListView) ptrLayout.getContentView();
        setStategy(new CircleStrategy(this, listView));
    }
}
