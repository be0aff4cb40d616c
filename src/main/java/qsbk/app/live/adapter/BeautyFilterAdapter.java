/*
 * Shows a row of beauty filters, highlights one of them, and starts from the last saved choice.
 * The constructor reads the filter name saved under "beauty_filter" (default "ziran") and looks it
 * up with indexOf on a probe LiveBeautyFilter, so the match relies on LiveBeautyFilter.equals.
 * Tapping a filter image makes it the selected one, rebinds all rows and hands the filter to the
 * FilterListener.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveBeautyFilter;

public class BeautyFilterAdapter extends BaseRecyclerViewAdapter<LiveBeautyFilter> {

    private FilterListener filterListener;
    /**
     * Index of the highlighted filter. It is public, and stays 0 when the saved name is not found
     * in the list.
     */
    public int lastSelectPos;

    public BeautyFilterAdapter(Context context, List<LiveBeautyFilter> imgList) {
        super(context,imgList);
        //保存上次调节美颜滤镜index;
        String filterName = PreferenceUtils.instance().getString("beauty_filter", "ziran");
        int index = imgList.indexOf(new LiveBeautyFilter("",filterName));
        // indexOf returns -1 when nothing matches, which leaves the first filter selected.
        if(index != -1) lastSelectPos = index;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_beautyfilter;
    }

    @Override
    protected void updateData(int viewType, ViewHolder viewHolder, final int position, final LiveBeautyFilter data) {
        SimpleDraweeView iv_beauty = viewHolder.getView(R.id.iv_beauty);
        final TextView tv_beauty = viewHolder.getView(R.id.tv_beauty);
        iv_beauty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                lastSelectPos = position;
                // Rebinding every row clears the old highlight. filterListener is called without a
                // null check, so setOnFilterListener must come before any tap.
                notifyDataSetChanged();
                filterListener.setFilter(data);
            }
        });

        // The image and its label take their selected state from the same comparison, so they
        // always highlight together.
        iv_beauty.setSelected(lastSelectPos == position);
        iv_beauty.setActualImageResource(data.getResourceId());

        tv_beauty.setText(data.getFilterName());
        tv_beauty.setSelected(lastSelectPos == position);
    }

    public void setOnFilterListener(FilterListener listener) {
        this.filterListener = listener;
    }

    /**
     * Receives the filter the user tapped.
     */
    public interface FilterListener {
        public void setFilter(LiveBeautyFilter data);
    }
}
