/*
 * Shows a list of emotions as a grid of 36dp image cells, each drawn from its bundled resource
 * when it has one and otherwise from its URL. The list lives in mDatas and is replaced as a whole
 * through setData, which copies the given list and refreshes the inner adapter. Taps are passed
 * on, with their position and emotion, to the listener if one is set.
 */
package qsbk.app.im.emotion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.im.ChatMsgEmotionData;
import qsbk.app.image.FrescoImageloader;

/**
 * A grid of emotions; a tap reports the emotion.
 */
public class EmotionGridView extends GridView {

    public interface OnEmotionItemClickListener {
        void onEmotionItemClick(int index, ChatMsgEmotionData data);
    }

    /**
     * The grid's own copy of the shown emotions; the adapter and the click handler both index into
     * it, so it changes only through setData.
     */
    private final List<ChatMsgEmotionData> mDatas = new ArrayList<>();
    private OnEmotionItemClickListener mListener;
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
            // Reuses a recycled ImageView when the grid offers one, and otherwise builds a new
            // one.
            ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
            // Converts 36dp to pixels: on a screen with density 2.0 that is 72, giving 72 by 72
            // pixel cells.
            int size = (int) (36 * getResources().getDisplayMetrics().density);
            view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ChatMsgEmotionData data = mDatas.get(position);
            // A bundled image is preferred; the URL is loaded only when hasLocal is false.
            if (data.hasLocal()) {
                view.setImageResource(data.localResource);
            } else {
                FrescoImageloader.displayImage(view, data.url);
            }
            return view;
        }
    };

    public EmotionGridView(Context context) {
        this(context, null);
    }

    public EmotionGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Seven columns by default; EmotionViewPager sets its own column count on each page it
        // builds.
        setNumColumns(7);
        setAdapter(mAdapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, taps are ignored.
                if (mListener != null) {
                    mListener.onEmotionItemClick(position, mDatas.get(position));
                }
            }
        });
    }

    public void setOnEmotionItemClickListener(OnEmotionItemClickListener listener) {
        mListener = listener;
    }

    public void setData(List<ChatMsgEmotionData> datas) {
        mDatas.clear();
        // A null list just empties the grid.
        if (datas != null) {
            mDatas.addAll(datas);
        }
        mAdapter.notifyDataSetChanged();
    }
}
