/*
 * Connects a circle article screen with a CircleBottomOperateFragment that runs the bottom input
 * bar. The constructor builds a BottomOperateHelper on the given container with every input
 * hidden. It then reuses the fragment found under FRAGMENT_TAG or adds a new one, and wires the
 * helper and this object into it. The current article, reply target, main comment and statistic
 * mode are stored here so the fragment can read them back. Most other methods forward to the
 * fragment when it exists.
 */
package qsbk.app.common.input;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.common.input.base.IHandleInput;
import qsbk.app.common.widget.SizeNotifierRelativeLayout;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.model.qycircle.CircleComment;
import qsbk.app.utils.LogUtil;

/**
 * 负责在文章详情页和底部输入按钮之间通信， 以及评论提交
 */
public class CircleHandleComment implements IHandleInput {

    /**
     * Set by setReplyCmt or setJustReplyCmt and read through getReplyCmt.
     */
    private CircleComment mReplyCmt = null;
    private CircleComment mMainComment = null;
    private CircleArticle curArticle;
    private String statisticMode;
    /**
     * One fragment per activity is found under this tag, so constructing this class again reuses
     * that fragment.
     */
    protected static final String FRAGMENT_TAG = "fragment_tag_bottom_comment_operate_circle";
    private CircleBottomOperateFragment bottomOperateFragment;

    public CircleHandleComment(FragmentActivity fragmentActivity, View container) {
        // Fails fast, because the fragment manager comes from the activity.
        if (fragmentActivity == null) {
            throw new RuntimeException("fragmentActivity must not be null !!");
        }
        BottomOperateHelper bottomOperateHepler = initBottomInputHelper(container);
        // The transaction is begun before the lookup but is committed only in the add branch.
        FragmentTransaction fragmentTransaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        Fragment fragmentByTag = fragmentActivity.getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragmentByTag != null) {
            LogUtil.w("====================> aleady existed fragment ");
            // A fragment that already exists keeps its state, but its helper and handler are
            // replaced by the wiring below.
            bottomOperateFragment = (CircleBottomOperateFragment) fragmentByTag;
        } else {
            bottomOperateFragment = new CircleBottomOperateFragment();
            // The fragment is added by tag only, with no container view.
            FragmentTransaction add = fragmentTransaction.add(bottomOperateFragment, FRAGMENT_TAG);
            VdsAgent.onFragmentTransactionAdd(fragmentTransaction, bottomOperateFragment, FRAGMENT_TAG, add);
            // Commits allow state loss, and the commit runs asynchronously, so a new fragment may
            // not yet be added when the constructor returns.
            add.commitAllowingStateLoss();
            LogUtil.w("====================> add new  fragment ");
        }
        // This wiring runs for both the reused fragment and the new one.
        bottomOperateFragment.setBottomOperateHepler(bottomOperateHepler);
        bottomOperateFragment.setHandleComment(this);
    }

    private BottomOperateHelper initBottomInputHelper(View container) {
        // A fresh helper is bound to the container, with every input hidden until one is shown.
        BottomOperateHelper bottomOperateHepler = new BottomOperateHelper();
        // 绑定主view
        bottomOperateHepler.initView(container);
        // 隐藏所有的输入操作
        bottomOperateHepler.hideAll();
        return bottomOperateHepler;
    }

    /**
     * Swaps the fragment's helper and re-attaches this handler, because setting a helper rebuilds
     * the button listener.
     */
    public void setBottomOperateHelper(BottomOperateHelper bottomOperateHepler) {
        if (bottomOperateFragment != null) {
            bottomOperateFragment.setBottomOperateHepler(bottomOperateHepler);
            bottomOperateFragment.setHandleComment(this);
        }
    }

    public void showTipsOnce() {
        if (bottomOperateFragment != null) {
            bottomOperateFragment.postShowTips();
        }
    }

    /**
     * 设置二级回复主评论
     *
     * @param cmt
     */
    public void setReplyCmt(CircleComment cmt) {
        // The target is stored first, so the fragment reads the new value when it handles the
        // reply.
        setJustReplyCmt(cmt);
        if (bottomOperateFragment != null) {
            bottomOperateFragment.reply(cmt);
        }
    }

    /**
     * 获取主评论
     *
     * @return
     */
    public CircleComment getMainComment() {
        return mMainComment;
    }

    /**
     * 设置主评论
     *
     * @param cmt
     */
    public void setMainComment(CircleComment cmt) {
        this.mMainComment = cmt;
    }

    /**
     * 设置一级评论
     *
     * @param cmt
     */
    public void setJustReplyCmt(CircleComment cmt) {
        this.mReplyCmt = cmt;
    }

    public void setCurArticle(CircleArticle curArticle) {
        this.curArticle = curArticle;
        // Keeps the fragment's own article field in step with the value stored here.
        if (bottomOperateFragment != null) {
            bottomOperateFragment.setCurrentArticle(curArticle);
        }
    }

    public CircleArticle getCurArticle() {
        return curArticle;
    }

    public CircleComment getReplyCmt() {
        return mReplyCmt;
    }

    public String getStatisticMode() {
        return statisticMode;
    }

    public void setStatisticMode(String statisticMode) {
        this.statisticMode = statisticMode;
    }


    public void setOnCommentSubmitLitener(OnCommentSubmitLitener<CircleComment> l) {
        if (bottomOperateFragment != null) {
            bottomOperateFragment.setOnCommentSubmitLitener(l);
        }
    }


    /**
     * 通知
     * @param iInputState
     */
    @Override
    public void setInputStateListener(IInputState iInputState) {
        if(bottomOperateFragment!=null){
            bottomOperateFragment.setInputStateListener(iInputState);
        }
    }

    public void showAudio(boolean isShow) {
        if(bottomOperateFragment!=null){
            bottomOperateFragment.showAudio(isShow);
        }
    }

    protected String getDraftKey() {
        // Keys are kept apart per article. Example: article 42 gives
        // "draftCircleCommentContent_42" here and "draftCircleCommentContent@_42" below. Both
        // return "" when no article is set.
        return curArticle == null ? "" : "draftCircleCommentContent_" + curArticle.id;
    }

    protected String getReplyInfoKey() {
        return curArticle == null ? "" : "draftCircleCommentContent@_" + curArticle.id;
    }

    @Override
    public void resetInputStatus() {
        if (bottomOperateFragment != null) {
            bottomOperateFragment.resetInputStatus();
        }
    }

    @Override
    public void showInput() {
        if (bottomOperateFragment != null) {
            bottomOperateFragment.showInput();
        }
    }

    @Override
    public void setOutSizeNotifierRelativeLayoutDelegate(SizeNotifierRelativeLayout.SizeNotifierRelativeLayoutDelegate delegate) {
        if (bottomOperateFragment != null) {
            bottomOperateFragment.setOutSizeNotifierRelativeLayoutDelegate(delegate);
        }
    }

    @Override
    public void bindViewAbove(View rootView, View contentView) {
        if (bottomOperateFragment != null) {
            bottomOperateFragment.bindViewAbove(rootView, contentView);
        }
    }

    /**
     * 提交评论后清空输入内容
     */
    public void clearInputContent() {
        if (bottomOperateFragment != null) bottomOperateFragment.clearInputContent();
    }

    public boolean isInputShow() {
        // True only once the fragment is attached, so it can be false right after the constructor
        // adds a new fragment.
        return bottomOperateFragment != null && bottomOperateFragment.isAdded();
    }
}
