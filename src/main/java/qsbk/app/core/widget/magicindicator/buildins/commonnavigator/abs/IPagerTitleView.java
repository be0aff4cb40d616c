package qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs;

/**
 * A title of the navigator, told how far its page is selected.
 */
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /**
     * @param enterPercent 0 to 1, how far the page scrolled in
     */
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);
}
