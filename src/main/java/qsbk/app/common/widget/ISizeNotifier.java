/*
 * Lets an implementer accept a SizeNotifierRelativeLayout delegate through one setter.
 */
package qsbk.app.common.widget;

public interface ISizeNotifier {
    void setSizeNotifierRelativeLayoutDelegate(SizeNotifierRelativeLayout.SizeNotifierRelativeLayoutDelegate delegate);
}
