/*
 * Connects a screen's comment input to a single BottomOperateFragment that has no view of its own
 * and is looked up by a fixed tag. Each constructor either reuses a fragment already registered
 * under that tag or adds a new one, then gives it a BottomOperateHelper and a back-reference to
 * this object. Most public methods forward to that fragment. The reply target, article, fragment
 * name and statistic mode are stored here for the fragment to read through the getters. Both
 * constructors always assign the fragment, so the null checks in the forwarding methods do not
 * fire after construction.
 */
package qsbk.app.common.input;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.common.input.base.IHandleInput;
import qsbk.app.common.widget.SizeNotifierRelativeLayout;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.Comment;
import qsbk.app.utils.LogUtil;

public class HandleComment implements IHandleInput {

    /**
     * This tag is the only key used to find an existing fragment; changing it would let a restored
     * instance and a new one exist side by side.
     */
    private static final String FRAGMENT_TAG = "fragment_tag_bottom_comment_operate";

    private BottomOperateFragment bottomOperateFragment;
    private Comment mReplyCmt = null;
    private Article curArticle;
    private String statisticMode;

    public HandleComment(FragmentActivity fragmentActivity,View rootView){

        // Throws before touching the fragment manager, because everything after this point needs
        // the activity.
        if (fragmentActivity == null){
            throw new RuntimeException("fragmentActivity must not be null !!");
        }
        // The helper is built and all its panels hidden before the fragment is bound, so nothing
        // shows until showInput is called.
        BottomOperateHelper helper = initBottomInputHelper(rootView);
        FragmentTransaction transaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        // After the activity is recreated, its fragment manager can still hold the tagged
        // fragment; reusing it avoids adding a second one. A fragment of a different class under
        // this tag would fail the cast with ClassCastException.
        Fragment f = fragmentActivity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (f != null) {
            LogUtil.w("====================> aleady existed fragment ");
            bottomOperateFragment = (BottomOperateFragment)f;
        }else{
            bottomOperateFragment = new BottomOperateFragment();
            // The inner transaction.add call performs the add; VdsAgent receives the same
            // transaction, fragment and tag, plus the result of that call.
            VdsAgent.onFragmentTransactionAdd(transaction,bottomOperateFragment, FRAGMENT_TAG,
                    transaction.add(bottomOperateFragment,FRAGMENT_TAG));
            // commitAllowingStateLoss does not throw if the activity has already saved its state,
            // but the add can then be lost on restore. The commit is asynchronous, so the fragment
            // may not be attached yet when the setters below run.
            transaction.commitAllowingStateLoss();
            LogUtil.w("====================> add new  fragment ");
        }

        // Runs on both paths, so a reused fragment is rebound to this helper and this instance,
        // replacing whatever it held before.
        bottomOperateFragment.setBottomOperateHepler(helper);
        bottomOperateFragment.setHandleComment(this);
    }

    /**
     * Uses a helper the caller has already prepared; unlike the other constructor, it does not
     * call initView or hideAll.
     */
    public HandleComment(FragmentActivity fragmentActivity,BottomOperateHelper helper){
        if (fragmentActivity == null){
            throw new RuntimeException("fragmentActivity must not be null !!");
        }
        FragmentTransaction transaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        Fragment f = fragmentActivity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (f != null) {
            LogUtil.w("====================> aleady existed fragment ");
            bottomOperateFragment = (BottomOperateFragment)f;
        }else{
            bottomOperateFragment = new BottomOperateFragment();
            VdsAgent.onFragmentTransactionAdd(transaction,bottomOperateFragment, FRAGMENT_TAG,
                    transaction.add(bottomOperateFragment,FRAGMENT_TAG));
            transaction.commitAllowingStateLoss();
            LogUtil.w("====================> add new  fragment ");
        }
        bottomOperateFragment.setBottomOperateHepler(helper);
        bottomOperateFragment.setHandleComment(this);
    }

    private BottomOperateHelper initBottomInputHelper(View rootView){
        BottomOperateHelper mInputHelper = new BottomOperateHelper();
        mInputHelper.initView(rootView);
        mInputHelper.hideAll();
        return mInputHelper;
    }

    /**
     * Rebinds the back-reference together with the new helper, so the fragment keeps pointing at
     * this object.
     */
    public void setBottomOperateHelper(BottomOperateHelper helper){
        if (bottomOperateFragment != null){
            bottomOperateFragment.setBottomOperateHepler(helper);
            bottomOperateFragment.setHandleComment(this);
        }
    }

    /**
     * Stores the comment and passes it straight to the fragment's reply, so a null argument
     * reaches reply unchanged.
     */
    public void setReplyCmt(Comment mReplyCmt) {
        this.mReplyCmt = mReplyCmt;
        if (bottomOperateFragment != null){
            bottomOperateFragment.reply(mReplyCmt);
        }
    }

    /**
     * Starts as an empty string rather than null, so callers of the getter get a non-null value
     * until it is set.
     */
    private String curFragmentName = "";

    public void setCurFragmentName(String curFragmentName) {
        this.curFragmentName = curFragmentName;
    }

    public String getCurFragmentName() {
        return curFragmentName;
    }

    public void setCurArticle(Article curArticle) {
        this.curArticle = curArticle;
    }

    public Article getCurArticle() {
        return curArticle;
    }

    public Comment getReplyCmt() {
        return mReplyCmt;
    }

    public String getStatisticMode() {
        return statisticMode;
    }

    public void setStatisticMode(String model) {
        this.statisticMode = model;
    }

    /**
     * The listener is held by the fragment, not here; calling this again replaces the previous
     * listener.
     */
    public void setOnCommentSubmitLitener(OnCommentSubmitLitener<Comment> litener){
        if (bottomOperateFragment != null){
            bottomOperateFragment.setOnCommentSubmitLitener(litener);
        }
    }

    @Override
    public void setInputStateListener(IInputState state){
        if (bottomOperateFragment != null){
            bottomOperateFragment.setInputStateListener(state);
        }
    }

    @Override
    public void resetInputStatus() {
        if (bottomOperateFragment != null){
            bottomOperateFragment.resetInputStatus();
        }
    }

    @Override
    public void showInput() {
        if (bottomOperateFragment != null){
            bottomOperateFragment.showInput();
        }
    }

    @Override
    public void setOutSizeNotifierRelativeLayoutDelegate(SizeNotifierRelativeLayout.SizeNotifierRelativeLayoutDelegate delegate) {
        if (bottomOperateFragment != null){
            bottomOperateFragment.setOutSizeNotifierRelativeLayoutDelegate(delegate);
        }
    }

    @Override
    public void bindViewAbove(View view,View currentView) {
        if (bottomOperateFragment != null){
            bottomOperateFragment.bindViewAbove(view,currentView);
        }
    }
}
