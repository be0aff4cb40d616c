package qsbk.app.common.widget;

/** A view that frees what it holds when it goes off screen for good. */
public interface Recyclable {
    void recycle();
}
