/*
 * A ListView that guards layout against an adapter count that has drifted from the one the list
 * last saw, and ignores hardware key events.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class QListView extends ListView {
    public QListView(Context context) {
        super(context);
    }

    public QListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public QListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 捕获可能有线程错误的情况 {@link #layoutChildren()}
     */
    @Override
    protected void layoutChildren() {
        int oldCount = getCount();
        final ListAdapter adapter = getAdapter();
        // When the adapter's count differs from the list's, notifying forces a fresh data pass and
        // this layout is skipped, rather than laying out against stale counts.
        if (null != adapter && adapter instanceof BaseAdapter) {
            if (oldCount != adapter.getCount()) {
                ((BaseAdapter) adapter).notifyDataSetChanged();
                return;
            }
        }
        try {
            // Any error from the base layout is printed and swallowed instead of propagating to
            // the caller.
            super.layoutChildren();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 忽略按键事件，不交给基类 ListView 处理
     *
     * @see ListView
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Like onKeyDown, reports the event as unhandled without ever reaching ListView.
     */
    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }
}
