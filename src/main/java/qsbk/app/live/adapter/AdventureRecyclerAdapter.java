/*
 * Shows a list of adventure entries, optionally preceded by a single header view. Once addHeader
 * supplies a header, getItemCount adds one row, position 0 gets the header view type, and
 * getRealPosition shifts every other adapter position down by one before indexing mItems. Each
 * bound entry shows the author's avatar, name and location, plus the content and a label image. It
 * also reports a user exposure event to the stat service with the source string. A click reports a
 * click event and forwards the list index to the optional listener.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.core.model.Adventure;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ReviewUtils;
import qsbk.app.live.R;

public class AdventureRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Its value 0 also serves as the header's adapter position in getItemViewType and addHeader.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ADVENTURE = 1;
    private List<Adventure> mItems;
    private Context mContext;
    private AdapterView.OnItemClickListener mListener;

    // 判断要不要加一个头部
    private View mHeaderView = null;
    /**
     * Source tag sent with every exposure and click event.
     */
    private String mSource;


    public AdventureRecyclerAdapter(Context context, List<Adventure> items, String source) {
        this.mItems = items;
        this.mContext = context;
        this.mSource = source;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // Reached only when mHeaderView is set, because getItemViewType returns TYPE_HEADER
            // only then; the header view is wrapped as-is in an anonymous holder.
            return new RecyclerView.ViewHolder(mHeaderView){};
        }

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_adventure, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        int type = getItemViewType(i);
        if (type == TYPE_HEADER) {
            // The header carries no data, so nothing is bound to it.
            return;
        }

        ViewHolder holder = (ViewHolder) viewHolder;

        // Example: with a header, adapter position 3 maps to mItems index 2; without one it stays
        // 3.
        final int position = getRealPosition(i);

        final Adventure item = mItems.get(position);
        // Without an author, the avatar, name and location are cleared so a recycled holder shows
        // nothing from before.
        if (item.author != null) {

            holder.mImage.setImageURI(item.author.headurl);
            holder.mUserName.setText(item.author.name);
            holder.mLocation.setText(item.author.getLocation());
        } else {
            holder.mImage.setImageURI((Uri) null);
            holder.mUserName.setText("");
            holder.mLocation.setText("");
        }


        holder.mContent.setText(item.content);

        // The label is hidden while ReviewUtils.isInReview is true, but its image URI is still set
        // either way.
        holder.mLabel.setVisibility(ReviewUtils.isInReview ? View.GONE : View.VISIBLE);
        holder.mLabel.setImageURI(item.label);

        // 用户曝光点
        AppUtils.getInstance().getUserInfoProvider().getStatService().onUserShowEvent(item.author, mSource);

        // The listener is replaced on each bind and captures the list index and item rather than
        // the adapter position. An exposure event is sent on every bind, so an item scrolled back
        // into view is reported again.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // 用户点击点
                AppUtils.getInstance().getUserInfoProvider().getStatService().onUserClickEvent(item.author, mSource);
                if (mListener != null) {
                    // The listener receives the mItems index, not counting the header, with a null
                    // parent and id 0.
                    mListener.onItemClick(null, v, position, 0);
                }
            }
        });

    }

    /**
     * Converts an adapter position to an mItems index. It only makes sense for non-header rows,
     * since position 0 with a header would give -1.
     */
    public int getRealPosition(int i){
        return mHeaderView != null ? i - 1 : i;
    }

    @Override
    public int getItemViewType(int position) {
        // The position is compared against TYPE_HEADER because the header always sits at position
        // 0.
        if (mHeaderView != null && position == TYPE_HEADER) {
            return TYPE_HEADER;
        }

        return TYPE_ADVENTURE;
    }

    @Override
    public int getItemCount() {
        int realCount = mItems.size();
        // Example: 5 adventures plus a header give 6 rows.
        return mHeaderView != null ? realCount+1 : realCount;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Stores the header and reports one row inserted at position 0, which getItemCount and
     * getItemViewType then reflect.
     */
    public void addHeader(View headerView) {
        this.mHeaderView = headerView;
        notifyItemInserted(TYPE_HEADER);
    }

    /**
     * Caches the avatar, location, content, name and label views once per inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView mImage;
        public TextView mLocation;
        public TextView mContent;
        public TextView mUserName;
        public SimpleDraweeView mLabel;

        public ViewHolder(View itemView) {
            super(itemView);
            mImage = itemView.findViewById(R.id.icon);
            mLocation = itemView.findViewById(R.id.location);
            mContent = itemView.findViewById(R.id.des);
            mUserName = itemView.findViewById(R.id.name);
            mLabel = itemView.findViewById(R.id.iv_label);
        }
    }

}
