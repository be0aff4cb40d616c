/*
 * A BaseAdapter that shows share targets as rows with an icon and an optional title, and reports
 * taps by position to a listener. getView reuses convertView or inflates item_share, then binds
 * the title, icon and selected state of the ShareItem at that position. The showText flag applies
 * to every row.
 */
package qsbk.app.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.core.R;
import qsbk.app.core.model.ShareItem;

public class ShareAdapter extends BaseAdapter {

    private List<ShareItem> mShareItems;
    private final OnShareItemClickListener mListener;
    private Context mContext;
    private boolean showText;

    public interface OnShareItemClickListener {
        public void onShareItemClicked(int index);
    }

    public ShareAdapter(Context context, List<ShareItem> shareItems, boolean showText, OnShareItemClickListener listener) {
        mContext = context;
        mShareItems = shareItems;
        this.showText = showText;
        mListener = listener;
    }

    /**
     * The list is read directly with no null check, so the caller must pass a non-null list.
     */
    public int getCount() {
        return mShareItems.size();
    }

    public Object getItem(int i) {
        return mShareItems.get(i);
    }

    /**
     * The item id is just the position, so ids are not stable when the list changes.
     */
    public long getItemId(int i) {
        return i;
    }

    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            // Inflating with a null root means the layout_* attributes on the root of item_share
            // are ignored.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_share, null);
        }

        ShareItem item = mShareItems.get(position);

        TextView titleView = convertView.findViewById(R.id.title);
        titleView.setText(item.title);
        // Hidden titles use GONE, so the icon keeps the whole row; VdsAgent is told about the same
        // value.
        int visibility = showText ? View.VISIBLE : View.GONE;
        titleView.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(titleView, visibility);

        ImageView iconView = convertView.findViewById(R.id.icon);
        iconView.setImageResource(item.iconResId);
        iconView.setSelected(item.selected);

        // A new listener is set on every getView call and captures this call's position, so a
        // recycled row reports the position it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // With a null listener, taps do nothing.
                if (mListener != null) {
                    mListener.onShareItemClicked(position);
                }
            }
        });

        return convertView;
    }
}
