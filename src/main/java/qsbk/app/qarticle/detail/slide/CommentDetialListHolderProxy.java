/*
 * Shows a SingleArticleFragment in its comment-detail mode for one article comment inside a parent
 * container, for a page that reports its lifecycle through IPageLife. onBind creates a new
 * fragment on every call and replaces the container content. onHide with mode 100 and moveToNext
 * both remove the fragment and clear the stored article and fragment. Scroll and back-press
 * queries reach the fragment only while it is added. Transactions use commitAllowingStateLoss, so
 * they may run after the activity saved its state.
 */
package qsbk.app.qarticle.detail.slide;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import qsbk.app.common.widget.qiushi.IPageLife;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.Comment;
import qsbk.app.qarticle.detail.SingleArticleFragment;

public class CommentDetialListHolderProxy implements IPageLife {
    SingleArticleFragment singleArticleFragment;
    private Article article;
    private Comment curComment;
    private FragmentActivity activity;
    private ViewGroup parent;

    public CommentDetialListHolderProxy(FragmentActivity activity, ViewGroup parent) {
        this.activity = activity;
        this.parent = parent;
    }

    public void onBind(Article article,Comment curComment, Comment comment) {
        this.article = article;
        this.curComment = curComment;
        // The stored fields are passed along with the extra comment and mode 1; setHideLooskOrigin
        // is applied before the commit, so it holds from the first display.
        singleArticleFragment = SingleArticleFragment.newInstance(this.article, this.curComment, comment, 1);
        singleArticleFragment.setHideLooskOrigin(true);
        activity.getSupportFragmentManager().beginTransaction().replace(parent.getId(),singleArticleFragment).commitAllowingStateLoss();
    }


    @Override
    public void onCreate() {

    }

    public void setArticle(Article article) {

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
        // Only mode 100 tears the fragment down, and the fragment's hide runs before its removal
        // is queued.
        if(hideMode == 100){
            if(singleArticleFragment != null){
                singleArticleFragment.hide();
                //关闭 list界面，所有Fragment 都移除掉
                activity.getSupportFragmentManager().beginTransaction().remove(singleArticleFragment).commitAllowingStateLoss();
            }
            this.article = null;
            singleArticleFragment = null;
        }
    }

    /**
     * Removes the current fragment without calling its hide, so the next onBind starts from an
     * empty container slot.
     */
    public void moveToNext(){
        if(singleArticleFragment != null){
            activity.getSupportFragmentManager().beginTransaction().remove(singleArticleFragment).commitAllowingStateLoss();
        }
        this.article = null;
        singleArticleFragment = null;
    }

    public boolean canViewScrollUp() {
        // Returns false when no fragment exists or it is detached.
        return singleArticleFragment != null && singleArticleFragment.isAdded()?singleArticleFragment.canViewScrollUp():false;
    }

    public boolean onBackPressed() {
        return singleArticleFragment != null && singleArticleFragment.isAdded()?singleArticleFragment.onBackPressed():false;
    }
}
