/*
 * Binds market records to cells that show an image, a name and a price, plus a button whose label
 * and behaviour follow o. Values 1 and 3 open MarketPayDialog for a logged-in user and start login
 * otherwise. Value 2 and any other value only make the button unclickable. A tap on the cover
 * passes the record to MarketItemClickListener, which MarketFragment uses to play a preview.
 */
package qsbk.app.live.ui.bag;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveMarketDataRecord;

public class MarketAdapter extends BaseRecyclerViewAdapter {

    /**
     * While null, taps on the cover do nothing.
     */
    private MarketItemClickListener listener;

    public MarketAdapter(Context context, List<LiveMarketDataRecord> datas) {
        super(context, datas);
    }

    public void setMarketItemClickListener(MarketItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_market;
    }

    @Override
    protected void updateData(int position, ViewHolder vh, int viewType, final Object data) {

        // The item is used without a null check, so every bound position needs a record.
        final LiveMarketDataRecord item = (LiveMarketDataRecord) data;

        AppUtils.getInstance().getImageProvider().loadWebpImage((SimpleDraweeView) vh.getView(R.id.iv_cover), item.c);

        vh.setText(R.id.tv_name, item.n);
        // m is shown through String.valueOf.
        vh.setText(R.id.tv_price, String.valueOf(item.m));

        // o values 1 and 3 share the same click flow; only the label and the background differ.
        if (item.o == 1) {
            vh.setText(R.id.tv_buy, mContext.getString(R.string.buy));
            vh.getView(R.id.tv_buy).setBackgroundResource(R.drawable.bg_bag_equip);
            vh.getView(R.id.tv_buy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // A user who is not logged in is sent to login with request code 1000;
                    // mContext must be a FragmentActivity for the cast.
                    if (AppUtils.getInstance().getUserInfoProvider().isLogin()) {
                        // The dialog gets the i of the record captured for this bind.
                        MarketPayDialog dialog = new MarketPayDialog(mContext, ((LiveMarketDataRecord) data).i);
                        dialog.show();
                        VdsAgent.showDialog(dialog);
                    } else {
                        AppUtils.getInstance().getUserInfoProvider().toLogin((FragmentActivity) mContext, 1000);
                    }
                }
            });
        } else if (item.o == 3) {
            vh.setText(R.id.tv_buy, mContext.getString(R.string.renew));
            vh.getView(R.id.tv_buy).setBackgroundResource(R.drawable.bg_bag_renew);
            vh.getView(R.id.tv_buy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (AppUtils.getInstance().getUserInfoProvider().isLogin()) {
                        MarketPayDialog dialog = new MarketPayDialog(mContext, ((LiveMarketDataRecord) data).i);
                        dialog.show();
                        VdsAgent.showDialog(dialog);
                    } else {
                        AppUtils.getInstance().getUserInfoProvider().toLogin((FragmentActivity) mContext, 1000);
                    }
                }
            });
        } else if (item.o == 2) {
            vh.setText(R.id.tv_buy, mContext.getString(R.string.limit_open));
            vh.getView(R.id.tv_buy).setBackgroundResource(R.drawable.bg_bag_limit_open);
            // For o 2, and for other values below, the button gets no listener of its own here and
            // is only made unclickable.
            vh.getView(R.id.tv_buy).setClickable(false);
        } else {
            vh.setText(R.id.tv_buy, mContext.getString(R.string.not_open));
            vh.getView(R.id.tv_buy).setBackgroundResource(R.drawable.bg_bag_not_open);
            vh.getView(R.id.tv_buy).setClickable(false);
        }

        // The cover tap does not depend on o; the listener decides what to do with it.
        vh.getView(R.id.iv_cover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }


    public interface MarketItemClickListener {
        void onItemClick(LiveMarketDataRecord item);
    }
}
