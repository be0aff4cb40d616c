/*
 * A generic RecyclerView adapter base that subclasses complete by giving a layout per view type
 * and a binding callback. onCreateViewHolder inflates getLayoutId(viewType) into a ViewHolder.
 * onBindViewHolder maps the adapter position through getRealPosition, fetches the list item when
 * that index is in range, and passes type, holder, raw position and item to updateData. The
 * ViewHolder caches child views by id, so repeated binds skip findViewById. The list given to the
 * constructor is held by reference, so getItems returns the same list that getItemCount measures.
 */
package qsbk.app.core.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.utils.AppUtils;

public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BaseRecyclerViewAdapter.ViewHolder> {

    protected Context mContext;
    /**
     * The constructor replaces this initial list, and it may set it to null; getItemCount and
     * onBindViewHolder both handle a null list.
     */
    protected List<T> mDatas = new ArrayList<>();

    public BaseRecyclerViewAdapter(Context mContext, List<T> datas) {
        this.mContext = mContext;
        mDatas = datas;
    }

    /**
     * Returns the layout resource for a view type produced by getViewType; it is called only when
     * a new holder is created.
     */
    protected abstract int getLayoutId(int type);

    /**
     * Maps an adapter position to a list index, for subclasses whose rows are offset from the
     * data. Only the data lookup uses it; updateData still gets the raw position. For example, an
     * override returning position - 1 gives -1 at position 0, so that row is bound with null data.
     */
    protected int getRealPosition(int position) {
        return position;
    }

    /**
     * Runs on every bind; data is null when the list is null or the real position falls outside
     * it, so implementations must handle null.
     */
    protected abstract void updateData(int type, BaseRecyclerViewAdapter.ViewHolder holder, int position, T data);

    /**
     * Everything is type 0 by default; getItemViewType delegates here, so subclasses override this
     * method rather than getItemViewType.
     */
    protected int getViewType(int position) {
        return 0;
    }

    @Override
    public BaseRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the application context, not mContext; passing parent with attachToRoot
        // false keeps the layout params while leaving RecyclerView to add the view itself.
        View itemView = LayoutInflater.from(AppUtils.getInstance().getAppContext()).inflate(getLayoutId(viewType), parent, false);
        return new BaseRecyclerViewAdapter.ViewHolder(itemView, parent);
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list, so a getRealPosition override that shifts
        // indexes does not change how many rows are shown.
        return null != mDatas ? mDatas.size() : 0;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerViewAdapter.ViewHolder holder, int position) {
        int realPosition = getRealPosition(position);
        T data = null != mDatas && realPosition >= 0 && realPosition < mDatas.size() ? mDatas.get(realPosition) : null;
        updateData(getViewType(position),holder,position,data);
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected int mPosition;
        /**
         * Maps view ids to views already found in this item view; it lives as long as the holder,
         * which keeps the same item view across rebinds.
         */
        private SparseArray<View> mViews;
        private View mConvertView;
        public ViewHolder(View itemView, ViewGroup parent) {
            super(itemView);
            this.mConvertView=itemView;
            this.mViews = new SparseArray<View>();
        }

        /**
         * 通过viewId获取控件
         *
         * @param viewId
         * @return
         */
        @SuppressWarnings("unchecked")
        public <X extends View> X getView(int viewId) {
            // A miss searches the item view once and stores the result; a null result is also
            // stored, so that id is searched again on the next call.
            View view = mViews.get(viewId);
            if (view == null) {
                view = mConvertView.findViewById(viewId);
                mViews.put(viewId, view);
            }
            return (X) view;
        }
        /**
         * 设置TextView的text
         * @param viewId
         * @param text
         */
        public void setText(int viewId,String text){
            // The unchecked cast in getView means an id that is not a TextView fails here with
            // ClassCastException.
            TextView tv=getView(viewId);
            tv.setText(text);
        }
        /**
         * 设置TextView的text
         * @param viewId
         * @param resId
         */
        public void setText(int viewId, int resId) {
            TextView tv=getView(viewId);
            tv.setText(AppUtils.getInstance().getAppContext().getResources().getText(resId));
        }
        /**
         * 设置控件的可见性
         * @param viewId
         * @param visible
         */
        public void setVisible(int viewId, boolean visible) {
            View view = getView(viewId);
            // Hiding uses GONE, not INVISIBLE, so a hidden view takes no space in the layout.
            int visibility = visible ? View.VISIBLE : View.GONE;
            view.setVisibility(visibility);
            // VdsAgent is told about the same visibility value after each change.
            VdsAgent.onSetViewVisibility(view, visibility);
        }
    }
    /**
     * Returns the live list, not a copy; after changing it, callers must call the adapter's notify
     * methods before the RecyclerView reflects the change.
     */
    public List<T> getItems(){
        return mDatas;
    }
}
