/*
 * Runs a full-screen video view with a draggable comment panel over it, inside a container that
 * the caller has already inflated. The constructor keeps that container invisible and wires the
 * player, seek bar, gestures, close buttons and the FooterDragLayout callbacks. bindArticleAndShow
 * moves a list cell's player into this view and animates the header down; when that resize ends,
 * the comment list is loaded once for the new article. A sub-comment click slides a detail panel
 * over the list, and commentDetaiShow decides which panel the drag layout captures and what back
 * and drag release do. A resize end that reports hide equal to 1 calls hide(), which ends the page
 * statistics and makes the container invisible.
 */
package qsbk.app.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mobstat.StatService;

import qsbk.app.R;
import qsbk.app.business.media.common.IQBPlayer;
import qsbk.app.business.media.video.ImmersionDragControlView;
import qsbk.app.business.media.video.QBPlayerView;
import qsbk.app.business.share.ShareUtils;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.common.widget.AnimImageView;
import qsbk.app.common.widget.AspectRatioImageView;
import qsbk.app.common.widget.Immersion.FooterDragLayout;
import qsbk.app.common.widget.SeekView;
import qsbk.app.common.widget.listener.CommentDetailClickListener;
import qsbk.app.common.widget.video.VideoImmersionNoNextOverlay;
import qsbk.app.common.widget.video.immersion2.VideoGestureLayout2;
import qsbk.app.common.widget.video.immersion2.VideoImmersionCell2;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.Comment;
import qsbk.app.qarticle.detail.slide.CommentDetialListHolderProxy;
import qsbk.app.qarticle.detail.slide.CommentListHolderProxy;
import qsbk.app.utils.KeyboardUtils;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.SchedulerUtils;
import qsbk.app.utils.UIHelper;

/**
 * Holder 以基于"视频拖沓布局"，加入评论系统
 * 存在的场景点击某个小视频布局，进入全屏播放模式。在布局中可见，评论，分享按钮，因此通过这个类实现该布局。
 */


public class CommentsWithVideoHolder2 implements CommentDetailClickListener, VideoImmersionNoNextOverlay.OnOverlayButtonClick {
    /**
     * Used as the page name for the StatService onPageStart call in show() and the onPageEnd call
     * in hide(), so those two calls are meant to come in pairs.
     */
    public static final String TAG = "immersion_video_comment";

    private Activity mActivity;

    /**
     * Set to true only in show() and to false only in gone(); isShow() exposes it.
     */
    private boolean isShow;//当前holder控件是否显示



    /**
     * Set in onArticleBind and read by stats events, share callbacks, the lazy list binding and
     * drag-release rebinding. It stays null until a cell whose item is an Article has been bound.
     */
    Article mCurrentArticle;// 当前正在显示的item类型
    /**
     * Set by onSubCommentClick so that a downward drag release on the detail panel can rebind the
     * same comment.
     */
    private Comment mTopComment;//被点击的当前二级回复评论

    private AnimImageView animImageView;

    private GestureDetector gestureDetector;


    //contentView是包含了窗口大部分字控件镀锡的容器
    private final View contentView;
    /*播放窗口*/
    QBPlayerView mVideoPlayerView;
    //预览图，当前占位用，触发播放的时候显示
    AspectRatioImageView mVideoPreView;

        /*播放窗口顶层*/

    ImmersionDragControlView mControlView;
    FrameLayout mCommentLayout;//评论列表区域control layout
    FrameLayout mCommentDetailLayout;//评论详情列表区域
    VideoImmersionNoNextOverlay mOverlayView;//控制是否显示评论结束全屏遮罩层控制布局

    VideoGestureLayout2 mVideoGestureLayout;//手势布局控制 主要控制是否显示置前


    /*播放窗口顶层*/
        /*显示评论列表的父容器*/
    private FooterDragLayout mFooterDragLayout;
    private View mCommentListContainer;
    private View mCommentDetailContainer;
    private View backView;
    /**
     * True from the start of showCommentDetail until the closing animation in closeCommentDetail
     * ends. Every drag-layout callback branches on it.
     */
    private boolean commentDetaiShow;
    /**
     * A positive value is applied in initWidget; setBackViewTopMargin stores the value and applies
     * it at once.
     */
    private int mBackViewTopMarin;

    /**
     * Set by bindArticleAndShow and cleared at the first non-hiding resize end while the detail
     * panel is closed, so the list binds each new article once, after the header animation.
     */
    private boolean newArticleBind;

    CommentListHolderProxy mCommentListHolder;
    CommentDetialListHolderProxy mCommentDetailViewHolder;

    View mCommentDetailCloseView;
    View mCommentListCloseView;

    ShareUtils.OnArticleShareStartListener onArticleShareListener;

    /*构造函数*/
    public CommentsWithVideoHolder2(FragmentActivity activity, ViewGroup parent, ShareUtils.OnArticleShareStartListener mOnArticleShareListener) {
        mActivity = activity;
        onArticleShareListener = mOnArticleShareListener;
        // The container starts invisible, so nothing shows until bindArticleAndShow makes it
        // visible.
        contentView = parent;
        //初始化当前窗口
        contentView.setVisibility(View.INVISIBLE);

        // initWidget finds every child by id, so the parent must already hold the layout that
        // contains them.
        initWidget(contentView);
    }


    /**
     * 初始化内部控件
     *
     * @param root
     */


    private void initWidget(View root) {

        animImageView = root.findViewById(R.id.anim_imageview_id);

        mCommentListContainer = root.findViewById(R.id.comments_container);
        mCommentLayout = root.findViewById(R.id.comments_content);
        mCommentDetailContainer = root.findViewById(R.id.comment_detail_container);
        mCommentDetailLayout = root.findViewById(R.id.comment_detail_content);
        mCommentListCloseView = root.findViewById(R.id.comment_list_close);

        mOverlayView = root.findViewById(R.id.overlay);
        mOverlayView.setOnOverlayButtonClicklistener(this);
        mVideoPreView = root.findViewById(R.id.video_preview);
        mVideoPlayerView = root.findViewById(R.id.video_player_view);
        mVideoPlayerView.setVideoSizeMode(2);
        // Reports "cShow" and selects the back view only when the control layer becomes visible
        // with zero delay; reports "cStop" when the player enters the pause state. backView is
        // assigned further down in initWidget, so these callbacks depend on it being set before
        // the player reports any change.
        mVideoPlayerView.addOnMinutiaListener(new QBPlayerView.OnMinutiaListener() {
            @Override
            public void onControlLayerVisible(int visDelay) {
                backView.setSelected(visDelay == 0);
                if (visDelay == 0) {
                    reportClickEvent(mCurrentArticle, "cShow");
                }
            }

            @Override
            public void onPlayStateChanged(IQBPlayer wp, int oldState, int newState) {
                super.onPlayStateChanged(wp, oldState, newState);
                if (newState == IQBPlayer.PlayState.STATE_PAUSE) {
                    reportClickEvent(mCurrentArticle, "cStop");
                }
            }
        });
        // The seek bar is looked up inside the player view and may be missing. Only the start of a
        // user drag is reported, as "cDrag".
        SeekView seekView = mVideoPlayerView.findViewById(R.id.iplayer_seekbar);
        if (seekView != null){
            seekView.addOnSeekViewChangeListener(new SeekView.OnSeekViewChangeListener() {
                @Override
                public void onProgressChanged(SeekView seekView, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekView seekView) {
                    reportClickEvent(mCurrentArticle, "cDrag");
                }

                @Override
                public void onStopTrackingTouch(SeekView seekView) {

                }
            });
        }
        mControlView = root.findViewById(R.id.iplayer_control_view);
        mVideoGestureLayout = root.findViewById(R.id.iplayer_guesture_view);

        //setting gesture listener
        gestureDetector=getGestureDetector(root.getContext());
        mVideoGestureLayout.setGestureDetector(gestureDetector);

        // Closing the list animates the header to its max size, the same step as an upward drag
        // release on the list.
        mCommentListCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFooterDragLayout.animateHeaderToMaxSize();
            }
        });

        mCommentDetailCloseView = root.findViewById(R.id.comment_detail_close);
        mCommentDetailCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCommentDetail();
            }
        });


        mFooterDragLayout = root.findViewById(R.id.drag_layout);
        //扩展拖拽切换布局
        mFooterDragLayout.setOnHeaderResizeListener(new FooterDragLayout.OnHeaderResizeListener() {
            @Override
            public void onHeaderResizeStart(int target) {
                // Target 1 hides the list at stage 0 and target 2 shows it at stage 0. The
                // matching stage-100 calls come from onHeaderResizeEnd.
                if (target == 1) {
                    getCommentListHolder().onHide(0);
                }
                if (target == 2) {
                    getCommentListHolder().onShow(0);
                }

            }

            @Override
            public void onHeaderResizeEnd(int hide) {
                // With hide equal to 1 the whole mode ends: the list hides at stage 100, then
                // hide() stops stats and hides the container. Otherwise a pending new article is
                // bound and shown only when the detail panel is closed. While the detail panel is
                // open the flag stays set, so a later resize end still loads the list.
                if (hide == 1) {
                    //这个方法的实现是，如果设置了hide，就需要对外吧自身进行隐藏
                    getCommentListHolder().onHide(100);
                    hide();
                } else if (newArticleBind) {
                    if (!commentDetaiShow) {
                        newArticleBind = false;
                        getCommentListHolder().setArticle(mCurrentArticle);
                        getCommentListHolder().onShow(100);
                    }
                }
            }

            @Override
            public boolean willResizeHeader() {
                // The header cannot be resized while the detail panel is open; only the detail
                // container drags then.
                return !commentDetaiShow;
            }

            @Override
            public boolean tryCaptureView(View child, int pointId) {
                // Only the container that is active at the moment can be captured, so a touch on
                // the hidden one never starts a drag.
                if (commentDetaiShow) {
                    return child == mCommentDetailContainer;
                } else {
                    return child == mCommentListContainer;
                }
            }

            @Override
            public boolean willProcessDragEvent() {
                // The drag is handled only when the active list cannot scroll up any further, that
                // is, when it sits at its top. Otherwise the gesture scrolls the list.
                if (commentDetaiShow) {
                    return !getCommentDetailHolder().canViewScrollUp();
                } else {
                    return !getCommentListHolder().canViewScrollUp();
                }
            }

            @Override
            public View getDragableChild() {
                if (commentDetaiShow) {
                    return mCommentDetailContainer;
                } else {
                    return mCommentListContainer;
                }
            }

            @Override
            public void onViewDragRelease(View child, boolean isDragedUp) {
                // On the detail panel an upward release closes it and a downward release calls
                // showCommentDetail again. Because the flag is already true, that call only
                // animates the panel back to the top. On the list an upward release goes to max
                // header size and a downward release goes to min.
                if (commentDetaiShow) {
                    if (isDragedUp) {
                        closeCommentDetail();
                    } else {
                        showCommentDetail(mCurrentArticle, mTopComment);
                    }
                } else {
                    if (isDragedUp) {
                        mFooterDragLayout.animateHeaderToMaxSize();
                    } else {
                        mFooterDragLayout.animateHeaderToMinSize();
                    }
                }
            }
        });
        backView = root.findViewById(R.id.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        if (mBackViewTopMarin > 0) {
            initBackViewMarginTop();
        }
    }


    //动态加载评论列表
    public CommentListHolderProxy getCommentListHolder() {
        // Created lazily. The container is emptied first so the proxy starts with no children.
        // Passing this as the click listener routes sub-comment clicks back to onSubCommentClick.
        if (mCommentListHolder == null) {
            mCommentLayout.removeAllViews();
            mCommentListHolder = new CommentListHolderProxy((FragmentActivity) mActivity, mCommentLayout, this);
        }
        return mCommentListHolder;
    }

    public CommentDetialListHolderProxy getCommentDetailHolder() {
        // Created lazily in the same way as the list proxy, but without a click listener.
        if (mCommentDetailViewHolder == null) {
            mCommentDetailLayout.removeAllViews();
            mCommentDetailViewHolder = new CommentDetialListHolderProxy((FragmentActivity) mActivity, mCommentDetailLayout);
        }
        return mCommentDetailViewHolder;
    }

    private void closeCommentDetail() {
        // The keyboard is hidden first and the close is posted to the main thread.
        // commentDetaiShow is cleared only in onAnimationEnd, so drag callbacks keep routing to
        // the detail panel until the slide-down finishes. ensureDragableView then runs with the
        // list as the active child.
        KeyboardUtils.hideSoftInput(mActivity);
        SchedulerUtils.runInMain(new Runnable() {
            @Override
            public void run() {
                getCommentDetailHolder().onHide(0);
                mFooterDragLayout.animateDragableViewToBottom(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        commentDetaiShow = false;
                        mFooterDragLayout.ensureDragableView();
                        getCommentDetailHolder().onHide(100);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        });

    }



    /**
     * Only Article items are bound. Any other item leaves the previous article and the player as
     * they were.
     */
    private void onArticleBind(VideoImmersionCell2 cell) {
        Object item = cell.getItem();
        if (item instanceof Article) {
            Article article = (Article) item;
            mCurrentArticle = article;
            //设置最小宽度为10像素，视频升到最顶层后可能使视频为空的情况
            mVideoPlayerView.setMinWidth(10);
            mVideoPlayerView.setVideoSizeMode(4);
            mVideoPlayerView.setAspectRatio(article.getVideoAspectratio());

            mVideoPreView.setResizeMode(0);
            mVideoPreView.setAspectRatio(article.getVideoAspectratio());
            // The control view gets the article's duration as a default before the player is
            // switched over.
            mControlView.defaultDuration = mCurrentArticle.getVideoDurationMs();

            // The preview image is requested at half the screen width in both dimensions, for
            // example 540 by 540 on a 1080-pixel-wide screen.
            FrescoImageloader.displayImage(mVideoPreView, article.absPicPath,
                    null, false, UIHelper.getScreenWidth() / 2, UIHelper.getScreenWidth() / 2);

            // Moves playback from the cell's player view into this holder's player view.
            QBPlayerView.switchPlayerToTarget(cell.playerView, mVideoPlayerView);
        }

    }


    public void showCommentDetail(final Article article, final Comment topComment) {
        // On first open the flag is set at once, the holder is shown at stage 0 and the container
        // slides to the top. Article and comment are bound only when that animation ends, followed
        // by stage 100. Calls made while the panel is already open only animate it to the top,
        // without rebinding.
        if (!commentDetaiShow) {
            commentDetaiShow = true;
            getCommentDetailHolder().onShow(0);
            mFooterDragLayout.animateDragableViewToTop(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    getCommentDetailHolder().onBind(article, topComment, null);
                    getCommentDetailHolder().onShow(100);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        } else {
            mFooterDragLayout.animateDragableViewToTop();

        }
    }

    public void reset() {
        mVideoPlayerView.setVideo("");
        mVideoPlayerView.reset();
    }

    /**
     * 页面初始化逻辑
     */
    public void init() {
        // Starts in the hidden state with the comment list reset.
        gone();
    }

    /**
     * 隐藏评论模式
     */

    public void gone() {
        // Unlike hide(), gone() does not end the StatService page or clear the preview image.
        isShow = false;
        KeyboardUtils.hideSoftInput(mActivity);
        getCommentListHolder().reset();
        contentView.setVisibility(View.INVISIBLE);
        if (mOnCommentModeVisibleListener != null) {
            mOnCommentModeVisibleListener.onHide();
        }
    }

    /**
     * 窗口显示的时候开始评论回复窗口
     */
    public void show() {
        // Visibility of the container is not changed here; bindArticleAndShow makes it visible
        // before calling this method.
        StatService.onPageStart(mActivity,TAG);
        isShow = true;
        mFooterDragLayout.animateHeaderToMinSize();
        if (mOnCommentModeVisibleListener != null) {
            mOnCommentModeVisibleListener.onVisible();

        }
    }

    /**
     * 窗口隐藏的时候结束评论回复系统
     */
    public void hide() {
        StatService.onPageEnd(mActivity,TAG);
        FrescoImageloader.displayImage(mVideoPreView, "", null);
        gone();
    }

    /**
     * 模拟返回窗口
     *
     * @return
     */
    public boolean onBack() {
        // While shown, back is handled in this order: close an open detail panel, let the list
        // consume it, or else collapse the header to max size. In each of these cases it returns
        // true. When not shown, the container is made invisible and false is returned, so the
        // caller handles back itself.
        if (contentView.isShown()) {
            if (getCommentDetailHolder() != null && commentDetaiShow) {
                closeCommentDetail();
                return true;
            }

            if (getCommentListHolder() != null && getCommentListHolder().onBackPressed()) {
                return true;
            }
            mFooterDragLayout.animateHeaderToMaxSize();
            return true;
        }
        contentView.setVisibility(View.INVISIBLE);
        return false;
    }


    @Override
    public void onSubCommentClick(View target, Article article, Comment comment) {
        // The comment is stored so that onViewDragRelease can rebind it later.
        mTopComment = comment;
        showCommentDetail(article, mTopComment);

    }

    public void bindArticleAndShow(VideoImmersionCell2 cell) {
        // Order matters here. The container becomes visible and the header is forced to max, then
        // the player is bound and the flag is set before show() animates to min size. The resize
        // end that follows loads the comments for this article.
        contentView.setVisibility(View.VISIBLE);
        mFooterDragLayout.forceHeaderMax();
        onArticleBind(cell);
        newArticleBind = true;
        show();
    }

    public void setOnCommentModeVisibleListener(OnCommentModeVisibleListener mOnCommentModeVisibleListener) {
        this.mOnCommentModeVisibleListener = mOnCommentModeVisibleListener;
    }

    OnCommentModeVisibleListener mOnCommentModeVisibleListener;

    public boolean isShow() {
        return isShow;
    }

    @Override
    public void onNext() {

    }

    @Override
    public void onWxShareClick(View target) {
        // Each share button forwards the current article with a fixed integer code. With no
        // listener set, the button does nothing.
        if (onArticleShareListener != null) {
            onArticleShareListener.onArticleShare(mCurrentArticle, target, 4);
        }
    }

    @Override
    public void onPYQShareClick(View target) {
        if (onArticleShareListener != null) {
            onArticleShareListener.onArticleShare(mCurrentArticle, target, 8);
        }
    }

    @Override
    public void onQQShareClick(View target) {
        if (onArticleShareListener != null) {
            onArticleShareListener.onArticleShare(mCurrentArticle, target, 3);
        }
    }

    @Override
    public void onReplayClick(View target) {
        // The event is reported before playback is restarted from its completed state.
        reportClickEvent(mCurrentArticle, "cRepeat");
        mVideoPlayerView.clearCompletedAndPlay();
    }

    /**
     * 通知页面不在显示状态
     */
    public static interface OnCommentModeVisibleListener {
        void onHide();

        void onVisible();
    }


    /*以下是窗口需要处理页面切换处理的操作切换事件*/

    protected int getContentViewId() {
        return R.layout.video_immersion_darg_layout_2;
    }

    public View getContentView() {
        return contentView;
    }

    public void onStop() {
        // Pauses the player; resume() calls play() on the same view.
        if (mVideoPlayerView != null) {
            mVideoPlayerView.pause();
        }
    }

    public void resume() {
        if (mVideoPlayerView != null) {
            mVideoPlayerView.play();
        }
    }

    public void onDestory() {
        // Only proxies that were actually created are destroyed; the lazy getters are not called
        // here, so no new proxy is built.
        if (mCommentListHolder != null) {
            mCommentListHolder.onDestory();
        }
        if (mCommentDetailViewHolder != null) {
            mCommentDetailViewHolder.onDestory();
        }
    }


    public void setBackViewTopMargin(int topMargin) {
        mBackViewTopMarin = topMargin;
        initBackViewMarginTop();
    }

    private void initBackViewMarginTop() {
        if (backView != null) {
            // The cast assumes the back view's layout params are MarginLayoutParams. If the view
            // has none yet, wrap-content params are created before the margin is set.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) backView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            layoutParams.topMargin = mBackViewTopMarin;
            backView.setLayoutParams(layoutParams);
        }
    }

    private GestureDetector getGestureDetector(Context mContext) {
        // A double tap plays the like animation at the touch point and posts a vote event on the
        // bus. A single tap hides the controls if they were visible at touch-down, or otherwise
        // schedules them to hide after a timeout.
        return new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
            /**
             * 双击事件，目前只实现了点赞功能
             * @param e
             * @return
             */
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                LogUtil.w("双击事件！！！");
                if(animImageView!=null){
                    animImageView.updateLoaction(e);
                    animImageView.like();
                }
                RxBusUtils.post(RxBusUtils.Tag.BUS_EVENT_VOTE_TO_CLICK,new Object());
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mControlView.isIsVisibleWhenTouchDown()){
                    mControlView.hide();
                } else {
                    mControlView.hideAfterTimeout();
                }
             return   super.onSingleTapUp(e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return super.onDoubleTapEvent(e);
            }
        });
    }


    private void reportClickEvent(Article article, String event) {
        // Delegates to the static reporter in VideoImmersionActivity2 and passes the article as
        // given, which may be null.
        VideoImmersionActivity2.reportClickEvent(article, event);
    }

}
