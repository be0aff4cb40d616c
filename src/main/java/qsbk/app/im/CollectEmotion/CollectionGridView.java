/*
 * Shows recent collected pictures in a four-column grid. setData copies the given list into the
 * grid's own list, which the inner adapter reads for each cell. A tap looks up the same list by
 * position and hands that item to the listener set with setOnCollectionItemClickListener.
 */
package qsbk.app.im.CollectEmotion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.im.LatestUsedCollectionData;
import qsbk.app.image.FrescoImageloader;

/**
 * One page of collected pictures; a tap reports the picture.
 */
public class CollectionGridView extends GridView {

    public interface OnCollectionItemClickListener {
        void onCollectionItemClick(LatestUsedCollectionData data);
    }

    /**
     * The grid's own copy: if a caller changes its list later, nothing changes here until the next
     * setData.
     */
    private final List<LatestUsedCollectionData> mDatas = new ArrayList<>();
    private OnCollectionItemClickListener mListener;
    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled ImageView is reused; any other view is replaced by a new one.
            ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
            // 64 dp in pixels, so at density 2.0 each cell is 128 × 128.
            int size = (int) (64 * getResources().getDisplayMetrics().density);
            view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LatestUsedCollectionData data = mDatas.get(position);
            // An item without an image passes a null url to the loader.
            FrescoImageloader.displayImage(view, data.image == null ? null : data.image.url);
            return view;
        }
    };

    public CollectionGridView(Context context) {
        this(context, null);
    }

    public CollectionGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(4);
        setAdapter(mAdapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener, taps do nothing.
                if (mListener != null) {
                    mListener.onCollectionItemClick(mDatas.get(position));
                }
            }
        });
    }

    public void setData(List<LatestUsedCollectionData> datas) {
        mDatas.clear();
        // Passing null clears the grid.
        if (datas != null) {
            mDatas.addAll(datas);
        }
        mAdapter.notifyDataSetChanged();
    }

    public void setOnCollectionItemClickListener(OnCollectionItemClickListener listener) {
        mListener = listener;
    }
}
