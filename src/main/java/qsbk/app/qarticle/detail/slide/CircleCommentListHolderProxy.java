/*
 * Keeps a CircleJustCommentFragment listing a circle article's comments inside a parent container.
 * setCircle attaches the fragment, and onHide with mode 100 removes it. Scroll and back-press
 * queries are forwarded only while the fragment is added. The click listener given to the
 * constructor is handed to every fragment this proxy creates.
 */
package qsbk.app.qarticle.detail.slide;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import qsbk.app.common.widget.listener.CircleCommentDetailClickListener;
import qsbk.app.common.widget.qiushi.IPageLife;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.qycircle.detail.CircleJustCommentFragment;

public class CircleCommentListHolderProxy implements IPageLife {
    CircleJustCommentFragment circleCommentFragment;
    private FragmentActivity activity;
    private ViewGroup parent;
    private CircleCommentDetailClickListener commentDetailClickListener;

    public CircleCommentListHolderProxy(FragmentActivity activity, ViewGroup parent, CircleCommentDetailClickListener clickListener) {
        this.activity = activity;
        this.commentDetailClickListener = clickListener;
        this.parent = parent;
    }

    private CircleArticle circle;
    public void setCircle(CircleArticle circle) {
        // Rebuilding is skipped only when an equal circle is already shown in an added fragment. A
        // first call, a different circle, or a fragment removed by onHide all create a new
        // fragment and replace the container content. A null circle throws NullPointerException at
        // circle.id.
        if(this.circle != null && this.circle.equals(circle) && circleCommentFragment!=null && circleCommentFragment.isAdded()){
            return;
        }else{
            this.circle = circle;
            circleCommentFragment = CircleJustCommentFragment.newInstance(circle,false,circle.id,null,false,false);
            // The listener is attached before the commit, so comment-detail clicks are wired up
            // from the first display.
            circleCommentFragment.setOnCommentDetailClickListener(commentDetailClickListener);
            activity.getSupportFragmentManager().beginTransaction().replace(parent.getId(),circleCommentFragment).commitAllowingStateLoss();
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
            if(circleCommentFragment != null){
                //关闭 list界面，所有Fragment 都移除掉
                activity.getSupportFragmentManager().beginTransaction().remove(circleCommentFragment).commitAllowingStateLoss();
                circleCommentFragment = null;
                circle = null;
            }
        }
    }

    public boolean canViewScrollUp() {
        // Returns false when nothing is shown or the fragment is detached, and otherwise defers to
        // the fragment.
        return circleCommentFragment != null && circleCommentFragment.isAdded()?circleCommentFragment.canViewScrollUp():false;
    }

    public boolean onBackPressed() {
        return circleCommentFragment != null && circleCommentFragment.isAdded()?circleCommentFragment.onBackPressed():false;
    }
}
