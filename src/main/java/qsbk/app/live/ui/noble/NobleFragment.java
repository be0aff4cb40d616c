/*
 * One pager page: reads its noble level from the arguments and shows the shared privilege list,
 * through NobleAdapter, in a four-column grid whose header row spans the full width.
 */
package qsbk.app.live.ui.noble;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.List;

import qsbk.app.core.model.NoblePrivilege;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.NobleUtil;
import qsbk.app.live.R;

/**
 * 贵族特权配置属性展示页面
 *
 */
public class NobleFragment extends BaseFragment {

    protected RecyclerView mRecyclerView;

    /**
     * The level travels in the arguments bundle, so it survives recreation by the state-saving
     * pager adapter.
     */
    public static Fragment newInstance(long level) {
        Bundle args = new Bundle();
        args.putLong("level", level);
        Fragment fragment = new NobleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private long mNobleLevel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mNobleLevel = bundle.getLong("level", 0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_noble_fragment;
    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.recycler_view);

    }

    @Override
    protected void initData() {
        // Every page gets the same privilege list; only the level passed to the adapter changes
        // which items are lit.
        List<NoblePrivilege> items = NobleUtil.instance().getNoblePrivileges();
        NobleAdapter adapter = new NobleAdapter(getActivity(), items, mNobleLevel);
        GridLayoutManager glm = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 is the adapter's header and takes all 4 columns; each privilege takes
                // one, giving four per row.
                return position == 0 ? 4 : 1;
            }
        });
        mRecyclerView.setLayoutManager(glm);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
    }
}
