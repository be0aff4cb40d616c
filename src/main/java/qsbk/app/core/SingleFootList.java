/*
 * Adapter data made of a content list with one foot item after it. Subclasses supply getType, and
 * every position outside the content, including a negative one, yields the foot.
 */
package qsbk.app.core;

import java.util.List;

/**
 * A content list followed by one foot item.
 */
public abstract class SingleFootList implements IAdapter {
    private final qsbk.app.model.me.Foot mFoot;
    private final List<Object> mContent;

    public SingleFootList(qsbk.app.model.me.Foot foot, List<Object> content) {
        mFoot = foot;
        mContent = content;
    }

    public List<Object> contentList() {
        return mContent;
    }

    public qsbk.app.model.me.Foot foot() {
        return mFoot;
    }

    public boolean isInContent(int position) {
        return position >= 0 && position < mContent.size();
    }

    @Override
    public int getCount() {
        // Always one more than the content. For example, 3 items give a count of 4 with the foot
        // at position 3, and an empty list still shows the foot.
        return mContent.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return isInContent(position) ? mContent.get(position) : mFoot;
    }
}
