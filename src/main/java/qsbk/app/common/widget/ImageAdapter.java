/*
 * Binds a list of GIF items as square thumbnails in a RecyclerView that appears to loop forever,
 * by reporting a huge item count and wrapping each position onto the data.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

import qsbk.app.R;
import qsbk.app.adapter.base.BaseRecycleAdapter;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.model.common.input.HotGifBean;

public class ImageAdapter extends BaseRecycleAdapter<HotGifBean> {

    public ImageAdapter(Context context, List<HotGifBean> data) {
        super(context, data);
    }

    @Override
    public int getItemCount() {
        // Reporting Integer.MAX_VALUE items whenever any data exists lets scrolling continue past
        // the end; with no data, the count is zero.
        return getData().size() == 0 ? 0 : Integer.MAX_VALUE;
    }

    @Override
    protected View getItemLayout() {
        return LayoutInflater.from(getContext()).inflate(R.layout.image_gif_item_layout, null);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int count = getData().size();
        // Positions wrap with modulo: with 3 items, position 7 binds item 1.
        super.onBindViewHolder(holder, count != 0 ? position % count : position);
    }

    @Override
    protected void bindData(BaseRecycleHolder holder, int position, HotGifBean input) {
        ImageView image = (ImageView) holder.findView(R.id.img_id);
        int imageWidthHeight = getContext().getResources().getDimensionPixelSize(R.dimen.qb_px_75);
        // The cast assumes the image sits in a FrameLayout. Missing params are created, then width
        // and height are both set to the qb_px_75 size.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) image.getLayoutParams();
        if (lp == null)
            lp = new FrameLayout.LayoutParams(imageWidthHeight, imageWidthHeight);
        lp.height = imageWidthHeight;
        lp.width = imageWidthHeight;
        image.setLayoutParams(lp);
        FrescoImageloader.displayImage(image, input.c, getContext().getResources().getDrawable(R.drawable.recommend_gif_holder), false, 200, 200);
    }
}
