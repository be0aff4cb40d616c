/*
 * Base list adapter holding the data list, its activity, an inflater and a list view reference for
 * subclasses; a null list reads as empty.
 */
package qsbk.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A list adapter over an ArrayList owned by its screen.
 */
public abstract class DefaultAdapter<T> extends BaseAdapter {
    protected ArrayList<T> _dataSource;
    protected Activity _mContext;
    protected LayoutInflater _mInflater;
    protected ListView _mListView;

    public DefaultAdapter(ArrayList<T> dataSource, Activity context) {
        _dataSource = dataSource;
        _mContext = context;
        _mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return _dataSource == null ? 0 : _dataSource.size();
    }

    @Override
    public T getItem(int position) {
        // Null data or an out-of-range position gives null instead of an exception.
        return _dataSource == null || position < 0 || position >= _dataSource.size() ? null : _dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so they change when rows move.
        return position;
    }

    public void setDataSource(ArrayList<T> dataSource) {
        _dataSource = dataSource;
        // The new list is shown at once; the old one is no longer read.
        notifyDataSetChanged();
    }

    public void onDestroy() {
        _mListView = null;
    }
}
