/*
 * Lists articles that carry a hot comment (article.hotComment), loaded from a per-user URL built
 * from the UserInfo that newInstance passes in. The adapter draws rows of view type 28 with a
 * dedicated delete cell and hands every other row to SubscribeAdapter. A long press stores the
 * pressed view and article in shared fields, and share() then either offers to delete the viewer's
 * own hot comment on a deleted article or falls back to the inherited share flow. Deletion goes
 * through CommentHelper; on success it removes the article from mDataSource and refreshes the
 * list.
 */
package qsbk.app.me.userhome;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.adapter.BaseImageAdapter;
import qsbk.app.common.widget.qiushi.ArticleCell;
import qsbk.app.common.widget.qiushi.QiushiMagicCommentDeleteCell;
import qsbk.app.fragments.PureArticleListFragment;
import qsbk.app.model.me.UserInfo;
import qsbk.app.model.qarticle.Article;
import qsbk.app.qarticle.detail.SingleArticle;
import qsbk.app.qarticle.subscribe.SubscribeAdapter;
import qsbk.app.utils.CommentHelper;
import qsbk.app.utils.ToastAndDialog;

public class MagicCommentQiuShiFragment extends PureArticleListFragment {
    /**
     * Profile whose hot comments are listed; set in onCreate from the "user" argument and used
     * both to build the request URL and to overwrite author fields of clicked articles.
     */
    private UserInfo mUserInfo;

    public MagicCommentQiuShiFragment() {
        super();
        // Defaults that stay in place if onCreate does not replace them: the unformatted URL
        // constant, and a cache name keyed by the logged-in user id, or just "mycollection" when
        // nobody is logged in.
        mUrl = Constants.QIUSHI_MAGIC_COMMENT;
        mUniqueName = "mycollection" + (QsbkApp.getLoginUserInfo() == null ? "" : QsbkApp.getLoginUserInfo().userId);
        mIsShuffle = false;
    }

    public static MagicCommentQiuShiFragment newInstance(UserInfo userInfo){
        MagicCommentQiuShiFragment fragment = new MagicCommentQiuShiFragment();
        Bundle bundle = new Bundle();
        // Stored as a Serializable under "user", the key onCreate reads back.
        bundle.putSerializable("user", userInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSelected(true);

        Bundle bundle = getArguments();
        if(bundle != null){
            mUserInfo = (UserInfo) bundle.getSerializable("user");
            // With no user the method returns here, so both constructor defaults survive; with no
            // bundle at all, only the URL keeps its default.
            if(mUserInfo == null){
                return;
            }
            mUrl = String.format(Constants.QIUSHI_MAGIC_COMMENT, mUserInfo.userId);
        }
        mUniqueName = "HotCommentQiuShiFragment";
        mIsShuffle = false;
    }

    @Override
    protected BaseImageAdapter getAdapter() {
        return new SubscribeAdapter(mActivity, mListView, mDataSource, getVotePoint(), mUniqueName, this){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // view type 28: row for a deleted hot comment
                if (getItemViewType(position) == 28) {
                    QiushiMagicCommentDeleteCell cellAdapter = null;
                    View result = convertView;
                    // A recycled view is reused only when its tag is already a delete cell, since
                    // convertView may come from an ordinary article row of another type.
                    if (convertView == null || !(convertView.getTag() instanceof QiushiMagicCommentDeleteCell)) {
                        cellAdapter = new QiushiMagicCommentDeleteCell();
                        cellAdapter.performCreate(position, parent, getItem(position));
                        result = cellAdapter.getCellView();
                    } else {
                        cellAdapter = (QiushiMagicCommentDeleteCell) convertView.getTag();
                    }
                    // Both paths bind the current item, so a reused cell shows the new position's
                    // data instead of the old.
                    cellAdapter.performUpdate(position, parent, getItem(position));
                    return result;
                } else {
                    return super.getView(position, convertView, parent);
                }
            }
        };
    }

    @Override
    public void onRefresh() {
        // Clears the stored first-page refresh time to zero before the inherited refresh runs.
        lastRefreshFirstPageTime = new Long(0);
        super.onRefresh();
    }

    @Override
    public void delete(final Article article) {
        deleteHotComment(article);
    }

    public void deleteHotComment(final Article article) {
        // With no hot comment there is nothing to delete, so the call is dropped without feedback.
        if (article == null || article.hotComment == null) {
            return;
        }
        CommentHelper.deleteOwnComment(article.hotComment, new CommentHelper.Callback() {
            @Override
            public void onSuccess() {
                done();
            }

            @Override
            public void onFail(String error) {
                // The fragment may have been detached while the request ran; then the error toast
                // is skipped.
                if (isDetached()) return;
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, String.format("删除失败，请稍后再试。 %s", error)).show();
            }

            void done() {
                // Same detach check: no toast and no list change once the fragment is gone.
                if (isDetached()) return;
                ToastAndDialog.makePositiveToast(QsbkApp.mContext, "删除成功！", Integer.valueOf(0)).show();
                // The adapter is notified after the removal so that it redraws from the shortened
                // list; removing the last row brings up the empty prompt.
                mDataSource.remove(article);
                mAdapter.notifyDataSetChanged();
                if (mDataSource.isEmpty()) {
                    showEmptyPrompt();
                }
            }
        });
    }

    @Override
    protected void longClickListener() {
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Non-article rows still return true, so the long press is consumed without
                // action.
                if (!(mListView.getAdapter().getItem(position) instanceof Article)) {
                    return true;
                }

                // share() reads these shared fields rather than taking parameters.
                currentSelectedView = view;
                currentSelectedArticle = (Article) mListView.getAdapter().getItem(position);
                if (view.getTag() instanceof ArticleCell)
                    collection_icon = ((ArticleCell) view.getTag()).shareLayout;
                share();
                return true;
            }
        });
    }

    @Override
    public void share(){
        // Example: a logged-in user long-presses a deleted article whose hot comment has their own
        // user id, and gets the delete dialog; a deleted article with someone else's hot comment
        // matches neither branch and nothing happens.
        if (QsbkApp.isUserLogin() && currentSelectedArticle.hotComment != null && currentSelectedArticle.isDelete()
                && TextUtils.equals(QsbkApp.getLoginUserInfo().userId, currentSelectedArticle.hotComment.user.userId)) {
            new AlertDialog.Builder(MagicCommentQiuShiFragment.this.getActivity())
                    .setTitle("删除该神评")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reports the dialog click to the GrowingIO agent; the negative button
                            // does nothing else.
                            VdsAgent.onClick(this, dialog, which);
                        }
                    })
                    .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            deleteHotComment(currentSelectedArticle);
                        }
                    }).show();
        } else if (!currentSelectedArticle.isDelete()){
            super.share();
        }
    }

    @Override
    protected boolean isRssArticle() {
        // Together with the flags below, marks the list as subscription-style content with no ads,
        // topics or groups.
        return true;
    }

    @Override
    protected boolean hasAd() {
        return false;
    }

    @Override
    protected void onItemClickExtra(Intent intent, Object item) {
        super.onItemClickExtra(intent, item);
        if (item instanceof Article) {
            Article a = (Article) item;
            // mUserInfo is read without a null check, so this expects the fragment to have been
            // created with a user argument.
            a.user.userIcon = mUserInfo.userIcon;
            a.user.userId = mUserInfo.userId;
            a.user.userName = mUserInfo.userName;
        }
    }

    @Override
    protected boolean hasTopics() {
        return false;
    }

    @Override
    protected boolean hasGroup() {
        return false;
    }

    @Override
    protected void initData() {
        // Starts a pull-to-refresh as soon as data is first needed.
        ptr.refresh();
    }

    @Override
    protected void itemClickListener(){
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                Object item = parent.getAdapter().getItem(position);
                if (!(item instanceof Article)) return;

                Article article = (Article) item;
                // Deleted articles open no detail page; only live ones launch SingleArticle by id.
                if (article.isDelete()) return;

                SingleArticle.launch(getActivity(), article.id);
            }
        });
    }
}
