/*
 * Drives an overlay that holds a comment list and a comment-detail panel inside a
 * FooterDragLayout, switching between them by drag and click. bindArticleAndShow makes the overlay
 * visible and animates it open, and the article reaches the list only when that resize ends. The
 * commentDetaiShow flag is the shared state: it decides which container the drag layout captures,
 * whose scroll position gates dragging, and which close path a click or release runs. Both holders
 * are created lazily on first access, and onBack unwinds detail, then list, then the whole
 * overlay.
 */
package qsbk.app.activity;

import android.animation.Animator;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.common.widget.Immersion.FooterDragLayout;
import qsbk.app.common.widget.listener.CommentDetailClickListener;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.Comment;
import qsbk.app.qarticle.detail.slide.CommentDetialListHolderProxy;
import qsbk.app.qarticle.detail.slide.CommentListHolderProxy;
import qsbk.app.utils.KeyboardUtils;
import qsbk.app.utils.SchedulerUtils;

/**
 * Passes itself to the list holder so sub-comment clicks come back through onSubCommentClick.
 */
public class CommentsWithImageHolder implements CommentDetailClickListener {
	private ViewGroup rootViewGroup;
	private Article mCurrentArticle;
	private FragmentActivity mActivity;
	private Comment mTopComment;
	private View viewHead;



	/**
	 * initView runs here, so the layout must contain every id it looks up.
	 */
	public CommentsWithImageHolder(FragmentActivity activity, ViewGroup viewRoot) {
		mActivity = activity;
		rootViewGroup = viewRoot;
		initView(rootViewGroup);
	}

	/**
	 * Lazy creation clears the host layout once before the proxy builds into it; later calls reuse
	 * the same instance.
	 */
	public CommentListHolderProxy getCommentListHolder() {
		if (mCommentListHolder == null) {
			mCommentLayout.removeAllViews();
			mCommentListHolder = new CommentListHolderProxy(mActivity, mCommentLayout, this);
		}
		return mCommentListHolder;
	}

	public CommentDetialListHolderProxy getCommentDetailHolder() {
		if (mCommentDetailViewHolder == null) {
			mCommentDetailLayout.removeAllViews();
			mCommentDetailViewHolder = new CommentDetialListHolderProxy(mActivity, mCommentDetailLayout);
		}
		return mCommentDetailViewHolder;
	}

	CommentDetialListHolderProxy mCommentDetailViewHolder;
	CommentListHolderProxy mCommentListHolder;
	private FooterDragLayout mFooterDragLayout;
	private ViewGroup mCommentLayout;

	public void initView(View containerView) {
		mFooterDragLayout = containerView.findViewById(R.id.foot_draglayout_id);
		mCommentDetailContainer = containerView.findViewById(R.id.comment_detail_container);
		this.mCommentListContainer = containerView.findViewById(R.id.comments_container);
		viewHead = containerView.findViewById(R.id.drag_header);
		mCommentLayout = containerView.findViewById(R.id.comments_content);
		mCommentDetailLayout = containerView.findViewById(R.id.comment_detail_content);
		containerView.findViewById(R.id.comment_list_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                VdsAgent.onClick(this, view);
				mFooterDragLayout.animateHeaderToMaxSize();
			}
		});
		containerView.findViewById(R.id.comment_detail_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                VdsAgent.onClick(this, view);
                closeCommentDetail();
			}
		});
		// A tap on the header closes the detail panel if it is open, otherwise it collapses the
		// list.
		viewHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (commentDetaiShow) {
                    closeCommentDetail();
                } else {
                    mFooterDragLayout.animateHeaderToMaxSize();
                }
			}
		});
		// animateHeaderToMaxSize is the close path and animateHeaderToMinSize the open path
		// throughout this class.
		mFooterDragLayout.setOnHeaderResizeListener(new FooterDragLayout.OnHeaderResizeListener() {

			@Override
			public void onHeaderResizeStart(int headerState) {
				// State 1 is treated as hiding the list and 2 as showing it; holders get 0 at the
				// start and 100 at the end.
				if (headerState == 1) {
					getCommentListHolder().onHide(0);
				}
				if (headerState == 2) {
					getCommentListHolder().onShow(0);
				}
			}

			@Override
			public void onHeaderResizeEnd(int headerState) {
				if (headerState == 1) {
					getCommentListHolder().onHide(100);
					gone();
				} else {
					// Loads the article only once per bindArticleAndShow, e.g. after binding, the
					// first open calls setArticle and clears the flag, and later re-opens do not
					// reload.
					if (newArticleBind) {
						newArticleBind = false;
						getCommentListHolder().setArticle(mCurrentArticle);
						getCommentListHolder().onShow(100);
					}
				}
			}

			@Override
			public boolean willResizeHeader() {
				// Header resizing stops while the detail is open, so drags move the detail panel
				// instead.
				return !commentDetaiShow;
			}

			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				if (commentDetaiShow) {
					return child == mCommentDetailContainer;
				} else {
					return child == mCommentListContainer;
				}
			}

			@Override
			public boolean willProcessDragEvent() {
				// Dragging starts only when the active list cannot scroll further up, so the list
				// scrolls first.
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
			public void onViewDragRelease(View releasedChild, boolean needClose) {
				// A release that is not far enough to close snaps the active panel back open.
				if (commentDetaiShow) {
					if (needClose) {
						closeCommentDetail();
					} else {
						showCommentDetail(mCurrentArticle, mTopComment);
					}
				} else {
					if (needClose) {
						mFooterDragLayout.animateHeaderToMaxSize();
					} else {
						mFooterDragLayout.animateHeaderToMinSize();
					}
				}
			}
		});
	}


	private View mCommentDetailContainer;
	private View mCommentListContainer;


	private ViewGroup mCommentDetailLayout;

	private boolean newArticleBind = false;

	public void init() {
	}


	public void setBackViewTopMargin(int top) {
	}

	public void show() {
	}

	/**
	 * forceHeaderMax first makes each show animation start from the collapsed state.
	 */
	public void bindArticleAndShow(Article article) {
		rootViewGroup.setVisibility(View.VISIBLE);
		VdsAgent.onSetViewVisibility(rootViewGroup, View.VISIBLE);
		mFooterDragLayout.forceHeaderMax();
		mCurrentArticle = article;
		newArticleBind = true;
		show();
		mFooterDragLayout.animateHeaderToMinSize();
	}


	/**
	 * Set true as soon as opening starts and cleared only after the close animation ends, so drags
	 * during the close still target the detail panel.
	 */
	private boolean commentDetaiShow;

	public void showCommentDetail(final Article article, final Comment topComment) {
		// A second call only re-animates to the top without rebinding.
		if (!commentDetaiShow) {
			commentDetaiShow = true;
			getCommentDetailHolder().onShow(0);
			mFooterDragLayout.animateDragableViewToTop(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {

				}

				@Override
				public void onAnimationEnd(Animator animation) {
					// Binding waits for the animation to end; the third argument is null.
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

	private void closeCommentDetail() {
		// Hides the keyboard before the panel slides down.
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
						// Runs after the flag is cleared, when getDragableChild already returns
						// the list container.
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
	 * INVISIBLE rather than GONE, so the overlay keeps its layout space; the list holder is reset
	 * for the next article.
	 */
	public void gone() {
		KeyboardUtils.hideSoftInput(mActivity);
		getCommentListHolder().reset();
		rootViewGroup.setVisibility(View.INVISIBLE);
		VdsAgent.onSetViewVisibility(rootViewGroup, View.INVISIBLE);
	}

	@Override
	public void onSubCommentClick(View view, Article article, Comment topComment) {
		// Kept so onViewDragRelease can snap the detail back open with the same top comment.
		mTopComment = topComment;
		showCommentDetail(article, topComment);
	}


	public boolean onBack() {
		// When the overlay is not on screen, false lets the activity handle back.
		if (!rootViewGroup.isShown()) {
			rootViewGroup.setVisibility(View.INVISIBLE);
			VdsAgent.onSetViewVisibility(rootViewGroup, View.INVISIBLE);
			return false;
		}
		if (getCommentDetailHolder() != null && commentDetaiShow) {
			closeCommentDetail();
			return true;
		}
		if (getCommentListHolder() != null && getCommentListHolder().onBackPressed()) {
			return true;
		}
		// Fallback collapses the whole overlay and still consumes the back press.
		mFooterDragLayout.animateHeaderToMaxSize();
		return true;
	}
}
