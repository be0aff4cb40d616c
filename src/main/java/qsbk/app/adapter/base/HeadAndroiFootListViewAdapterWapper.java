/*
 * Maps the HeadAndFootAdapterWapper interface onto a ListView backed by a BaseAdapter. Headers and
 * footers are added through the ListView's own addHeaderView and addFooterView, every notify
 * method becomes notifyDataSetChanged on the BaseAdapter, and the counts come from the ListView.
 * The superclass receives a CircleCommentRecyclerAdapter over a new empty list with no-op comment
 * callbacks, so the inherited RecyclerView side has an inner adapter but no items.
 */
package qsbk.app.adapter.base;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import qsbk.app.adapter.CircleCommentRecyclerAdapter;
import qsbk.app.model.qycircle.CircleComment;
import qsbk.app.qycircle.detail.adapter.CircleCommentAdapter;

public class HeadAndroiFootListViewAdapterWapper<T> extends HeadAndFootAdapterWapper {
    private BaseAdapter adapter;
    private ListView listView;

    public HeadAndroiFootListViewAdapterWapper(Context context, BaseAdapter adapter, ListView listView) {
        super(new CircleCommentRecyclerAdapter(new ArrayList(), context, new CircleCommentAdapter.OnCommentOperationListener(){
            @Override
            public void onCommentLike(View v, CircleComment comment, int level) {

            }

            @Override
            public void onCommentClick(View v, CircleComment comment, int level) {

            }

            @Override
            public void onCommentLongClick(View v, CircleComment comment, int level) {

            }
        }));
        this.adapter = adapter;
        this.listView = listView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public BaseAdapter getRealAdapter() {
        return adapter;
    }

    @Override
    public void addFootView(View footer) {
        // When no ListView is set, the footer is dropped without being stored anywhere.
        if (listView != null) {
            listView.addFooterView(footer);
        }
    }

    @Override
    public void addHeaderView(View header) {
        // The view is not kept in the inherited header map, so inherited header lookups by view
        // type do not see it.
        if (listView != null) {
            listView.addHeaderView(header);
        }
    }

    @Override
    public void notifyAdapterDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyAdapterDataSetRemove() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyAdapterDataSetAll() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyAdapterDataSetInsert() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getHeadersCount() {
        return listView.getHeaderViewsCount();
    }

    @Override
    public int getFootersCount() {
        return listView.getFooterViewsCount();
    }
}
