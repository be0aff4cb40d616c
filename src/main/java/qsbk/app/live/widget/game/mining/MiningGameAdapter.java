/*
 * Recycler adapter that shows each mine item as an image loaded from its gi URL. The placeholder
 * is a gold or silver picture, chosen by the mine type set with setMineType. Taps are passed to an
 * AdapterView.OnItemClickListener with the row position and the item's i as the id, and only for
 * items whose g is zero or below.
 */
package qsbk.app.live.widget.game.mining;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.live.R;

public class MiningGameAdapter extends BaseRecyclerViewAdapter<MiningConfig.MineItem> {

    private boolean mGoldMine;
    private AdapterView.OnItemClickListener mListener;

    public MiningGameAdapter(Context context, List<MiningConfig.MineItem> list) {
        super(context, list);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.live_game_mining_item;
    }

    @Override
    protected void updateData(int viewType, ViewHolder vh, final int position, final MiningConfig.MineItem data) {
        SimpleDraweeView image = vh.getView(R.id.image);
        // The placeholder is chosen at bind time, so a type change shows only on rows bound later.
        image.getHierarchy().setPlaceholderImage(mGoldMine ? R.drawable.live_game_mining_mine_gold : R.drawable.live_game_mining_mine_silver);
        image.setImageURI(data.gi);

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (mListener != null) {
                    // 挖完的矿不能再挖
                    if (data.g <= 0) {
                        // No AdapterView exists here, so the parent is null, and the id argument
                        // carries the item's i.
                        mListener.onItemClick(null, v, position, data.i);
                    }
                }
            }
        });
    }

    /**
     * Call this before the list binds or rebinds; rows already on screen keep their old
     * placeholder.
     */
    public void setMineType(boolean goldMine) {
        this.mGoldMine = goldMine;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }
}
