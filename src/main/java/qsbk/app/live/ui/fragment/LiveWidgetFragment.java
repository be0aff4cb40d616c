/*
 * Shows a three-column grid of live-room decorations, either text ones or picture ones, chosen by
 * the type given to newInstance. initData loads the matching list from ConfigInfoUtil and hands
 * it, with the selection listener, to LiveWidgetAdapter. clearSelected and notifyDataSetChanged
 * let the host reset the selection and redraw the grid.
 */
package qsbk.app.live.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import qsbk.app.core.model.LiveWidgetData;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.widget.SpaceItemDecoration;
import qsbk.app.live.R;
import qsbk.app.live.adapter.LiveWidgetAdapter;

/**
 * 直播间文字、图案装饰Fragment
 */
public class LiveWidgetFragment extends BaseFragment {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_PIC = 2;
    /**
     * mType is read from the "type" argument in onCreate and is 0 when no argument was set.
     */
    private int mType;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private OnWidgetSelectedListener mWidgetSelectedListener;
    private ArrayList<LiveWidgetData> mItems;
    private GridLayoutManager mLayoutManager;
    private int COLUMN_NUM = 3;

    public static LiveWidgetFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        LiveWidgetFragment fragment = new LiveWidgetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if(arguments != null) {
            mType = arguments.getInt("type", 0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_widget_fragment;
    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    protected void initData() {
        // Any type other than TYPE_TEXT, 0 included, loads the "pattern_dec" list.
        String key = (mType == TYPE_TEXT) ? "text_dec" : "pattern_dec";
        mItems = (ArrayList<LiveWidgetData>) ConfigInfoUtil.instance().getLiveWidgetList(key);
        // The listener is passed in only once, here, so setWidgetSelectedListener must be called
        // before initData for the adapter to receive it.
        mAdapter = new LiveWidgetAdapter(getActivity(), mItems, mWidgetSelectedListener, mType);
        mLayoutManager = new GridLayoutManager(getActivity(), COLUMN_NUM);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(WindowUtils.dp2Px(18)));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
    }

    public void setWidgetSelectedListener(OnWidgetSelectedListener widgetSelectedListener) {
        mWidgetSelectedListener = widgetSelectedListener;
    }

    /**
     * This only resets the selected flags, so call notifyDataSetChanged to redraw. Both methods
     * use state built in initData, and calling them earlier finds mItems or mAdapter null.
     */
    public void clearSelected() {
        for(LiveWidgetData d: mItems) {
            d.selected = false;
        }
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    public interface OnWidgetSelectedListener {
        void onWidgetSelected(LiveWidgetData data, int position);
    }
}
