package qsbk.app.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A list item built in code: performCreate makes its view once (onCreate calls setCellView),
 * performUpdate binds the item at a position (onUpdate).
 */
public abstract class BaseCell {

    private View mCellView;
    private Context mContext;
    private ViewGroup mParent;
    protected int position;
    private Object mItem;
    /** The placeholder displayImage shows until a picture loads, when a cell sets one. */
    protected android.graphics.drawable.Drawable defaultDrawable;

    public abstract void onCreate();

    public abstract void onUpdate();

    public void performCreate(int position, ViewGroup parent, Object item) {
        this.position = position;
        mParent = parent;
        mItem = item;
        if (parent != null) {
            mContext = parent.getContext();
        }
        onCreate();
    }

    public void performUpdate(int position, ViewGroup parent, Object item) {
        this.position = position;
        if (parent != null) {
            mParent = parent;
        }
        mItem = item;
        onUpdate();
    }

    public void setCellView(View contentView) {
        mCellView = contentView;
        if (contentView != null && mContext == null) {
            mContext = contentView.getContext();
        }
    }

    public void setCellView(int layoutId) {
        setCellView(LayoutInflater.from(getContext()).inflate(layoutId, mParent, false));
    }

    public View getCellView() {
        return mCellView;
    }

    public <T extends View> T findViewById(int id) {
        return mCellView == null ? null : mCellView.<T>findViewById(id);
    }

    public Context getContext() {
        return mContext;
    }

    public ViewGroup getParent() {
        return mParent;
    }

    public int getPosition() {
        return position;
    }

    public Object getItem() {
        return mItem;
    }

    protected void displayImage(android.widget.ImageView view, String url) {
        if (defaultDrawable != null) {
            qsbk.app.image.FrescoImageloader.displayImage(view, url, defaultDrawable);
        } else {
            qsbk.app.image.FrescoImageloader.displayImage(view, url);
        }
    }

    protected void displayAvatar(android.widget.ImageView view, String url) {
        qsbk.app.image.FrescoImageloader.displayAvatar(view, url);
    }

    public void onAttachToWindow() {
    }

    public void onDetachToWindow() {
    }

    /** Called by lists when the cell's view has come onto the screen. */
    public void onShowOnScreen(View view) {
    }

    /** A tap on the list row; cells that open something override it. */
    public void onClick() {
    }
}
