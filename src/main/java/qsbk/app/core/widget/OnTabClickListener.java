package qsbk.app.core.widget;

/**
 * A page of a tab that wants to hear when its tab is tapped again.
 */
public interface OnTabClickListener {
    void onTabClick();
}
