package qsbk.app.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import qsbk.app.live.R;
import qsbk.app.live.model.MenuOption;

/**
 * The room's "more" menu and game menu: an icon and a name per option, with a red dot when set.
 */
public class MenuOptionAdapter extends RecyclerView.Adapter<MenuOptionAdapter.ViewHolder> {
    private final Context mContext;
    private final List<MenuOption> mItems;
    private final MenuOptionClickListener mListener;
    private int mLayoutId = R.layout.live_menu_option;

    public MenuOptionAdapter(Context context, List<MenuOption> items, MenuOptionClickListener listener) {
        mContext = context;
        mItems = items;
        mListener = listener;
    }

    public void setLayoutId(int layoutId) {
        mLayoutId = layoutId;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final MenuOption option = mItems.get(position);
        holder.icon.setImageURI(option.icon);
        holder.name.setText(option.n);
        holder.dot.setVisibility(option.showDot() ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onMenuOptionClick(option);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView icon;
        final TextView name;
        final View dot;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            dot = itemView.findViewById(R.id.dot);
        }
    }

    public interface MenuOptionClickListener {
        void onMenuOptionClick(MenuOption option);
    }
}
