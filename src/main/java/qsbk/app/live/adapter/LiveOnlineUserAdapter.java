package qsbk.app.live.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.model.LiveOnlineUser;

/**
 * Avatars of the viewers at the top of the room; in PK the side's MVP gets a golden ring.
 */
public class LiveOnlineUserAdapter extends RecyclerView.Adapter<LiveOnlineUserAdapter.ViewHolder> {
    private final Context mContext;
    private final List<LiveOnlineUser> mItems;
    private OnItemClickListener mListener;
    private long mMvpUserId;
    private long mMvpUserSource;

    public LiveOnlineUserAdapter(Context context, List<LiveOnlineUser> items) {
        mContext = context;
        mItems = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setMvpUser(long userId, long userSource) {
        mMvpUserId = userId;
        mMvpUserSource = userSource;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int size = WindowUtils.dp2Px(34);
        FrameLayout frame = new FrameLayout(mContext);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.rightMargin = WindowUtils.dp2Px(4);
        frame.setLayoutParams(params);
        SimpleDraweeView avatar = new SimpleDraweeView(mContext);
        avatar.getHierarchy().setRoundingParams(RoundingParams.asCircle());
        frame.addView(avatar, new FrameLayout.LayoutParams(size, size));
        return new ViewHolder(frame, avatar);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        LiveOnlineUser user = mItems.get(position);
        holder.avatar.setImageURI(user.avatar);
        RoundingParams rounding = RoundingParams.asCircle();
        if (mMvpUserId > 0 && user.id == mMvpUserId && user.source == mMvpUserSource) {
            rounding.setBorder(0xFFFFC83D, WindowUtils.dp2Px(2));
        } else {
            rounding.setBorder(Color.TRANSPARENT, 0);
        }
        holder.avatar.getHierarchy().setRoundingParams(rounding);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (mListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    mListener.onItemClick(v, adapterPosition);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView avatar;

        ViewHolder(View itemView, SimpleDraweeView avatar) {
            super(itemView);
            this.avatar = avatar;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
