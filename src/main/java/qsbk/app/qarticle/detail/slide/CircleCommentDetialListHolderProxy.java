/*
 * Shows a CircleCommentDetialFragment for one circle comment inside a parent container, and
 * removes it again for a page that reports its lifecycle through IPageLife. onBind builds a new
 * fragment on every call and replaces whatever the container held. onHide with mode 100 and
 * moveToNext both remove the fragment and clear the stored article and fragment. canViewScrollUp
 * and onBackPressed forward to the fragment only while it is added. All transactions use
 * commitAllowingStateLoss, so they may run after the activity saved its state, but the change can
 * then be lost on restore.
 */
package qsbk.app.qarticle.detail.slide;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import qsbk.app.common.widget.qiushi.IPageLife;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.Comment;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.model.qycircle.CircleComment;
import qsbk.app.qycircle.detail.CircleCommentDetialFragment;

public class CircleCommentDetialListHolderProxy implements IPageLife {
    CircleCommentDetialFragment circleCommentDetailFragment;
    private CircleArticle article;
    private CircleComment curComment;
    private FragmentActivity activity;
    private ViewGroup parent;

    public CircleCommentDetialListHolderProxy(FragmentActivity activity, ViewGroup parent) {
        this.activity = activity;
        this.parent = parent;
    }

    public void onBind(CircleArticle article,CircleComment curComment, Comment comment) {
        this.article = article;
        this.curComment = curComment;
        circleCommentDetailFragment = CircleCommentDetialFragment.newInstance(article, curComment, false);
        circleCommentDetailFragment.setLooskOrigin(false);
        // replace targets parent.getId(), so the parent needs an id that the activity's fragment
        // manager can find in its view hierarchy.
        activity.getSupportFragmentManager().beginTransaction().replace(parent.getId(),circleCommentDetailFragment).commitAllowingStateLoss();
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
        // Only mode 100 tears the fragment down; any other hide mode leaves it attached.
        if(hideMode == 100){
            if(circleCommentDetailFragment != null){
                // The fragment's own hide runs before the removal is queued.
                circleCommentDetailFragment.hide();
                //关闭 list界面，所有Fragment 都移除掉
                activity.getSupportFragmentManager().beginTransaction().remove(circleCommentDetailFragment).commitAllowingStateLoss();
            }
            this.article = null;
            circleCommentDetailFragment = null;
        }
    }

    /**
     * Same cleanup as onHide(100) except that the fragment's hide is not called first; a later
     * onBind then creates a fresh fragment.
     */
    public void moveToNext(){
        if(circleCommentDetailFragment != null){
            activity.getSupportFragmentManager().beginTransaction().remove(circleCommentDetailFragment).commitAllowingStateLoss();
        }
        this.article = null;
        circleCommentDetailFragment = null;
    }

    public boolean canViewScrollUp() {
        // The isAdded check keeps a detached fragment from being queried; with no fragment shown
        // this returns false.
        return circleCommentDetailFragment != null && circleCommentDetailFragment.isAdded()?circleCommentDetailFragment.canViewScrollUp():false;
    }

    public boolean onBackPressed() {
        return circleCommentDetailFragment != null && circleCommentDetailFragment.isAdded()?circleCommentDetailFragment.onBackPressed():false;
    }
}
