package qsbk.app.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.PkAnchor;

/**
 * Anchors that can be invited to a PK; tapping "invite" hands the anchor to the listener.
 */
public class PkListAdapter extends RecyclerView.Adapter<PkListAdapter.ViewHolder> {
    private final Context mContext;
    private final List<PkAnchor> mItems;
    private OnClickListener mListener;

    public PkListAdapter(Context context, List<PkAnchor> items) {
        mContext = context;
        mItems = items;
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_pk_anchor, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final PkAnchor anchor = mItems.get(position);
        AppUtils.getInstance().getImageProvider().loadAvatar(holder.avatar, anchor.Avatar);
        holder.name.setText(anchor.Name);
        holder.info.setText(mContext.getString(R.string.live_pk_anchor_info, anchor.visitor));
        holder.invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(anchor);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView avatar;
        final TextView name;
        final TextView info;
        final TextView invite;

        ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            name = itemView.findViewById(R.id.name);
            info = itemView.findViewById(R.id.info);
            invite = itemView.findViewById(R.id.invite);
        }
    }

    public interface OnClickListener {
        void onClick(PkAnchor anchor);
    }
}
