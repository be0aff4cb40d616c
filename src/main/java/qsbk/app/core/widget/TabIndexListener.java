/*
 * Declares one method through which an implementer reports its tab index as a string.
 */
package qsbk.app.core.widget;

public interface TabIndexListener {
    String getTabIndex();
}
