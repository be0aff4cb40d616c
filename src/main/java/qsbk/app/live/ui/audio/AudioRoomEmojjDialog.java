/*
 * Shows the express items in a paged grid inside a dialog, with a dot indicator that follows page
 * count and current page through the layout manager's page listener. Items come from
 * ConfigInfoUtil's express list. When that list is empty, the dialog registers an update callback,
 * forces a config refresh and shows a spinner; it then reruns initData on success or shows a retry
 * message on failure. Tapping an item forwards its id to the hosting AudioRoomActivity and closes
 * the dialog. The update callback sits on the shared ConfigInfoUtil instance, so dismiss clears
 * it.
 */
package qsbk.app.live.ui.audio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.GiftResSync;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.core.widget.DotView;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.live.R;
import qsbk.app.live.widget.gridpager.GridPagerLayoutManager;
import qsbk.app.live.widget.gridpager.GridPagerSnapHelper;

/**
 * Description: qsbk.app.live.ui.audio.AudioRoomEmojjDialog <br>
 * <p>
 */

public class AudioRoomEmojjDialog extends BaseDialog implements EmptyPlaceholderView.OnEmptyClickListener {

    private RecyclerView mRecyclerView;
    private EmptyPlaceholderView mEmptyView;
    private AudioRoomEmojjAdapter mAdapter;
    /**
     * Shared with the adapter by reference; items appear by adding them here and notifying the
     * adapter.
     */
    private List<GiftData> mItems = new ArrayList<>();
    private DotView mDotView;
    private GridPagerSnapHelper mGridPagerSnapHelper;
    private GridPagerLayoutManager mLayoutManager;

    public AudioRoomEmojjDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_audio_room_emojj;
    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.recycler_view);
        mDotView = findViewById(R.id.dot_gifts);
        mEmptyView = findViewById(R.id.empty_view);
        mLayoutManager = new GridPagerLayoutManager(2, 4, 1);
        mLayoutManager.setOnPageChangeListener(new GridPagerLayoutManager.OnPageChangeListener() {
            @Override
            public void onPageSizeChanged(final int pageSize) {
                // Posted to the dot view so the count is applied later on the UI thread rather
                // than inside the layout manager's callback.
                mDotView.post(new Runnable() {
                    @Override
                    public void run() {
                        mDotView.setDotCount(pageSize);
                    }
                });

            }

            @Override
            public void onPageSelect(final int pageIndex) {
                mDotView.post(new Runnable() {
                    @Override
                    public void run() {
                        mDotView.setSelectedDot(pageIndex);
                    }
                });
            }
        });
        mAdapter = new AudioRoomEmojjAdapter(getContext(), mItems, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                Object tag = view.getTag();
                // The base context is unwrapped to reach AudioRoomActivity; the cast assumes
                // getContext() returns a ContextThemeWrapper.
                Context context = ((ContextThemeWrapper) getContext()).getBaseContext();
                if(context instanceof AudioRoomActivity && tag instanceof Long) {
                    ((AudioRoomActivity) context).sendEmojj((long)tag);
                }
                // Dismisses on every tap, even when the context or tag check fails and nothing is
                // sent.
                dismiss();
            }
        });

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        AppUtils.weakenRecyclerViewAnimations(mRecyclerView);
        mGridPagerSnapHelper = new GridPagerSnapHelper();
        mGridPagerSnapHelper.attachToRecyclerView(mRecyclerView);
    }

    @Override
    protected void initData() {
        List<GiftData> expressList = ConfigInfoUtil.instance().getExpressList();
        // A null list and an empty list are treated the same way: both trigger a forced refresh.
        if(expressList == null || expressList.size() == 0) {
            ConfigInfoUtil.instance().setUpdateConfigCallback(new ConfigInfoUtil.UpdateConfigCallback() {
                @Override
                public void onSuccess() {
                    // Re-entering initData reads the list again. If the refresh still produced
                    // nothing, it registers the callback and refreshes once more.
                    AudioRoomEmojjDialog.this.initData();
                }

                @Override
                public void onFailed(int errorCode) {
                    // Shows the failure text with this dialog as the retry target, which leads to
                    // onEmptyClick.
                    mEmptyView.setEmptyTextAndAction(R.string.live_load_fail, AudioRoomEmojjDialog.this);
                }
            });
            ConfigInfoUtil.instance().updateConfigInfo(true);
            mEmptyView.showProgressBar();
        } else {
            mEmptyView.hide();
            mItems.addAll(expressList);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onEmptyClick(View view) {
        // The callback registered in initData is still in place, so a successful retry reaches
        // initData through onSuccess.
        ConfigInfoUtil.instance().updateConfigInfo(true);
    }

    @Override
    public void show() {
        super.show();
        VdsAgent.showDialog(this);
        // Starts any pending resource downloads; the rebind below then refreshes each cell's
        // spinner from the current download state.
        GiftResSync.checkUpdateIfHasNewTask();
        // mAdapter is assigned only in initView, so this is skipped if initView has not run yet.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the callback keeps a late config update from touching this dialog's views after
        // it is gone.
        ConfigInfoUtil.instance().setUpdateConfigCallback(null);
    }
}
