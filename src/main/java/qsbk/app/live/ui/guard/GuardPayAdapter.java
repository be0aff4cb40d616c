/*
 * Binds guard payment plans into item views and tracks one selected position, which starts at 0.
 * Tapping an item stores its position, rebinds every row so only that row shows as selected, then
 * forwards the click to the listener set through setOnPayItemSelectedListenr; that listener reads
 * the choice back with getSelectedItem.
 */
package qsbk.app.live.ui.guard;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.live.R;

public class GuardPayAdapter extends BaseRecyclerViewAdapter<GuardPayItem> {
    private OnClickListener mListener;
    private int mSelectedItem = 0;

    public GuardPayAdapter(Context context, List<GuardPayItem> list) {
        super(context, list);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.live_guard_pay_item;
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, final int position, GuardPayItem data) {
        holder.setText(R.id.tv_label, data.desc);
        holder.setText(R.id.tv_price, String.valueOf(data.price));
        // Shows base months plus bonus months, e.g. month 12 and rewardMonth 2 give "12+2", while
        // no bonus gives just "12".
        holder.setText(R.id.tv_reward, data.rewardMonth > 0 ? String.format("%s+%s", data.month, data.rewardMonth) : String.valueOf(data.month));
        holder.setText(R.id.tv_desc, mContext.getString(R.string.live_guard_pay_month_average, data.monthAverage));
        // The monthly-average line is shown only for plans that have bonus months.
        holder.setVisible(R.id.tv_desc, data.rewardMonth > 0);

        holder.itemView.setSelected(position == mSelectedItem);
        holder.itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The position is captured at bind time; notifyDataSetChanged rebinds all rows so
                // the previously selected row loses its selected state before the listener runs.
                mSelectedItem = position;
                notifyDataSetChanged();

                if (mListener != null) {
                    mListener.onClick(v);
                }
            }
        });
    }

    public int getSelectedItem() {
        return mSelectedItem;
    }

    public void setOnPayItemSelectedListenr(OnClickListener listenr) {
        mListener = listenr;
    }
}
