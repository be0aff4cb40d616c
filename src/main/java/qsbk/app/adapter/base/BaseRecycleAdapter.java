/*
 * Base adapter for a single list of items. Subclasses supply a new item view and fill it in
 * bindData, while this class creates the holders, wires item clicks and keeps the list.
 * onBindViewHolder looks up the item, installs a click handler that reports the bound position to
 * the registered OnRecycleViewClickListener, and then delegates to bindData. setList and addList
 * change the list in place and send no notification, so callers must notify the RecyclerView
 * themselves.
 */
package qsbk.app.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * RecycleView适配器基类 只用于对一组数据的操作
 */
public abstract class BaseRecycleAdapter<T> extends RecyclerView.Adapter {

    private Context       context;
    /**
     * The constructor keeps the caller's list itself, so setList and addList modify that same
     * list. getItemCount reads it without a null check, so the constructor needs a non-null list.
     */
    private List<T>       datas;

    public BaseRecycleAdapter(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is ignored. getItemLayout is called once per new holder, so it must return
        // a fresh view each time.
        return new BaseRecycleHolder(getItemLayout());
    }

    protected abstract View getItemLayout();

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Positions past the end of the list are skipped, for example when the list shrank before
        // RecyclerView asked for a rebind.
        if (position >= datas.size())
            return;
        if (holder instanceof BaseRecycleHolder) {
            final T t = datas.get(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (listener != null) {
                        // The position reported is the one captured when this holder was last
                        // bound.
                        listener.onClick(v, position);
                    }
                }
            });

            bindData((BaseRecycleHolder) holder, position, t);
        }
    }

    protected abstract void bindData(BaseRecycleHolder holder, int position, T t);

    @Override
    public long getItemId(int position) {
        // An item's id is its position, so ids shift whenever items are inserted or removed above
        // it.
        return position;
    }

    public List<T> getData() {
        return datas;
    }

    public T getItem(int position) {
        // Unlike getItemCount, this method tolerates a null list and out-of-range positions,
        // returning null instead of throwing.
        if (datas == null || position < 0 || position >= datas.size())
            return null;
        return datas.get(position);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public void setList(List<T> list) {
        // A null list is ignored and the current items are kept; it does not clear the adapter.
        if (list == null)
            return;
        if (datas == null)
            datas = new ArrayList<T>();
        datas.clear();
        datas.addAll(list);
    }

    public void addList(List<T> list) {
        if (list == null)
            return;
        if (datas == null)
            datas = new ArrayList<T>();
        datas.addAll(list);
    }

    /**
     * Lets subclasses forward clicks from inner views to the same listener used for whole-item
     * clicks.
     */
    public void setClickEvent(View view, int position) {
        if (listener != null) {
            listener.onClick(view, position);
        }
    }

    private OnRecycleViewClickListener listener;

    public interface OnRecycleViewClickListener {
        void onClick(View view, int position);
    }

    public void setOnCLickListener(OnRecycleViewClickListener l) {
        listener = l;
    }

    public static class BaseRecycleHolder extends RecyclerView.ViewHolder {
        private final SparseArray<View> views;

        public BaseRecycleHolder(View inflate) {
            super(inflate);
            this.views = new SparseArray<View>();
        }

        /**
         * The first lookup of an id searches itemView and caches the result in views, so later
         * rebinds skip the tree search. The cast is unchecked, so the caller's target type must
         * match the real view.
         */
        public <M extends View> M findView(int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                view = itemView.findViewById(viewId);
                views.put(viewId, view);
            }
            return (M) view;
        }
    }
}
