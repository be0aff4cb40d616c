/*
 * Paged list of punishment records for other users, each showing an avatar and name that open that
 * user's home page. onViewCreated builds the list with a LoaderLayout footer, which also holds the
 * empty and complete tips. loadData requests page curPage, appends the rows and advances curPage
 * after each response that parses. The has_more field turns further auto-loading on or off. Within
 * this class, loadData is only started from onLoadMore, which the AutoLoadRecyclerView fires and
 * which marks the footer as loading.
 */
package qsbk.app.me;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.R;
import qsbk.app.adapter.base.AutoLoadRecyclerView;
import qsbk.app.adapter.base.BaseRecycleViewAdapter;
import qsbk.app.adapter.base.BaseViewHolder;
import qsbk.app.adapter.base.HeadAndFootAdapterWapper;
import qsbk.app.common.exception.CytatroException;
import qsbk.app.common.rx.DisposeSubscriber;
import qsbk.app.common.widget.LoaderLayout;
import qsbk.app.common.widget.TipsHelper;
import qsbk.app.fragments.BaseFragment;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.me.userhome.UserHomeActivity;
import qsbk.app.model.me.BlackHouseBean;
import qsbk.app.utils.HttpRequester;
import qsbk.app.utils.ToastUtil;
import qsbk.app.utils.UIHelper;
import qsbk.app.utils.json.JsonParserUtils;

public class PunishListFragment extends BaseFragment {
    private AutoLoadRecyclerView recyclerView;
    private LoaderLayout mFooterView;
    private HeadAndFootAdapterWapper headAndFootAdapterWapper;
    private PunlishAdapter punlishAdapter;
    /**
     * Page number for the next request, starting at 1. It advances after any parsed response,
     * including one without an array, but not after a network error, so a retry requests the same
     * page.
     */
    private int curPage = 1;
    private Disposable disposable;
    private TipsHelper cmtEmptyTipsHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_punish_black_house, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recyclerview_id);
        // mFooterView is assigned a few lines below. The listener reads it only when the list
        // invokes it.
        recyclerView.setOnLoadMoreListener(new AutoLoadRecyclerView.OnLoadMoreListener(){

            @Override
            public void onLoadMore() {
                mFooterView.setLoading("加载中...");
                loadData();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        punlishAdapter = new PunlishAdapter(getContext(), new ArrayList<BlackHouseBean>());
        mFooterView = (LoaderLayout) LayoutInflater.from(getContext()).inflate(R.layout.loader_layout, null);
        if (mFooterView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mFooterView.getParent()).removeView(mFooterView);
        }
        // Inflating with a null root leaves the footer without layout params. MATCH_PARENT width
        // makes it span the list.
        RecyclerView.LayoutParams p = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        mFooterView.setLayoutParams(p);
        headAndFootAdapterWapper = new HeadAndFootAdapterWapper<>(punlishAdapter);
        headAndFootAdapterWapper.addFootView(mFooterView);
        recyclerView.setAdapter(headAndFootAdapterWapper);
        // The tips view lives inside the footer, so empty and "all shown" messages appear at the
        // bottom of the list; it starts hidden.
        cmtEmptyTipsHelper = new TipsHelper(mFooterView.findViewById(R.id.cmt_empty_tips), true);
        cmtEmptyTipsHelper.hide();
        headAndFootAdapterWapper.notifyAdapterDataSetAll();
    }

    public void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + curPage);
        disposable = HttpRequester.getInstance().get(Constants.BLACK_HOUSE, params).subscribeWith(new DisposeSubscriber<String>() {
            @Override
            public void onNext(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray jsonArray = jsonObject.optJSONArray("punishs");
                    boolean hasMore = jsonObject.optBoolean("has_more", false);
                    if (jsonArray != null) {
                        List<BlackHouseBean> blackHouseBeans = JsonParserUtils.getArrayListFromJson(jsonArray.toString(), BlackHouseBean.class);
                        // A null result from the parser skips the append but still counts as empty
                        // on the first page.
                        if(blackHouseBeans != null){
                            punlishAdapter.addList(blackHouseBeans);
                            headAndFootAdapterWapper.notifyAdapterDataSetAll();
                        }
                        // Only an empty first page shows the "nothing here" state. An empty later
                        // page just ends loading.
                        if(curPage == 1 && (blackHouseBeans == null || blackHouseBeans.size() == 0)){
                            mFooterView.setImgAndTextViewGone();
                            cmtEmptyTipsHelper.set(UIHelper.getEmptyAboutCommentImg(),getString(R.string.nothing_here));
                            cmtEmptyTipsHelper.show();
                        }

                        // Clears the in-progress state first, so the list can fire onLoadMore
                        // again when loading stays enabled.
                        recyclerView.setLoadMoreFinished();
                        // This runs after the empty-state branch, so an empty first page without
                        // more data makes both calls on the same TipsHelper, with setLoadComplete
                        // last.
                        if (hasMore) {
                            if(mFooterView != null)
                                mFooterView.setLoaded("正在加载中，请稍后");
                            recyclerView.setLoadMoreEnable(true);
                        } else {
                            if(mFooterView != null)
                                mFooterView.setImgAndTextViewGone();
                            recyclerView.setLoadMoreEnable(false);
                            cmtEmptyTipsHelper.setLoadComplete("已显示全部评论");
                            cmtEmptyTipsHelper.show();
                        }

                    } else {
                        ToastUtil.Short(jsonObject.optString("err_msg", "数据错误，请稍后再试"));
                        mFooterView.setImgAndTextViewGone();
                        cmtEmptyTipsHelper.set(UIHelper.getEmptyAboutCommentImg(),getString(R.string.nothing_here));
                        cmtEmptyTipsHelper.show();
                    }
                    // Advances even when the array was missing, so the next scroll asks for the
                    // following page.
                    curPage++;
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Throwable t) {
                recyclerView.setLoadMoreFinished();
                // A failure after the first page only ends the loading state and keeps the rows
                // already shown. A first-page failure toasts the CytatroException message when it
                // is non-empty, or else a generic network message, and shows the empty tips.
                if(curPage == 1){
                    ToastUtil.Short((t instanceof CytatroException && !TextUtils.isEmpty(t.getMessage())) ?
                        t.getMessage() : "网络错误，请稍后再试");
                    mFooterView.setImgAndTextViewGone();
                    cmtEmptyTipsHelper.set(UIHelper.getEmptyAboutCommentImg(),getString(R.string.nothing_here));
                    cmtEmptyTipsHelper.show();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Rows show avatar, name, content and creation time. Tapping the avatar or the name opens the
     * record's user home page, but only when the record has a user.
     */
    public class PunlishAdapter extends BaseRecycleViewAdapter<BlackHouseBean>{
        public PunlishAdapter(Context context, List<BlackHouseBean> data) {
            super(context, data);
        }

        @Override
        protected View onCreateView(ViewGroup parent, int viewType) {
            return LayoutInflater.from(getContext()).inflate(R.layout.item_punish_layout, null);
        }

        @Override
        protected void onUpdateView(BaseViewHolder viewHolder, int position) {
            final BlackHouseBean blackHouseBean = getItem(position);
            ImageView img = viewHolder.findViewById(R.id.head_id);
            TextView name = viewHolder.findViewById(R.id.tv_name_id);
            TextView time = viewHolder.findViewById(R.id.tv_time_id);
            TextView desc = viewHolder.findViewById(R.id.tv_desc_id);
            if(blackHouseBean.user != null){
                FrescoImageloader.displayAvatar(img, blackHouseBean.user.mediumPicUrl);
            }
            desc.setText(blackHouseBean.content);
            // A record without a user shows an empty name, and taps on it do nothing.
            name.setText(blackHouseBean.user != null ? blackHouseBean.user.userName : "");
            time.setText(blackHouseBean.created_at);

            img.setOnClickListener(v -> {
                if(blackHouseBean.user != null){
                    UserHomeActivity.launch(getContext(), blackHouseBean.user.userId, "_FORM_OTHER");
                }
            });

            name.setOnClickListener(v -> {
                if(blackHouseBean.user != null){
                    UserHomeActivity.launch(getContext(), blackHouseBean.user.userId, "_FORM_OTHER");
                }
            });
        }
    }
}
