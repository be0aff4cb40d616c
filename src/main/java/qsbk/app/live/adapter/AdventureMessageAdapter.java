/*
 * Shows a list of live messages as rows of an optional sender name plus the message text.
 * onCreateViewHolder inflates a row whose holder caches the two text views. onBindViewHolder shows
 * the name with a small game icon only for game-response messages of the true-words or adventure
 * type, and hides it for all others. Row clicks go to an optional AdapterView-style listener with
 * the bound position. The item list is kept by reference, so a caller that changes it must notify
 * the adapter itself.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.live.R;
import qsbk.app.live.model.Live1v1GameRequestMessage;
import qsbk.app.live.model.Live1v1GameResponseMessage;
import qsbk.app.live.model.LiveMessage;

public class AdventureMessageAdapter extends RecyclerView.Adapter<AdventureMessageAdapter.ViewHolder> {

    /**
     * Shared with the caller, not copied; getItemCount reads its size directly.
     */
    private List<LiveMessage> mItems;
    private Context mContext;
    /**
     * Stays null until setOnItemClickListener is called, and clicks are ignored until then.
     */
    private AdapterView.OnItemClickListener mListener;

    public AdventureMessageAdapter(Context context,List<LiveMessage> items) {
        this.mItems = items;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_adventure_message, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int pos) {
        LiveMessage liveMessage = mItems.get(pos);
        // 0 means no icon. It stays 0 for plain messages and for game responses of any other game
        // type, which hides the name below.
        int imgRes = 0;
        if(liveMessage instanceof Live1v1GameResponseMessage) {
            int gameType = ((Live1v1GameResponseMessage)liveMessage).getGameType();
            if(gameType == Live1v1GameRequestMessage.TRUE_WORDS)
                imgRes = R.drawable.live_true_words_btn_small;
            else if(gameType == Live1v1GameRequestMessage.ADVENTURE)
                imgRes = R.drawable.live_adventure_btn_small;
        }

        // imgRes is non-zero only when one of the two drawables was chosen above.
        if(imgRes > 0) {
            holder.name.setVisibility(View.VISIBLE);
            // Each visibility change is also reported to VdsAgent with the same value.
            VdsAgent.onSetViewVisibility(holder.name, View.VISIBLE);
            // Example: user name "Tom" renders as "Tom:" with the chosen icon drawn on its left.
            holder.name.setText(String.format("%s:",liveMessage.getUserName()));
            holder.name.setCompoundDrawablesWithIntrinsicBounds(imgRes,0,0,0);
        }
        else {
            // Resetting this matters because a recycled holder may have shown a name before; GONE
            // also frees the name's layout space.
            holder.name.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.name, View.GONE);
        }

        holder.content.setText(liveMessage.getContent());

        // A fresh listener is set on every bind and captures pos at that moment.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if(mListener != null) {
                    // There is no AdapterView here, so the parent is passed as null and the id as
                    // 0.
                    mListener.onItemClick(null,v,pos,0);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Looks up the two text views once at creation so binding does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public TextView content;

        public ViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content);
            name = itemView.findViewById(R.id.name);
        }
    }

}
