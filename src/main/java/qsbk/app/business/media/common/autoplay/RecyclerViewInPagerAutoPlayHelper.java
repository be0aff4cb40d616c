/*
 * Adds a selected flag for a RecyclerView shown as a pager page. Changing the flag posts an
 * autoplay check, while subclasses decide in autoPlayEnable whether to read isSelected().
 */
package qsbk.app.business.media.common.autoplay;

import android.arch.lifecycle.Lifecycle;
import android.support.v7.widget.RecyclerView;

public abstract class RecyclerViewInPagerAutoPlayHelper extends RecyclerViewAutoPlayHelper{

    private boolean mIsSelected;

    public RecyclerViewInPagerAutoPlayHelper(Lifecycle lifecycle, RecyclerView recyclerView) {
        super(lifecycle, recyclerView);
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean selected) {
        mIsSelected = selected;
        // The post happens even when the value did not change, so setting the same value again
        // still re-runs the check.
        updateAutoPlayState();
    }
}
