/*
 * Callback used to request navigation to the item at a given integer position.
 */
package qsbk.app.common.widget;

public interface OnNavigationListener {

    void navigateTo(int position);
}
