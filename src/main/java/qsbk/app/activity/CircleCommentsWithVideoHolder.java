/*
 * Runs a full-screen video page with a draggable comment panel beneath it. bindArticleAndShow
 * makes the container visible, moves playback from the tapped cell's player into this page's
 * player view, and starts the panel animation. A FooterDragLayout listener sends drag and resize
 * events to the comment list container, or to the comment-detail container while commentDetaiShow
 * is set. The list and detail proxies are created lazily and fill the two frames found in
 * initWidget. The overlay's share and replay buttons and the list's sub-comment clicks all call
 * back into this object.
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
import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.business.media.common.IQBPlayer;
import qsbk.app.business.media.video.ImmersionDragControlView;
import qsbk.app.business.media.video.QBPlayerView;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.common.widget.AnimImageView;
import qsbk.app.common.widget.AspectRatioImageView;
import qsbk.app.common.widget.Immersion.FooterDragLayout;
import qsbk.app.common.widget.listener.CircleCommentDetailClickListener;
import qsbk.app.common.widget.video.VideoImmersionNoNextOverlay;
import qsbk.app.common.widget.video.immersion2.CircleImmersionCell;
import qsbk.app.common.widget.video.immersion2.OnImmersionHostListener;
import qsbk.app.common.widget.video.immersion2.VideoGestureLayout2;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.model.qycircle.CircleComment;
import qsbk.app.qarticle.detail.slide.CircleCommentDetialListHolderProxy;
import qsbk.app.qarticle.detail.slide.CircleCommentListHolderProxy;
import qsbk.app.utils.KeyboardUtils;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.SchedulerUtils;
import qsbk.app.utils.UIHelper;

/**
 * Implements both the overlay button callbacks and the sub-comment click callback, so the overlay
 * and the comment list proxy report to the same instance.
 */
public class CircleCommentsWithVideoHolder implements VideoImmersionNoNextOverlay.OnOverlayButtonClick, CircleCommentDetailClickListener {
    public static final String TAG = "immersion_video_comment";
    OnImmersionHostListener mListener;
    private Activity mActivity;
    View mCommentListCloseView;
    View mCommentDetailCloseView;
    private FooterDragLayout mFooterDragLayout;
    ImmersionDragControlView mControlView;
    FrameLayout mCommentLayout;
    FrameLayout mCommentDetailLayout;
    private View mCommentListContainer;
    private View mCommentDetailContainer;
    CircleCommentListHolderProxy mCommentListHolder;
    CircleCommentDetialListHolderProxy mCommentDetailViewHolder;
    CircleArticle mCircle;
    AspectRatioImageView mVideoPreView;
    public QBPlayerView mVideoPlayerView;
    VideoImmersionNoNextOverlay mOverlayView;
    VideoGestureLayout2 mVideoGestureLayout;
    /**
     * Set at the start of showCommentDetail and cleared only when the close animation ends. It
     * decides which container the drag layout captures, whether the header may resize, and what
     * back does.
     */
    private boolean commentDetaiShow;
    OnCommentModeVisibleListener mOnCommentModeVisibleListener;
    private boolean isShow;
    /**
     * The last top comment passed to onSubCommentClick. It is reused when a drag on the detail
     * panel is released downward, to show the same detail again.
     */
    private CircleComment mTopComment;
    private View backView;

    /**
     * Set by bindArticleAndShow and consumed once in onHeaderResizeEnd, so the list is bound to a
     * new article only after the header resize finishes.
     */
    private boolean newArticleBind;
    private GestureDetector gestureDetector;

    private AnimImageView animImageView;

    private final View contentView;

    public View getContentView() {
        return contentView;
    }

    /**
     * The container starts invisible and appears only through bindArticleAndShow. initWidget must
     * run here because most later methods dereference the views it looks up.
     */
    public CircleCommentsWithVideoHolder(FragmentActivity activity, ViewGroup container, OnImmersionHostListener listener) {
        mActivity = activity;
        mListener = listener;
        contentView = container;
        contentView.setVisibility(View.INVISIBLE);
        // Each setVisibility call is paired with this agent call so the analytics SDK sees the
        // change.
        VdsAgent.onSetViewVisibility(contentView, View.INVISIBLE);
        initWidget(contentView);
    }


    private void initWidget(View contentView) {
        animImageView = contentView.findViewById(R.id.anim_imageview_id);

        mCommentListContainer = contentView.findViewById(R.id.comments_container);
        mCommentLayout = contentView.findViewById(R.id.comments_content);

        mCommentDetailContainer = contentView.findViewById(R.id.comment_detail_container);
        mCommentDetailLayout = contentView.findViewById(R.id.comment_detail_content);

        mCommentListCloseView = contentView.findViewById(R.id.comment_list_close);
        mOverlayView = contentView.findViewById(R.id.overlay);
        mOverlayView.setOnOverlayButtonClicklistener(this);
        mVideoPreView = contentView.findViewById(R.id.video_preview);
        //视频详情控制层
        mVideoPlayerView = contentView.findViewById(R.id.video_player_view);
        // This is the starting size mode; onCircleBind switches the player to mode 4 with the
        // article's aspect ratio.
        mVideoPlayerView.setVideoSizeMode(2);
        mVideoPlayerView.addOnMinutiaListener(new QBPlayerView.OnMinutiaListener() {
            @Override
            public void onControlLayerVisible(int visibility) {
                // The back button's selected state mirrors whether the player's control layer is
                // visible.
                backView.setSelected(visibility == View.VISIBLE);
            }

            @Override
            public void onPlayStateChanged(IQBPlayer player, int from, int to) {
                super.onPlayStateChanged(player, from, to);
            }
        });

        mControlView = contentView.findViewById(R.id.iplayer_control_view);
        mVideoGestureLayout = contentView.findViewById(R.id.iplayer_guesture_view);
        // The gesture layout feeds touches to this detector. Double and single taps are handled in
        // getGestureDetector.
        gestureDetector = getGestureDetector(contentView.getContext());
        mVideoGestureLayout.setGestureDetector(gestureDetector);

        mCommentListCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // This only starts the resize. The page is hidden later, in onHeaderResizeEnd, if
                // the resize ends with status 1.
                mFooterDragLayout.animateHeaderToMaxSize();
            }
        });

        mCommentDetailCloseView = contentView.findViewById(R.id.comment_detail_close);
        mCommentDetailCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                closeCommentDetail();
            }
        });
        mFooterDragLayout = contentView.findViewById(R.id.drag_layout);
        mFooterDragLayout.setOnHeaderResizeListener(new FooterDragLayout.OnHeaderResizeListener() {
            @Override
            public void onHeaderResizeStart(int status) {
                // At resize start the list proxy gets progress 0 for status 1 (hide) or status 2
                // (show); the matching calls with 100 come in onHeaderResizeEnd.
                if (status == 1) {
                    getCommentListHolder().onHide(0);
                }
                if (status == 2) {
                    getCommentListHolder().onShow(0);
                }
            }

            @Override
            public void onHeaderResizeEnd(int status) {
                if (status == 1) {
                    getCommentListHolder().onHide(100);
                    hide();

                } else if (newArticleBind && !commentDetaiShow) {
                    newArticleBind = false;
                    getCommentListHolder().setCircle(mCircle);
                    getCommentListHolder().onShow(100);
                }
            }

            @Override
            public boolean willResizeHeader() {
                // While the detail is open the header is locked, and drags move the detail
                // container instead.
                return !commentDetaiShow;
            }

            @Override
            public boolean tryCaptureView(View child, int mode) {
                // Only the container for the current mode can be captured. For example, with the
                // detail open this returns false for the list container.
                if (commentDetaiShow) {
                    return child == mCommentDetailContainer;
                } else {
                    return child == mCommentListContainer;
                }
            }

            @Override
            public boolean willProcessDragEvent() {
                if (commentDetaiShow) {
                    // The drag is handled only when the active list cannot scroll up any further,
                    // so scrolling inside the list wins.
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
            public void onViewDragRelease(View child, boolean shouldUp) {
                // Trace for detail mode released with shouldUp false: showCommentDetail finds
                // commentDetaiShow already true, so it only animates the container back to the top
                // and does not rebind.
                if (commentDetaiShow) {
                    if (shouldUp) {
                        closeCommentDetail();
                    } else {
                        showCommentDetail(mCircle, mTopComment);
                    }
                } else {
                    if (shouldUp) {
                        mFooterDragLayout.animateHeaderToMaxSize();
                    } else {
                        mFooterDragLayout.animateHeaderToMinSize();
                    }
                }

            }
        });

        backView = contentView.findViewById(R.id.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onBack();
            }
        });

        // Applies a margin stored by setBackViewTopMargin, if one is positive.
        if (mBackViewTopMarin > 0) {
            initBackViewMarginTop();
        }
    }

    /**
     * The frame is emptied before the proxy fills it. The proxy receives this object as its click
     * listener, so sub-comment clicks reach onSubCommentClick. The cast holds because the
     * constructor only accepts a FragmentActivity.
     */
    public CircleCommentListHolderProxy getCommentListHolder() {
        if (mCommentListHolder == null) {
            mCommentLayout.removeAllViews();
            mCommentListHolder = new CircleCommentListHolderProxy((FragmentActivity) mActivity, mCommentLayout, this);
        }
        return mCommentListHolder;
    }


    /**
     * Created lazily like the list proxy, but without a click listener.
     */
    public CircleCommentDetialListHolderProxy getCommentDetailHolder() {
        if (mCommentDetailViewHolder == null) {
            mCommentDetailLayout.removeAllViews();
            mCommentDetailViewHolder = new CircleCommentDetialListHolderProxy((FragmentActivity) mActivity, mCommentDetailLayout);
        }
        return mCommentDetailViewHolder;
    }

    /**
     * Hides the keyboard first, then runs the animation on the main thread. The detail proxy gets
     * onHide(0) before the slide down and onHide(100) after it.
     */
    private void closeCommentDetail() {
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
                        // The flag flips only when the animation ends, so drag routing treats the
                        // detail as open until then.
                        commentDetaiShow = false;
                        // Called after the flag is cleared, so getDragableChild now returns the
                        // list container.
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
     * Only CircleArticle items are bound; any other item leaves the previous article and player
     * state in place. mCircle.video is dereferenced, so the article must carry a video.
     */
    private void onCircleBind(CircleImmersionCell cell) {
        Object item = cell.getItem();
        if (item instanceof CircleArticle) {
            mCircle = (CircleArticle) item;
            mVideoPlayerView.setMinWidth(10);
            mVideoPlayerView.setVideoSizeMode(4);
            mVideoPlayerView.setAspectRatio(mCircle.video.getAspectRatio());

            mVideoPreView.setResizeMode(0);
            mVideoPreView.setAspectRatio(mCircle.video.getAspectRatio());

            //预览图片
            mControlView.defaultDuration = mCircle.video.getDurationMS();
            // The preview is requested at half the screen width in both dimensions; on a
            // 1080-pixel-wide screen that is 540 by 540.
            FrescoImageloader.displayImage(mVideoPreView, mCircle.video.picUrl, null, false,
                    UIHelper.getScreenWidth() / 2, UIHelper.getScreenWidth() / 2);

            // Playback is moved from the cell's player into this view, not started anew.
            QBPlayerView.switchPlayerToTarget(cell.playerView, mVideoPlayerView);
        }
    }

    /**
     * The flag is set before the animation, so drag routing switches at once. The data is bound
     * only when the slide to the top ends, between onShow(0) and onShow(100). If the detail is
     * already open, only the slide runs, and the passed circle and comment are not bound.
     */
    public void showCommentDetail(final CircleArticle circle, final CircleComment topComment) {
        if (!commentDetaiShow) {
            commentDetaiShow = true;
            getCommentDetailHolder().onShow(0);
            mFooterDragLayout.animateDragableViewToTop(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    getCommentDetailHolder().onBind(circle, topComment, null);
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

    /**
     * Clears the video source before resetting the player view.
     */
    public void reset() {
        mVideoPlayerView.setVideo("");
        mVideoPlayerView.reset();
    }

    public void init() {
        gone();
    }

    /**
     * Unlike hide, this does not end the analytics page or clear the preview. It hides the
     * keyboard, resets the list and notifies the visibility listener.
     */
    public void gone() {
        isShow = false;
        KeyboardUtils.hideSoftInput(mActivity);
        getCommentListHolder().reset();
        contentView.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(contentView, View.INVISIBLE);
        if (mOnCommentModeVisibleListener != null) {
            mOnCommentModeVisibleListener.onHide();
        }
    }

    /**
     * Does not change the container's visibility; bindArticleAndShow does that before calling
     * here. The onPageStart here is paired with onPageEnd in hide.
     */
    public void show() {
        StatService.onPageStart(mActivity, TAG);
        isShow = true;
        mFooterDragLayout.animateHeaderToMinSize();
        if (mOnCommentModeVisibleListener != null) {
            mOnCommentModeVisibleListener.onVisible();
        }
    }

    public void hide() {
        StatService.onPageEnd(mActivity, TAG);
        // An empty URL clears the preview image.
        FrescoImageloader.displayImage(mVideoPreView, "", null);
        gone();
    }

    /**
     * Returns true whenever the page is shown, trying in order: close the detail, let the list
     * consume back, or animate the header to max. When the page is not shown it returns false so
     * the caller handles back.
     */
    public boolean onBack() {
        if (contentView.isShown()) {
            if (getCommentDetailHolder() != null && commentDetaiShow) {
                closeCommentDetail();
                return true;
            } else if (getCommentListHolder() != null && getCommentListHolder().onBackPressed()) {
                return true;
            } else {
                mFooterDragLayout.animateHeaderToMaxSize();
                return true;
            }
        } else {
            contentView.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(contentView, View.INVISIBLE);
            return false;
        }
    }

    /**
     * The order matters. The container becomes visible, the header is forced to max so show() can
     * animate it to min, and the article is bound. newArticleBind is set before show() so the
     * resize end binds the list to this article.
     */
    public void bindArticleAndShow(CircleImmersionCell cell) {
        contentView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(contentView, View.VISIBLE);
        mFooterDragLayout.forceHeaderMax();
        onCircleBind(cell);
        newArticleBind = true;
        show();
    }

    public void setOnCommentModeVisibleListener(OnCommentModeVisibleListener l) {
        mOnCommentModeVisibleListener = l;
    }

    public static interface OnCommentModeVisibleListener {
        public void onVisible();

        public void onHide();
    }

    public boolean isShow() {
        return isShow;
    }

    @Override
    public void onNext() {

    }

    /**
     * Each share button forwards mCircle with its own fixed channel code to the host listener.
     */
    @Override
    public void onWxShareClick(View v) {
        mListener.onCircleShareTo(mCircle, 4);
    }

    @Override
    public void onPYQShareClick(View v) {
        mListener.onCircleShareTo(mCircle, 8);
    }

    @Override
    public void onQQShareClick(View v) {
        mListener.onCircleShareTo(mCircle, 3);
    }

    @Override
    public void onReplayClick(View v) {
        // Clears the player's completed state and plays again from the overlay.
        mVideoPlayerView.clearCompletedAndPlay();
    }

    /**
     * Pauses playback when the host stops; resume restarts it.
     */
    public void onStop() {
        if (mVideoPlayerView != null) {
            mVideoPlayerView.pause();
        }
    }

    public void resume() {
        if (mVideoPlayerView != null) {
            mVideoPlayerView.play();
        }
    }

    protected int getContentViewId() {
        return R.layout.video_immersion_darg_layout_2;
    }

    /**
     * Only destroys proxies that were already created. It reads the fields rather than the
     * getters, which would create the proxies.
     */
    public void onDestory() {
        if (mCommentListHolder != null)
            mCommentListHolder.onDestory();
        if (mCommentDetailViewHolder != null)
            mCommentDetailViewHolder.onDestory();

    }

    private int mBackViewTopMarin;

    /**
     * Stores the margin and applies it at once; initWidget also applies a stored positive value.
     */
    public void setBackViewTopMargin(int margin) {
        mBackViewTopMarin = margin;
        initBackViewMarginTop();
    }

    private void initBackViewMarginTop() {
        if (backView != null) {
            // Assumes the parent's layout params are MarginLayoutParams. If none are set yet,
            // wrap-content params are created to hold the margin.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) backView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            layoutParams.topMargin = mBackViewTopMarin;
            backView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Remembers the top comment so a drag release can show the same detail again.
     */
    @Override
    public void onSubCommentClick(View v, CircleArticle circle, CircleComment topComment) {
        mTopComment = topComment;
        showCommentDetail(circle, mTopComment);
    }

    /**
     * A double tap plays the like animation at the touch point and posts a vote event on the bus.
     * A single tap hides the controls if they were visible at touch down; otherwise it calls
     * hideAfterTimeout.
     */
    private GestureDetector getGestureDetector(final Context context) {
        GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                LogUtil.w("双击事件！！！");
                if (animImageView != null) {
                    animImageView.updateLoaction(e);
                    animImageView.like();
                }
                RxBusUtils.post(RxBusUtils.Tag.BUS_EVENT_VOTE_TO_CLICK, new Object());
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mControlView.isIsVisibleWhenTouchDown()) {
                    mControlView.hide();
                } else {
                    mControlView.hideAfterTimeout();
                }
                return super.onSingleTapUp(e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return super.onDoubleTapEvent(e);
            }
        });
        return gestureDetector;
    }
}
