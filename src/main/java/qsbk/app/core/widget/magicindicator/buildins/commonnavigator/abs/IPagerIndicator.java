package qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

/**
 * The mark under the selected title.
 */
public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /**
     * @param titleBounds the bounds of the titles, and of their text as the second half
     */
    void onPositionDataProvide(List<Rect> titleBounds, List<Rect> contentBounds);
}
