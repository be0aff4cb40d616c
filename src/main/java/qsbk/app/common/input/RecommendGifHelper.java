/*
 * Drives a horizontal, two-row strip of GIF thumbnails under a comment input. Text given to
 * inputData goes to InputRecommandManager, whose subscriber fills the adapter with keyword
 * matches; empty text, an empty result or an error falls back to hot GIFs from CommentDataManager.
 * The constructor builds the manager, and onCreate binds the views, gives the manager its context
 * and creates the adapter, so onCreate must run before show, hide or any data arrives. The
 * subscriber callbacks, showDefault and hide all share mAdapter, latestContent and isShowDefalut.
 * Taps go to the PushDataEvent by item type, and onDestory releases the manager and pending
 * request and drops context and listener.
 */
package qsbk.app.common.input;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerViewAccessibilityDelegate;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.R;
import qsbk.app.adapter.base.BaseRecycleAdapter;
import qsbk.app.adapter.base.QBSpaceItemDecoration;
import qsbk.app.common.rx.DisposeSubscriber;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.model.common.input.HotGifBean;
import qsbk.app.model.common.input.RecommendPicBean;
import qsbk.app.utils.CommentDataManager;
import qsbk.app.utils.InputRecommandManager;
import qsbk.app.utils.ToastUtil;

/**
 * 为推荐gif的模块
 */
public class RecommendGifHelper implements BottomViewOperateEvent {

    private RecyclerView mRecommendRecycle;
    private RecommendGifAdapter mAdapter;
    private Context context;
    private PushDataEvent pushDataEvent;
    //获取关键字对应图片的模块
    private InputRecommandManager inputRecommandManager;
    //是否在展示默认数据
    boolean isShowDefalut = false;
    private String latestContent = "";
    private View commentImgContainer;
    private View recommendGifContainer;

    public RecommendGifHelper() {
        if (null != inputRecommandManager) {
            inputRecommandManager.onDestory();
            inputRecommandManager = null;
        }
        // Each callback of this subscriber returns at once when the owning Activity is finishing,
        // so results never touch a closing screen.
        inputRecommandManager = new InputRecommandManager(new DisposeSubscriber<List<RecommendPicBean>>() {
            @Override
            public void onNext(List<RecommendPicBean> object) {

                if (null != context && context instanceof Activity) {
                    if (((Activity) context).isFinishing()) {
                        return;
                    }
                }

                //不是查询状态，返回
                if (null != pushDataEvent && !pushDataEvent.isEditTextInSearch()) {
                    return;
                }
                //如果输入内容为空，仍然显示热门GIF
                if (TextUtils.isEmpty(latestContent)) {
                    showDefault();
                    return;
                }
                if (null != object && object.size() > 0) {
                    if (mAdapter != null) {
                        // The typed list is copied into an Object list because the adapter holds
                        // RecommendPicBean and HotGifBean items alike.
                        mAdapter.setList(getObjectList(object));
                        //这里要把展示默认的重置掉
                        isShowDefalut = false;
                        mAdapter.notifyDataSetChanged();
                        //edittext是否是空
                        if (!pushDataEvent.isEditTextClear())
                            show();
                    }
                } else {
                    // A null or empty keyword result falls back to hot GIFs.
                    showDefault();
                }

            }

            @Override
            public void onError(Throwable t) {
                if (null != context && context instanceof Activity) {
                    if (((Activity) context).isFinishing()) {
                        return;
                    }
                }

                if (mAdapter != null) {
                    showDefault();
                }
                // This runs after showDefault. When hot GIFs are cached, the strip ends hidden
                // with isShowDefalut reset. When they must be fetched, loadDefault shows the strip
                // again once the fetch succeeds.
                hide();
            }
        });
    }

    /**
     * Each element is copied into a new ArrayList<Object>. Null input gives an empty list, so the
     * adapter is cleared rather than handed null.
     */
    private ArrayList<Object> getObjectList(List objects) {
        ArrayList<Object> result = new ArrayList<>();
        if (objects != null) {
            for (Object object : objects) {
                result.add(object);
            }
        }
        return result;
    }

    @Override
    public void onCreate(View view) {
        mRecommendRecycle = view.findViewById(R.id.recyclerview_recommend_gif_id);
        commentImgContainer = view.findViewById(R.id.comment_img_container);
        recommendGifContainer = view.findViewById(R.id.gif_container_id);

        context = mRecommendRecycle.getContext();
        // The grid has two rows and scrolls sideways, so items fill columns of two.
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false);

        // The manager gets its context only here, after the constructor has built it.
        inputRecommandManager.setContext(context);

        mRecommendRecycle.setLayoutManager(mLayoutManager);
        int dimens5   = context.getResources().getDimensionPixelSize(R.dimen.qb_px_5);
        mRecommendRecycle.addItemDecoration(new QBSpaceItemDecoration(dimens5));
        mAdapter = new RecommendGifAdapter(context, new ArrayList<>());
        mRecommendRecycle.setAdapter(mAdapter);
        //点击事件
        mAdapter.setOnCLickListener(new BaseRecycleAdapter.OnRecycleViewClickListener() {
            @Override
            public void onClick(View v, int position) {
                // Items are dispatched by runtime type: keyword results go to showRecommendGif and
                // hot GIFs to showImage. Other types, and taps while no listener is set, do
                // nothing.
                Object object = mAdapter.getItem(position);
                if (object instanceof  RecommendPicBean) {
                    if (pushDataEvent != null){
                        pushDataEvent.showRecommendGif(((RecommendPicBean) object));
                    }
                } else  if (object instanceof  HotGifBean) {
                    if (pushDataEvent != null){
                        pushDataEvent.showImage(((HotGifBean) object));
                    }
                }
            }
        });
        // 关闭辅助功能
        mRecommendRecycle.setAccessibilityDelegateCompat(new RecyclerViewAccessibilityDelegate(mRecommendRecycle){
            // These overrides skip the superclass calls, so the list sends no accessibility events
            // and fills no node info.
            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                //do nothing
            }
            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                //do nothing
            }
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                //do nothing
            }
        });
    }


    /**
     * 展示热门表情
     */
    public void showDefault()
    {
        //为空
        if(null==mAdapter)
            return;
        //已经在展示了
        if(isShowDefalut)
            return;
        // 只要是热门表情。
        final IDataManager iDataManager = CommentDataManager.getInstance(context);

        // Cached hot GIFs load at once. Otherwise fetchGifData loads them asynchronously, and only
        // a failure shows a toast.
        if (iDataManager.isHotGifExist()) {
            List<HotGifBean> hotEmotionBeen = iDataManager.getGifs();
            loadDefault(hotEmotionBeen);
        } else {
            iDataManager.fetchGifData(new IDataCallBack() {
                @Override
                public void onSuccess() {
                    List<HotGifBean> hotEmotionBeen = iDataManager.getGifs();
                    loadDefault(hotEmotionBeen);
                }

                @Override
                public void onFail() {
                    ToastUtil.Short("网络请求失败，请稍后再试");
                }
            });
        }
        // show() runs at once even while a fetch is pending, so the strip shows the adapter's
        // current list until loadDefault replaces it.
        show();

    }

    private void loadDefault(List hotEmotionBeen)
    {

        // The flag is set only for a non-empty list. An empty hot list still clears the adapter
        // but lets the next showDefault try again.
        if(null!=hotEmotionBeen&&hotEmotionBeen.size()>0)
            isShowDefalut=true;
        mAdapter.setList(getObjectList(hotEmotionBeen));
        mAdapter.notifyDataSetChanged();
        show();
    }

    @Override
    public void show() {
        recommendGifContainer.setVisibility(View.VISIBLE);
        // Each visibility change is also passed to VdsAgent right after it is made.
        VdsAgent.onSetViewVisibility(recommendGifContainer, View.VISIBLE);
        mRecommendRecycle.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mRecommendRecycle, View.VISIBLE);
    }

    @Override
    public boolean isShowing() {
        // Visibility is judged by the RecyclerView alone; before onCreate this returns false.
        return null != mRecommendRecycle && mRecommendRecycle.getVisibility() == View.VISIBLE;
    }

    @Override
    public void hide() {
        recommendGifContainer.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(recommendGifContainer, View.GONE);
        mRecommendRecycle.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mRecommendRecycle, View.GONE);
        // Resetting the flag lets the next showDefault reload hot GIFs instead of returning early.
        isShowDefalut = false;
    }

    @Override
    public void inputData(Object object) {
        // Input that is not a String is ignored. Null or empty text is stored as "" and shows hot
        // GIFs without a query. Other text is stored first, so onNext can test it, and is then
        // sent to the manager.
        if (object instanceof String) {
            latestContent = (String) object;
            if (TextUtils.isEmpty(latestContent)) {
                latestContent = "";
                showDefault();
                return;
            }
            inputRecommandManager.inPutContent(latestContent);
        }
    }

    @Override
    public void setPushDataEvent(PushDataEvent pushDataEvent) {
        this.pushDataEvent = pushDataEvent;
    }

    @Override
    public void onDestory() {
        if (null != inputRecommandManager) {
            inputRecommandManager.onDestory();
        }
       // The request is cleared before context is nulled, because getInstance needs the context.
       CommentDataManager.getInstance(context).clearRequest();
        context = null;
        pushDataEvent =null;
    }


    /**
     * The strip never reports that it can scroll vertically.
     */
    @Override
    public boolean canViewScrollVertical() {
        return false;
    }

    /**
     * Height requests are ignored; the strip's size comes from its layout.
     */
    @Override
    public void setHight(int height) {

    }

    /**
     * Holds RecommendPicBean and HotGifBean items. Once there are more than MAX items, it repeats
     * its data so the strip can scroll on without end.
     */
    public class RecommendGifAdapter extends BaseRecycleAdapter<Object> {

        private static final int MAX =6;

        public RecommendGifAdapter(Context context, List<Object> list) {
            super(context, list);
        }

        @Override
        protected View getItemLayout() {
            return LayoutInflater.from(getContext()).inflate(R.layout.image_gif_item_layout, null);
        }

        @Override
        public int getItemCount() {
            // With 4 items the count is 4. With 7 items it becomes Integer.MAX_VALUE, so scrolling
            // runs on with no practical end.
            return getData().size()<=MAX?getData().size():Integer.MAX_VALUE;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int repPosition = position;
           final int size = getData().size();
           if(size!=0){
               // Maps the virtual position onto the real data. With 7 items, position 15 binds
               // item 1. A size of zero leaves the position unchanged and avoids division by zero.
               repPosition = position%size;
           }
            super.onBindViewHolder(holder, repPosition);
        }

        @Override
        protected void bindData(BaseRecycleHolder h, int position, Object object) {
            // Any exception while binding is caught and ignored, leaving the cell as it was.
            try {

                ImageView imageView = (ImageView) h.findView(R.id.img_id);

                // Every thumbnail is forced to a square of qb_px_80 pixels. FrameLayout params are
                // created when the view has none.
                int size = getContext().getResources().getDimensionPixelSize(R.dimen.qb_px_80);

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
                if (params == null)
                    params = new FrameLayout.LayoutParams(size, size);
                params.height = size;
                params.width = size;
                imageView.setLayoutParams(params);

                Drawable holder = getContext().getResources().getDrawable(R.drawable.recommend_gif_holder);
                if (object instanceof RecommendPicBean) {
                    // A keyword result shows its thumb's GIF address, a hot GIF its c field, with
                    // recommend_gif_holder as the placeholder.
                    FrescoImageloader.displayImage(imageView, ((RecommendPicBean) object).getThumb().getGif(), holder, false);
                } else if (object instanceof HotGifBean) {
                    FrescoImageloader.displayImage(imageView, ((HotGifBean) object).c, holder, false);
                }
                // FIT_CENTER is applied only to Fresco views, so the image keeps its aspect ratio
                // inside the square.
                if (imageView instanceof SimpleDraweeView) {
                    GenericDraweeHierarchy hierarchy = ((SimpleDraweeView) imageView).getHierarchy();
                    if (null != hierarchy) {
                        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                    }
                }

            } catch (Exception e) {

            }
        }
    }
}
