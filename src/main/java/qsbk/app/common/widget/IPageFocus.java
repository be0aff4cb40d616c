/*
 * Declares one callback that passes an implementer a selected flag.
 */
package qsbk.app.common.widget;

public interface IPageFocus {
    void setSelected(boolean selected);
}
