/*
 * Choices for hiding the status bar, the navigation bar, or both, or for showing the bars.
 */
package qsbk.app.immersion;

public enum BarHide {



    FLAG_HIDE_STATUS_BAR,

    FLAG_HIDE_NAVIGATION_BAR,

    FLAG_HIDE_BAR,

    FLAG_SHOW_BAR;
}
