/*
 * Sizes a header view and a draggable child as one unit: the header's height always follows the
 * top edge of the draggable child below it. A ViewDragHelper moves that child vertically, never
 * above mMinHeaderHeight, and each move resizes the header. ValueAnimators can also shrink or grow
 * the header, or slide the child to the minimum line or to the bottom. Shared flags (isInDraging,
 * isInAnimation, mAnimatingToTop, mHasAnimatedToMin) decide whether touches are intercepted and
 * whether onLayout may reposition children. An OnHeaderResizeListener supplies the draggable
 * child, approves captures and receives release and resize callbacks.
 */
package qsbk.app.common.widget.Immersion;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import qsbk.app.R;

@SuppressLint({"NewApi", "InlinedApi"})
public class FooterDragLayout extends FrameLayout{

	public final static String TAG = "immersion " + FooterDragLayout.class.getSimpleName();
	
	private boolean isInDraging;
	
	// Lowest top the draggable child may reach, so also the smallest header height; set once in
	// init from the screen width and 0 if that width is 0.
	int mMinHeaderHeight;
	
	ViewDragHelper mViewDragHelper;
	OnHeaderResizeListener mOnHeaderResizeListener;
	
	View mHeaderView;
	View mDragableView;
	
	private static final float OVER_MID_FACTOR = 0.2f;
	
	private static final float PHONE_NORMAL_SCREEN = 16 / 9f;
	private static final float PHONE_NORMAL_720P = 1280f;
	private static final float PHONE_NORMAL_1080P = 1920f;
	
	public static final int MIN_HEADER_HEIGHT = 204;
	public static final int FSMALLER_HEADER_HEIGHT = 180;
	public static final int FINAL_MIN_HEADER_HEIGHT = 140;
	
	private static final int durationTime = 300;
	
	private WindowInsetsCompat mLastInsets;
	
	public FooterDragLayout(Context context) {
		this(context, null);
	}
	
	public FooterDragLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public FooterDragLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHeaderView = findViewById(R.id.drag_header);
	}
	
	private int mTouchSlop;
    private float mPrevMotionX;
    private float mPrevMotionY;
	
	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		if (screenWidth != 0) {
            	// 16:9 header height for the screen width
            	mMinHeaderHeight = 9 * screenWidth/ 16;
        }
		// The helper is fed from onInterceptTouchEvent, onTouchEvent and dispatchTouchEvent; this
		// callback decides what may be captured and where it may go.
		mViewDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {

			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				// Capture needs both a completed call to animateHeaderToMinSize and the listener's
				// approval; the captured child becomes the new draggable view.
				if (mHasAnimatedToMin &&
						mOnHeaderResizeListener != null &&
						mOnHeaderResizeListener.tryCaptureView(child, pointerId)){
					mDragableView = child;
					isInDraging = true;
					return true;
				}
				return false;
			}

			@Override
			public int clampViewPositionVertical(View child, int top, int dy) {
				// Keeps the child from rising past the minimum line; with min 607, a proposed top
				// of 500 becomes 607, while any larger top is accepted.
				if (top < mMinHeaderHeight)
					return mMinHeaderHeight;
				return top;
			}

			@Override
			public void onViewPositionChanged(View changedView, int left,
					int top, int dx, int dy) {
				super.onViewPositionChanged(changedView, left, top, dx, dy);
				
				if (mOnHeaderResizeListener == null || !mOnHeaderResizeListener.willResizeHeader())
					return;
						
				// The child's new top becomes the header height, so the header fills exactly the
				// space above the dragged child.
				relayoutHeaderViewWithHeight(top);
			}

			@Override
			public void onViewReleased(View releasedChild, float xvel,
					float yvel) {
				super.onViewReleased(releasedChild, xvel, yvel);
				
				if (mOnHeaderResizeListener != null) {
					// With min 607 and a child 1313 high, the threshold is 607 + 0.2 * 1313 =
					// 869.6, so a release at top 900 reports overMid true.
					boolean overMid = releasedChild.getTop() > mMinHeaderHeight + OVER_MID_FACTOR * releasedChild.getMeasuredHeight();
					mOnHeaderResizeListener.onViewDragRelease(releasedChild, overMid);
				}
				
				// Clearing this lets onLayout reposition children again.
				isInDraging = false;
			}
		});
	}
	
	@Override
	public void setFitsSystemWindows(boolean fitSystemWindows) {
		super.setFitsSystemWindows(fitSystemWindows);
		requestLayout();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Extra handling runs only with the header at minimum size and no move-to-top animation
		// running; otherwise the event goes straight to the children.
		if (isHeaderHeightMin() && !mAnimatingToTop) {
			int action = ev.getActionMasked();
			float x = ev.getX();
            float y = ev.getY();
            if(action == MotionEvent.ACTION_DOWN) {
            	// Feeds the down event to the helper so it records the gesture start before any
            	// later manual capture.
            	isViewDragHelperInterceptTouchEvent(ev);
            	mPrevMotionX = x;
                mPrevMotionY = y;
            }
            else if(action == MotionEvent.ACTION_MOVE) {
                float xDiff = x - mPrevMotionX;
                float yDiff = y - mPrevMotionY;
                mPrevMotionX = x;
                mPrevMotionY = y;
                // The deltas are per event, not cumulative: one move event must go downward by
                // more than the touch slop and be more vertical than horizontal.
                if (yDiff > mTouchSlop && Math.abs(yDiff) > Math.abs(xDiff)) {
                	int pointerId = ev.getPointerId(0);
                	// Captures mDragableView directly, bypassing the helper's own slop check, once
                	// the listener approves this pointer.
                	if (mOnHeaderResizeListener != null && mOnHeaderResizeListener.tryCaptureView(mDragableView, pointerId))
                		mViewDragHelper.captureChildView(mDragableView, ev.getPointerId(0));
                }
            } 
            
            try {
            	return super.dispatchTouchEvent(ev);
            }
            catch(Throwable t) {
            }
		}
		else {
			try {
            	return super.dispatchTouchEvent(ev);
            }
            catch(Throwable t) {
            }
		}
		return false;
	}
	
	// Set as soon as the shrink animation starts and cleared by animateHeaderToMaxSize; it enables
	// tryCaptureView and child repositioning at the minimum line.
	boolean mHasAnimatedToMin;
	
	boolean isHeaderHeightMin() {
		return mHasAnimatedToMin || mHeaderView.getHeight() == mMinHeaderHeight;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// No interception while moving to the top, so the animation is not disturbed by a new
		// drag.
		if (mAnimatingToTop) {
			return false;
		}
		else if (!isHeaderHeightMin()) {
			// While the header is above minimum size the helper alone decides; at minimum size the
			// listener must also opt in through willProcessDragEvent.
			return mViewDragHelper.shouldInterceptTouchEvent(ev);
		}
		else if (mOnHeaderResizeListener != null && 
			mOnHeaderResizeListener.willProcessDragEvent() &&
			mViewDragHelper.shouldInterceptTouchEvent(ev)) {
			return true;
		}
		return false;
	}
	
	public boolean isViewDragHelperInterceptTouchEvent(MotionEvent ev) {
		try{
			return mViewDragHelper.shouldInterceptTouchEvent(ev);
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Always returns true so this layout keeps getting the rest of the gesture once it has
		// intercepted it.
		try{
			mViewDragHelper.processTouchEvent(ev);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return true;
	}
	
	// Header height set by drags and animations; 0 means the header is measured at the full
	// available height.
	private int mCurrentHeaderHeight;
	
	@SuppressLint("DrawAllocation")
    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        final int childCount = getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                final View child = getChildAt(i);
                if (child.getVisibility() == GONE)
                    continue;

                if (child == mHeaderView) {
                    if(mCurrentHeaderHeight > 0){
                        final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
                        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(mCurrentHeaderHeight, MeasureSpec.EXACTLY);
                        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                    }else{
                        final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
                        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
                        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                    }
                }else{
                    final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
                    // Non-header children are measured to the space below the minimum line, so
                    // with height 1920 and min 607 each is 1313 high and ends at the layout's
                    // bottom when its top sits at 607.
                    final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize - mMinHeaderHeight,MeasureSpec.EXACTLY);
                    child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                }



            }
        }

        // Children do not contribute to this layout's own size; only the suggested minimum and the
        // foreground drawable do, resolved against the incoming specs.
        int maxHeight = Math.max(0, getSuggestedMinimumHeight());
        int maxWidth = Math.max(0, getSuggestedMinimumWidth());

        Drawable drawable = getForeground();
        if (drawable != null) {
            maxHeight = Math.max(maxHeight, drawable.getMinimumHeight());
            maxWidth = Math.max(maxWidth, drawable.getMinimumWidth());
        }

        setMeasuredDimension(resolveSizeAndState(maxWidth, widthMeasureSpec, 0),
                resolveSizeAndState(maxHeight, heightMeasureSpec, 0));
    }

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int measuredHeight = getMeasuredHeight();
		
		int childCount = getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                final View child = getChildAt(i);

                if (child == mHeaderView) {
                	// The header keeps its current left and top and only takes on its newly
                	// measured size.
                	child.layout(child.getLeft(), child.getTop(), 
                			child.getLeft() + child.getMeasuredWidth(), child.getTop() + child.getMeasuredHeight());
                	continue;	
                }
                
                int childTop = child.getTop();
                // A nonzero top above the minimum line marks a child that is partly raised and
                // should snap back to the line.
                boolean mayDrag = (childTop != 0 && childTop < mMinHeaderHeight) ? true : false;
                // While dragging or animating, children keep their current top so a layout pass
                // does not fight the helper or animator.
                if (measuredHeight > 0 && !isInDraging && !isInAnimation) {
                	if (mayDrag) {
                		childTop = mMinHeaderHeight;
                	}
                	else if (childTop <= getMeasuredHeight()) {
                		// The child at index 1 sits on the minimum line after a shrink and
                		// otherwise is pushed to bottom, out of sight below the content.
                		if (i == 1) {
                			childTop = mHasAnimatedToMin ? mMinHeaderHeight : bottom;
                		}
                		else if (childTop != 0 && mDragableView == child) {
                			childTop = child.getTop();
                		}
                		else {
                			childTop = bottom;
                		}
                	}
                	else {
                		childTop = bottom;
                	}
            	}
                
                child.layout(child.getLeft(), childTop, 
                		child.getLeft() + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            }
        }
	}
	
	// Clearing the stored height makes the next onMeasure give the header the full available
	// height.
	public void forceHeaderMax() {
		mCurrentHeaderHeight = 0;
		requestLayout();
	}
	
	public void animateHeaderToMinSize() {
		mAnimatingToTop = true;
		ensureDragableView();

		int originHeaderHeight = mHeaderView.getMeasuredHeight();
		// Negative when shrinking: a 1920-high header with min 607 gives -1313, so the child top
		// goes from 1920 to 607 as the header shrinks by the same amount.
		int diffHeaderHeight = mMinHeaderHeight - originHeaderHeight;
		startResizeAnimation(mDragableView.getTop(), originHeaderHeight, diffHeaderHeight, OnHeaderResizeListener.HEAD_MIN);
		// Set right after the animation starts, so isHeaderHeightMin already reports true while
		// the shrink is running.
		mHasAnimatedToMin = true;
	}
	
	public void animateHeaderToMaxSize() {
		ensureDragableView();
		
		int originHeaderHeight = mHeaderView.getMeasuredHeight();
		int diffHeaderHeight = getMeasuredHeight() - originHeaderHeight;
		
		int footInitTop = mDragableView.getTop();
		// Already at full height, so only the end callback is sent and no animation runs.
		if (diffHeaderHeight == 0) {
			mOnHeaderResizeListener.onHeaderResizeEnd(OnHeaderResizeListener.HEAD_MAX);
		}
		else {
			startResizeAnimation(footInitTop, originHeaderHeight, diffHeaderHeight, OnHeaderResizeListener.HEAD_MAX);
		}
		mHasAnimatedToMin = false;
	}
	
	private boolean isInAnimation;
	private boolean mAnimatingToTop;
	
	public void animateDragableViewToTop() {
		animateDragableViewToTop(null);
	}
	
	public void animateDragableViewToTop(final AnimatorListener listener) {
		// Blocks interception and the extra dispatch handling until onAnimationEnd clears it.
		mAnimatingToTop = true;
		ensureDragableView();
		final int initTop = mDragableView.getTop();
		final int diff = mMinHeaderHeight - initTop;
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1.0f);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				float fraction = animator.getAnimatedFraction();
				// Linear move: from top 1920 toward 607 (diff -1313), fraction 0.5 gives 1920 +
				// (int) -656.5 = 1264.
				int top = initTop + (int) (diff * fraction);
				relayoutDragableView(top);
			}
		});
		valueAnimator.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				if (listener != null) {
					listener.onAnimationStart(animation);
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				if (listener != null) {
					listener.onAnimationRepeat(animation);
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				isInAnimation = false;
				mAnimatingToTop = false;
				if (listener != null) {
					listener.onAnimationEnd(animation);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				if (listener != null) {
					listener.onAnimationCancel(animation);
				}
			}
		});
		valueAnimator.setDuration(300);
		valueAnimator.start();
		// Keeps onLayout from moving children while the animator owns the child position.
		isInAnimation = true;

	}
	
	public void animateDragableViewToBottom() {
		animateDragableViewToBottom(null);
	}
	
	public void animateDragableViewToBottom(final AnimatorListener listener) {
		ensureDragableView();
		
		final int initTop = mDragableView.getTop();
		// getBottom is this layout's bottom in its parent's coordinates, which onLayout also uses
		// as the off-screen position.
		final int diff = getBottom() - initTop;
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1.0f);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				float fraction = animator.getAnimatedFraction();
				int top = initTop + (int) (diff * fraction);
				relayoutDragableView(top);
			}
		});
		valueAnimator.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				isInAnimation = false;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		// The caller's listener is added alongside the internal one, so it gets every callback
		// directly.
		if (listener != null) {
			valueAnimator.addListener(listener);
		}
		valueAnimator.setDuration(300);
		valueAnimator.start();
		isInAnimation = true;
	}
	
	private void relayoutHeaderViewWithHeight(int footNewTop) {
		// Stored so a later onMeasure keeps this height instead of reverting to full size.
		mCurrentHeaderHeight = footNewTop;
		
		final int widthMS = MeasureSpec.makeMeasureSpec(mHeaderView.getMeasuredWidth(), MeasureSpec.EXACTLY);
        final int heightMS = MeasureSpec.makeMeasureSpec(footNewTop, MeasureSpec.EXACTLY);
        mHeaderView.measure(widthMS, heightMS);
        // Measuring and laying out the header directly updates it every frame without waiting for
        // a layout pass.
        mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), footNewTop);
	}
	
	private void startResizeAnimation(final int footInitTop, final int initHeaderHeight, final int diffHeaderHeight, final int type) {
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1.0f);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				float fraction = animator.getAnimatedFraction();
				
				// The child top and the header height move by the same amount each frame, so the
				// header's bottom stays on the child's top.
				int footTop = footInitTop + (int) (diffHeaderHeight * fraction);
				relayoutDragableView(footTop);
				
				int headerHeight = (int) (initHeaderHeight + diffHeaderHeight * fraction);
				relayoutHeaderViewWithHeight(headerHeight);
			}
		});
		valueAnimator.setDuration(durationTime);
		valueAnimator.addListener(new AnimatorListener() {
			public void onAnimationStart(android.animation.Animator animation) {
				
			};
			public void onAnimationRepeat(android.animation.Animator animation) {
				
			};
			public void onAnimationEnd(android.animation.Animator animation) {
				isInAnimation = false;
				// Only the shrink clears mAnimatingToTop, the only flag set before it starts.
				if (type == OnHeaderResizeListener.HEAD_MIN) {
					mAnimatingToTop = false;
				}
				
				if (mOnHeaderResizeListener != null) {
					mOnHeaderResizeListener.onHeaderResizeEnd(type);
				}
			};
			public void onAnimationCancel(android.animation.Animator animation) {
				
			};
		});
		
		// The start callback comes before start() so the listener sees it before the first frame.
		if (mOnHeaderResizeListener != null) {
			mOnHeaderResizeListener.onHeaderResizeStart(type);
		}
		
		valueAnimator.start();
		isInAnimation = true;
	}
	
	public void relayoutDragableView(int top) {
		ensureDragableView();
		
		if(mDragableView!=null){
			// Moves the child by the difference with offsetTopAndBottom, so no measure or layout
			// pass happens.
			int offset = top - mDragableView.getTop();
			mDragableView.offsetTopAndBottom(offset);	
		}
	}

	public void setOnHeaderResizeListener(OnHeaderResizeListener listener) {
		mOnHeaderResizeListener = listener;
		// Throws unless the listener's child is already a direct child or a draggable view is
		// already known, so it must be called after inflation.
		ensureDragableView();
	}
	
	// Takes the listener's child each time it is a direct child of this layout, otherwise keeps
	// the previous one; throws if neither exists.
	public void ensureDragableView() {
		if(mOnHeaderResizeListener!=null){
			View drag = mOnHeaderResizeListener.getDragableChild();
			if(drag!=null && drag.getParent()==this){
				mDragableView = drag;
			}
		}
		
		if(mDragableView==null){
			throw new RuntimeException("Dragable View will not be null");
		}
	}
	
	// HEAD_MAX and HEAD_MIN are passed as the orientation to the start and end callbacks;
	// tryCaptureView is asked both by the helper and by the manual capture in dispatchTouchEvent.
	public interface OnHeaderResizeListener {
		static final int HEAD_MAX = 1;
		static final int HEAD_MIN = 2;
		void onViewDragRelease(View dragedView, boolean overMid);
		boolean tryCaptureView(View child, int pointerId);
		void onHeaderResizeStart(int orientation);
		void onHeaderResizeEnd(int orientation);
		boolean willResizeHeader();
		boolean willProcessDragEvent();
		View getDragableChild();
	}
	
}
