/*
 * Keeps a SingleArticleFragment in comments-only mode for one article inside a parent container.
 * setArticle attaches the fragment, and onHide with mode 100 removes it. Scroll and back-press
 * queries are forwarded only while the fragment is added. Every fragment created here gets the
 * click listener passed to the constructor.
 */
package qsbk.app.qarticle.detail.slide;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import qsbk.app.common.widget.listener.CommentDetailClickListener;
import qsbk.app.common.widget.qiushi.IPageLife;
import qsbk.app.model.qarticle.Article;
import qsbk.app.qarticle.detail.SingleArticleFragment;

public class CommentListHolderProxy implements IPageLife {
    SingleArticleFragment singleArticleFragment;
    private FragmentActivity activity;
    private ViewGroup parent;
    private CommentDetailClickListener commentDetailClickListener;

    public CommentListHolderProxy(FragmentActivity activity, ViewGroup parent, CommentDetailClickListener clickListener) {
        this.activity = activity;
        this.commentDetailClickListener = clickListener;
        this.parent = parent;
    }

    private Article article;
    public void setArticle(Article article) {
        // Rebuilding is skipped only when an equal article is already shown in an added fragment.
        // Any other case creates a new comments-only fragment and replaces the container content.
        if(this.article != null && this.article.equals(article) && singleArticleFragment!=null && singleArticleFragment.isAdded()){
            return;
        }else{
            this.article = article;
            singleArticleFragment = SingleArticleFragment.newInstanceJustComment(article);
            // The listener is set before the commit, so detail clicks work from the first display.
            singleArticleFragment.setOnclickDetialListener(commentDetailClickListener);
            activity.getSupportFragmentManager().beginTransaction().replace(parent.getId(),singleArticleFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestory() {

    }

    public void reset() {

    }

    @Override
    public void onShow(int showMode) {

    }

    @Override
    public void onHide(int hideMode) {
        if(hideMode == 100){
            if(singleArticleFragment != null){
                // hide runs before the removal is queued; the article is cleared only when a
                // fragment existed, so the next setArticle rebuilds.
                singleArticleFragment.hide();
                //关闭 list界面，所有Fragment 都移除掉
                activity.getSupportFragmentManager().beginTransaction().remove(singleArticleFragment).commitAllowingStateLoss();
                singleArticleFragment = null;
                article = null;
            }
        }
    }

    public boolean canViewScrollUp() {
        // Returns false when nothing is shown or the fragment is detached.
        return singleArticleFragment != null && singleArticleFragment.isAdded()?singleArticleFragment.canViewScrollUp():false;
    }

    public boolean onBackPressed() {
        return singleArticleFragment != null && singleArticleFragment.isAdded()?singleArticleFragment.onBackPressed():false;
    }

}
