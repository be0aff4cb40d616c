/*
 * Shows a horizontally scrolling grid of hot GIFs, three rows tall, inside a bottom input panel.
 * onCreate must run first: it finds the RecyclerView in the given content view and fills an
 * ImageAdapter from the GIF list held by CommentDataManager. Tapping a GIF passes its bean to the
 * PushDataEvent listener, if one is set, and records the click with the data manager. setHight
 * stores the panel height, and show applies that stored height again before making the grid
 * visible.
 */
package qsbk.app.common.input;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerViewAccessibilityDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.R;
import qsbk.app.adapter.base.BaseRecycleAdapter;
import qsbk.app.adapter.base.QBSpaceItemDecoration;
import qsbk.app.common.widget.ImageAdapter;
import qsbk.app.model.common.input.HotGifBean;
import qsbk.app.utils.CommentDataManager;

/**
 * 已废弃
 */
@Deprecated
public class GifHelper implements BottomViewOperateEvent{

    /**
     * Last height passed to setHight; it stays 0 until setHight is called, and show applies it
     * each time.
     */
    private int height;
    private RecyclerView recyclerView;
    private Context context;
    private ImageAdapter adapter;
    private PushDataEvent pushDataEvent;

    @Override
    public void onDestory() {
    }

    private boolean isAlive(){
        return context instanceof Activity && !((Activity)context).isFinishing();
    }

    @Override
    public void inputData(Object object) {

    }

    @Override
    public void onCreate(View content) {
        recyclerView = content.findViewById(R.id.recyclerview_gif_id);
        this.context = recyclerView.getContext();
        List<HotGifBean> mdata = CommentDataManager.getInstance(context).getGifs();
        // With a span count of 3 and HORIZONTAL orientation, the spans are rows, so items flow
        // into three rows and the grid scrolls sideways.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(context,3,GridLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new QBSpaceItemDecoration(context.getResources().getDimensionPixelSize(R.dimen.qb_px_0_5)));
        adapter = new ImageAdapter(context,mdata);
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(0);
        adapter.setOnCLickListener(new BaseRecycleAdapter.OnRecycleViewClickListener() {
            @Override
            public void onClick(View view, int position) {
                HotGifBean mBean = adapter.getItem(position);
                if (pushDataEvent != null) {
                    pushDataEvent.showImage(mBean);
                }
                // The click is recorded by position even when no PushDataEvent listener is set.
                CommentDataManager.getInstance(context).clickGifItem(position);
            }
        });

        // 屏蔽无障碍事件
        recyclerView.setAccessibilityDelegateCompat(new RecyclerViewAccessibilityDelegate(recyclerView){

            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
            }

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
            }

            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
            }
        });
    }

    @Override
    public void show() {
        // Applies the stored height first, so a list shown before any setHight call gets a height
        // of 0.
        setHight(height);
        recyclerView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(recyclerView, View.VISIBLE);
        // Asks the parent to lay out again so that sibling views move when the grid appears; hide
        // does the same when it disappears.
        recyclerView.getParent().requestLayout();
    }

    @Override
    public void hide() {
        recyclerView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(recyclerView, View.GONE);
        recyclerView.getParent().requestLayout();
    }

    @Override
    public void setHight(int height) {
        this.height = height;
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        // Params are null while the view has none assigned; the fallback fills the parent's width,
        // and its height is then overwritten.
        if (params == null){
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.height = height;
        recyclerView.setLayoutParams(params);
        recyclerView.requestLayout();

    }

    @Override
    public boolean isShowing() {
        // The null check allows isShowing to be called before onCreate has found the view.
        return recyclerView != null && recyclerView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setPushDataEvent(PushDataEvent pushDataEvent) {
        this.pushDataEvent = pushDataEvent;
    }

    @Override
    public boolean canViewScrollVertical() {
        // Always false: this grid scrolls only horizontally, unlike the hot-word list.
        return false;
    }
}
