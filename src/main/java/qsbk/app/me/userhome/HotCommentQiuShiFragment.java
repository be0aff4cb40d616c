/*
 * Shows one user's hot-comment posts as a paged list. It builds the request URL from the user
 * passed in the arguments, and turns each JSON item into a HotCommentArticle. fillDataSource
 * parses each response and merges its items into the shared mDataSource, skipping duplicates and
 * reported posts. It also sets the paging state (loadPageNo, loadOver), the load-more switch and
 * the footer, which decide whether more pages load. A long press on the logged-in user's own
 * comment offers deletion instead of sharing, and a tap opens the single-post page.
 */
package qsbk.app.me.userhome;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.activity.OthersQiuShiActivity;
import qsbk.app.activity.base.BaseArticleListViewFragment;
import qsbk.app.adapter.BaseImageAdapter;
import qsbk.app.adapter.HotCommentAdapter;
import qsbk.app.common.exception.CytatroException;
import qsbk.app.common.widget.qiushi.ArticleCell;
import qsbk.app.common.widget.qiushi.HotCommentCell;
import qsbk.app.model.me.UserInfo;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.HotCommentArticle;
import qsbk.app.qarticle.detail.SingleArticle;
import qsbk.app.utils.CommentHelper;
import qsbk.app.utils.ReportArticle;
import qsbk.app.utils.ToastAndDialog;

public class HotCommentQiuShiFragment extends BaseArticleListViewFragment {
    private UserInfo mUserInfo;

    /**
     * The user travels as the serializable "user" argument, which onCreate reads back.
     */
    public static HotCommentQiuShiFragment newInstance(UserInfo userInfo) {
        HotCommentQiuShiFragment fragment = new HotCommentQiuShiFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", userInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected boolean hasTopics() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            mUserInfo = (UserInfo) b.getSerializable("user");
            // A missing user returns early, so mUrl, mUniqueName and mIsShuffle are all left
            // unset.
            if (mUserInfo == null)
                return;
            // The user id is substituted into the QIUSHI_HOT_COMMENT format pattern, so every page
            // request targets this user.
            mUrl = String.format(Constants.QIUSHI_HOT_COMMENT, mUserInfo.userId);
        }
        mUniqueName = "hotcomment";
        // Keeping mIsShuffle false means fillDataSource never sorts the first page, so server
        // order is kept.
        mIsShuffle = false;
    }

    @Override
    public void onRefresh() {
        lastRefreshFirstPageTime = Long.valueOf(0);
        super.onRefresh();
    }

    @Override
    protected boolean hasAd() {
        return false;
    }

    @Override
    protected boolean hasGroup() {
        return false;
    }

    @Override
    protected BaseImageAdapter getAdapter() {
        // The anonymous subclass swaps in HotCommentCell as the row holder, passing the same vote
        // point and this fragment's mUniqueName.
        return new HotCommentAdapter(mActivity, mListView, mDataSource, getVotePoint(), mUniqueName) {
            @Override
            protected ArticleCell getArticleViewHolder() {
                return new HotCommentCell(_mContext, mVotePoint, _mListView, _dataSource, HotCommentQiuShiFragment.this.mUniqueName);
            }
        };
    }

    @Override
    protected boolean fillDataSource(String json, boolean manual) {
        JSONArray items;
        try {
            // The qiushiEmpty placeholder row is dropped first, so it never sits beside real
            // items.
            if (mDataSource.contains(qiushiEmpty)) {
                mDataSource.clear();
            }
            JSONObject object = new JSONObject(json);
            // A nonzero err is rejected only while this fragment is selected; in the background
            // the same response falls through and is parsed as data.
            if (object.optInt("err") != 0 && isSelected()) {
                String errMsg = object.optString("err_msg");
                if (!TextUtils.isEmpty(errMsg)) {
                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, errMsg, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
            boolean hasNext = object.optBoolean("has_more");
            items = object.optJSONArray("items");
            total = object.optInt("total");
            final int refreshCount = object.optInt("refresh");
            // The new-content tip appears only on a top refresh of the selected tab after history
            // has loaded, and its wording depends on whether "refresh" is positive.
            if (historyDataLoadOver && isSelected() && currentRefreshWay.equals("top_refresh")) {
                if (refreshCount > 0) {
                    ToastAndDialog.showTips(QsbkApp.mContext, "为您刷新一组新内容");
                } else {
                    ToastAndDialog.showTips(QsbkApp.mContext, "没有新内容啦~");
                }
            }
            // If "items" is absent, items is null and length() throws, so the outer catch returns
            // false.
            int length = items.length();
            if (length == 0) {
                loadOver = true;
            }
            // A top refresh, or page 1 when no position can be kept, replaces the list instead of
            // appending to it.
            if (currentRefreshWay.equals("top_refresh") || (loadPageNo == 1 && !canSavePosition())) {
                mDataSource.clear();
                nextTopicsPage = 0;
            }
            for (int i = 0; i < length; ++i) {
                JSONObject item;

                try {
                    item = items.optJSONObject(i);
                    if (item == null)
                        continue;
                    Article art = new HotCommentArticle(item);
                    // On a top refresh the first item becomes refreshArticle and the previous one
                    // moves to oldRefreshArticle, except when the host is OthersQiuShiActivity or
                    // ManageQiuShiActivity.
                    if (currentRefreshWay.equals("top_refresh") && i == 0 && !(getActivity() instanceof OthersQiuShiActivity) && !(getActivity() instanceof ManageQiuShiActivity)) {
                        isMatch = false;
                        if (refreshArticle != null) {
                            oldRefreshArticle = refreshArticle;
                        }
                        refreshArticle = art;
                    }
                    // Items already in the list (by equals) or whose id is a key in
                    // ReportArticle.mReportArtcicle are skipped, so an overlapping page adds no
                    // duplicate rows.
                    if (!mDataSource.contains(art) && !ReportArticle.mReportArtcicle.keySet().contains(art.id)) {
                        mDataSource.add(art);
                    }
                } catch (CytatroException e) {
                    continue;
                }
            }
            if (loadPageNo == 1 && mIsShuffle) {
                sort(mDataSource);
            }
            // hasGroup and hasAd both return false here, so neither block runs. When enabled, the
            // group card goes in at index 15 only when more than 15 rows exist.
            if (hasGroup() && loadPageNo == 1 && groupRecommend != null) {
                if (mDataSource.size() > 15) {
                    mDataSource.add(15, groupRecommend);
                }
            }
            if (hasAd() && !object.isNull("ads")) {
                JSONArray newTopics = object.getJSONArray("ads");
                initAdData(newTopics);
            }
            // With three rows or fewer, the footer view is taken off the list entirely.
            if (mDataSource.size() <= 3) mListView.removeFooterView(footView);
            mAdapter.notifyDataSetChanged();
            // The page number advances only for a non-empty page: page 1 with 10 items moves on to
            // 2, while an empty page leaves it at 1.
            if (!loadOver)
                loadPageNo++;
            // An empty page ends loading either way. The footer is hidden when total is 0, meaning
            // the user has nothing, and shown as an end marker when total is positive.
            if (total == 0 && (items == null || (items != null && items.length() == 0))) {
                loadOver = true;
                ptr.setLoadMoreEnable(false);
                footView.setVisibility(View.GONE);
                return false;
            } else if (total > 0 && (items == null || (items != null && items.length() == 0))) {
                loadOver = true;
                ptr.setLoadMoreEnable(false);
                footView.setVisibility(View.VISIBLE);
                return false;
            }

            // has_more alone decides whether load-more stays enabled; without it the footer shows
            // and loadOver is set.
            if (hasNext) {
                ptr.setLoadMoreEnable(true);
                footView.setVisibility(View.GONE);
            } else {
                ptr.setLoadMoreEnable(false);
                footView.setVisibility(View.VISIBLE);
                loadOver = true;
            }
            return true;
        } catch (Exception e) {
            // Malformed JSON or any other exception in parsing lands here and yields false.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected boolean isRssArticle() {
        return true;
    }

    @Override
    public void delete(Article article) {
        // Only hot-comment articles are deleted; any other Article is ignored.
        if (article instanceof HotCommentArticle) {
            deleteHotComment((HotCommentArticle) article);
        }
    }

    public void deleteHotComment(final HotCommentArticle article) {
        // Deletion needs the article to carry the user's own comment. The request goes through
        // CommentHelper, and the outcome comes back through the callback.
        if (article != null && article.hasOwnComment()) {
            CommentHelper.deleteOwnComment(article.mOwnComment, new CommentHelper.Callback() {
                @Override
                public void onSuccess() {
                    done();
                }

                @Override
                public void onFail(String desc) {
                    // Both callbacks return early once the fragment is detached, so no toast or
                    // list change reaches a fragment that is gone.
                    if (HotCommentQiuShiFragment.this.isDetached()) return;
                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, String.format("删除失败，请稍后再试。 %s", desc)).show();
                }

                void done() {
                    if (HotCommentQiuShiFragment.this.isDetached()) return;
                    ToastAndDialog.makePositiveToast(QsbkApp.mContext, "删除成功！", Toast.LENGTH_SHORT).show();
                    // The row is removed locally without a reload, and the empty prompt replaces a
                    // list that has become empty.
                    mDataSource.remove(article);
                    mAdapter.notifyDataSetChanged();

                    if (mDataSource.isEmpty()) {
                        showEmptyPrompt();
                    }
                }
            });
        }
    }

    @Override
    protected void longClickListener() {
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows that are not articles, such as headers, consume the long press and do
                // nothing.
                if (!(mListView.getAdapter().getItem(position) instanceof Article)) {
                    return true;
                }
                currentSelectedView = view;
                currentSelectedArticle = (Article) mListView.getAdapter().getItem(position);
                if (view.getTag() instanceof ArticleCell) {
                    collection_icon = ((ArticleCell) view.getTag()).shareLayout;
                }
                share();
                return true;
            }
        });
    }

    @Override
    public void share() {
        // The logged-in author of the hot comment gets a delete dialog instead of sharing
        if (QsbkApp.isUserLogin() && currentSelectedArticle instanceof HotCommentArticle && ((HotCommentArticle) currentSelectedArticle).hasOwnComment()
                && currentSelectedArticle.isDelete()
                && TextUtils.equals(QsbkApp.getLoginUserInfo().userId, ((HotCommentArticle) currentSelectedArticle).mOwnComment.user.userId)) {
            // Cancel does nothing, and confirming deletes currentSelectedArticle through
            // deleteHotComment.
            new AlertDialog.Builder(getActivity()).setTitle("删除该热评")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setPositiveButton("删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteHotComment((HotCommentArticle) currentSelectedArticle);
                }
            }).show();
        } else if (!currentSelectedArticle.isDelete()) {
            // An article whose isDelete() is true but fails the ownership checks gets neither the
            // dialog nor sharing.
            super.share();
        }
    }

    @Override
    protected void onItemClickExtra(Intent intent, Object item) {
        // After the base extras are set, the article's user icon, id and name are overwritten with
        // the page owner's, so the opened post shows this user.
        super.onItemClickExtra(intent, item);
        if (item instanceof Article) {
            Article article = (Article) item;
            article.user.userIcon = mUserInfo.userIcon;
            article.user.userId = mUserInfo.userId;
            article.user.userName = mUserInfo.userName;
        }
    }

    @Override
    protected void initData() {
        // The first load starts through the pull-to-refresh widget rather than a direct request.
        ptr.refresh();
    }

    @Override
    protected void itemClickListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                if (!(item instanceof Article)) {
                    return;
                }
                Article article = (Article) item;
                // Tapping opens the post by id alone, through SingleArticle.
                SingleArticle.launch(getActivity(), article.id);
            }
        });
    }
}
