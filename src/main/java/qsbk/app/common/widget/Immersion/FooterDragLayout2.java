/*
 * A FrameLayout that stacks a header view (id drag_header) over its other children and lets one
 * dragable child move vertically between the minimum header height and the bottom, either under a
 * finger through ViewDragHelper or by animation. The dragable child is obtained from an
 * OnHeaderResizeListener, which also decides whether a drag may be captured, whether the header
 * resizes with it, and hears about drag release and resize start and end. onMeasure sizes the
 * header from mCurrentHeaderHeight and onLayout positions the other children, but it leaves them
 * where they are while a drag or animation flag is set. setOnHeaderResizeListener must be given a
 * listener whose dragable child is already a direct child, because ensureDragableView throws
 * otherwise.
 */
package qsbk.app.common.widget.Immersion;

import android.animation.Animator;
import android.animation.ValueAnimator;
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

public class FooterDragLayout2 extends FrameLayout {

    public  static final String TAG = "immersion " + FooterDragLayout2.class.getSimpleName();

    public static final int MIN_HEADER_HEIGHT = 204;
    public static final int FSMALLER_HEADER_HEIGHT = 180;
    public static final int FINAL_MIN_HEADER_HEIGHT = 140;

    /**
     * Duration in milliseconds shared by the header resize animation and both dragable view slide
     * animations.
     */
    private static final int durationTime = 300;

    /**
     * Smallest top the dragable view may reach, computed in init; for example a 1080 px wide
     * screen gives 1080 * 9 / 16 = 607.
     */
    int mMinHeaderHeight;

    ViewDragHelper mViewDragHelper;

    /**
     * Set by animateHeaderToMinSize before its animation ends and cleared by
     * animateHeaderToMaxSize; drags are only captured through the callback while it is true.
     */
    boolean mHasAnimatedToMin;
    /**
     * True while a move to the minimum top is running; it makes onInterceptTouchEvent refuse all
     * events and turns off the manual drag start in dispatchTouchEvent.
     */
    private boolean mAnimatingToTop;
    OnHeaderResizeListener mOnHeaderResizeListener;
    View mHeaderView, mDragableView;
    /**
     * Zero means the header is measured to the layout's full height; any positive value is used as
     * the header's exact height.
     */
    private int mCurrentHeaderHeight = 0;
    private WindowInsetsCompat mLastInsets;
    /**
     * While either flag is set, onLayout keeps non-header children at their current top so layout
     * passes do not undo a drag or animation.
     */
    private boolean isInDraging, isInAnimation;


    private static final float PHONE_NORMAL_SCREEN = 16f / 9f;
    private static final float PHONE_NORMAL_1080P = 1920f;
    private static final float PHONE_NORMAL_720P = 1280f;


    public FooterDragLayout2(Context context) {
        this(context, null);
    }

    public FooterDragLayout2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FooterDragLayout2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHeaderView = findViewById(R.id.drag_header);
    }

    private int mTouchSlop;

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        DisplayMetrics dm = new DisplayMetrics();
        // The context must be an Activity, because it is cast here to reach the window manager.
        Activity pActivity = (Activity) context;
        pActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The minimum header height keeps a 16:9 area at the screen width
        int screenW = dm.widthPixels;
        // With a zero width mMinHeaderHeight stays 0, so the dragable view may then be dragged up
        // to the very top.
        if(screenW != 0 ){
            mMinHeaderHeight = screenW * 9 / 16;
        }

        mViewDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {

            @Override
            public boolean tryCaptureView(View view, int arg1) {
                // A drag is only captured once the header is in its minimum state and the listener
                // agrees; the captured view then becomes mDragableView for later animations and
                // layout.
                if (mHasAnimatedToMin && mOnHeaderResizeListener != null &&
                        mOnHeaderResizeListener.tryCaptureView(view, arg1)) {
                    mDragableView = view;
                    isInDraging = true;
                    return true;
                }
                return false;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // Only an upper limit applies: with a minimum of 607 a requested top of 300
                // becomes 607, while there is no lower limit.
                if (top < mMinHeaderHeight) {
                    top = mMinHeaderHeight;
                }
                return top;
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                super.onViewPositionChanged(changedView, left, top, dx, dy);

                // The header height follows the dragged view's top, so the header fills the space
                // above it.
                if (mOnHeaderResizeListener != null && mOnHeaderResizeListener.willResizeHeader()) {
                    relayoutHeaderViewWithHeight(top);
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                super.onViewReleased(releasedChild, xvel, yvel);
                if (mOnHeaderResizeListener != null) {
                    // Released "far enough" means more than 20% of the child's height below the
                    // minimum; with a minimum of 607 and a child 1000 px tall the threshold is
                    // 807, so a release at 900 passes and one at 700 does not.
                    boolean resFinishOver = releasedChild.getTop() > mMinHeaderHeight + releasedChild.getMeasuredHeight() * 0.2f;
                    mOnHeaderResizeListener.onViewDragRelease(releasedChild, resFinishOver);
                }
                isInDraging = false;
            }
        });
    }


    @Override
    public void setFitsSystemWindows(boolean fitSystemWindows) {
        super.setFitsSystemWindows(fitSystemWindows);
        // Requests a new layout so the changed setting is applied on the next pass.
        requestLayout();
    }


    private float mPrevMotionX, mPrevMotionY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only in the minimum header state, and not while moving to the top, does the layout watch
        // moves itself to start a downward drag.
        if (isHeaderHeightMin() && !mAnimatingToTop)  {

            final int action = ev.getActionMasked();

            final float x = ev.getX();
            final float y = ev.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // Passing ACTION_DOWN to the helper lets it record the pointer's initial state
                    // before a later captureChildView; its result is not used.
                    isViewDragHelperInterceptTouchEvent(ev);
                    mPrevMotionX = x;
                    mPrevMotionY = y;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    float dx = x - mPrevMotionX;
                    float dy = y - mPrevMotionY;
                    mPrevMotionX = x;
                    mPrevMotionY = y;

                    // A mainly downward move beyond the touch slop starts dragging the dragable view
                    boolean dragToBottom = dy > mTouchSlop && Math.abs(dy) > Math.abs(dx);
                    if (!dragToBottom) {
                        break;
                    }
                    // The first pointer's id is used both for the listener check and for the
                    // capture.
                    final int pointerId = ev.getPointerId(0);

                    if (mOnHeaderResizeListener != null &&
                            mOnHeaderResizeListener.tryCaptureView(mDragableView, pointerId)) {
                        // captureChildView skips the tryCaptureView callback, so isInDraging is
                        // not set by a capture started here.
                        mViewDragHelper.captureChildView(mDragableView, ev.getPointerId(0));
                    }
                    break;
                }
            }

            boolean ret;
            // Any throwable raised while children handle the event is swallowed and the event is
            // reported as not handled.
            try {
                ret = super.dispatchTouchEvent(ev);
            } catch (Throwable e) {
                ret = false;
            }
            return ret;
        }

        boolean dispatchTouchEvent;
        try {
            dispatchTouchEvent = super.dispatchTouchEvent(ev);
        } catch (Throwable e) {
            dispatchTouchEvent = false;
        }
        return dispatchTouchEvent;
    }

    boolean isHeaderHeightMin() {
        // True when the flag is set, or when the header's current height equals the minimum.
        return mHasAnimatedToMin || mHeaderView.getHeight() == mMinHeaderHeight;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While moving to the top, every event goes straight to the children.
        if (mAnimatingToTop) {
            return false;
        }
        if (isHeaderHeightMin()) {
            // In the minimum state the listener must also opt in before the helper may intercept.
            return mOnHeaderResizeListener != null &&
                    mOnHeaderResizeListener.willProcessDragEvent() && mViewDragHelper.shouldInterceptTouchEvent(ev);
        } else {
            return mViewDragHelper.shouldInterceptTouchEvent(ev);
        }
    }

    /**
     * Returns the helper's intercept decision, or false if the helper throws.
     */
    public boolean isViewDragHelperInterceptTouchEvent(MotionEvent ev){
        boolean shouldInterceptTouchEvent = false;
        try {
            shouldInterceptTouchEvent = mViewDragHelper.shouldInterceptTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shouldInterceptTouchEvent;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // Always returning true consumes the gesture, so later events of the same gesture keep
            // coming here for the helper.
            mViewDragHelper.processTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with exact specs built from this layout's size; their LayoutParams
        // are not consulted.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);


        final int childCount = getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);

                if (child.getVisibility() == GONE) {
                    continue;
                }

                if (child == mHeaderView) {
                    // The header takes the current resize height, or the full height when none is set
                    if (mCurrentHeaderHeight > 0) {
                        child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(mCurrentHeaderHeight, MeasureSpec.EXACTLY));
                    } else {
                        child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                    }
                } else {
                    // Non-header children get the height left below the minimum header; for
                    // example 1920 - 607 = 1313, so a child placed at top 607 ends exactly at the
                    // bottom.
                    int layout_height = height - mMinHeaderHeight;
                    child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(layout_height, MeasureSpec.EXACTLY));

                }

            }
        }

        // This layout's own size comes only from the suggested minimum and the foreground
        // drawable, resolved against the specs, not from its children.
        int measuredHeight = Math.max(0, getSuggestedMinimumHeight());
        int measuredWidth = Math.max(0, getSuggestedMinimumWidth());

        final Drawable drawable = getForeground();
        if (drawable != null) {
            measuredHeight = Math.max(measuredHeight, drawable.getMinimumHeight());
            measuredWidth = Math.max(measuredWidth, drawable.getMinimumWidth());
        }

        setMeasuredDimension(resolveSizeAndState(measuredWidth, widthMeasureSpec, 0),
                resolveSizeAndState(measuredHeight, heightMeasureSpec, 0));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pHeight = getMeasuredHeight();
        final int childCount = getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);

                if (child == mHeaderView) {
                    // The header keeps its current left and top; only its size changes with the
                    // latest measure.
                    child.layout(child.getLeft(), child.getTop(), child.getLeft() + child.getMeasuredWidth(),
                            child.getTop() + child.getMeasuredHeight());
                } else {
                    int top = child.getTop();

                        // While not dragging or animating, keep other children below the minimum header
                        // height or place them at the bottom
                        if (pHeight > 0&& !isInDraging&&!isInAnimation) {
                            // A child resting between 0 and the minimum (exclusive) is pushed down
                            // to the minimum.
                            if (top != 0 && top < mMinHeaderHeight) {
                                top = mMinHeaderHeight;
                            } else if (top <= getMeasuredHeight()) {
                                // The child at index 1 sits at the minimum in the minimum header
                                // state and otherwise at the bottom edge b.
                                if (i == 1) {
                                    if (mHasAnimatedToMin) {
                                        top = mMinHeaderHeight;
                                    } else {
                                        top = b;
                                    }

                                } else if (top != 0 && mDragableView == child) {
                                    // The dragable child keeps its non-zero top, so a position
                                    // left by a drag or animation survives later layouts.
                                    top = child.getTop();
                                } else {
                                    // Any other child, including one still at top 0, is placed at
                                    // the bottom edge.
                                    top = b;
                                }
                            } else {
                                top = b;
                            }



                    }
                    // During a drag or animation top is still the child's current top, so the
                    // layouts requested by header resizing do not move it.
                    child.layout(child.getLeft(), top, child.getLeft() + child.getMeasuredWidth(),
                            top + child.getMeasuredHeight());

                }
            }
        }
    }

    public void forceHeaderMax() {
        // Zero makes the next measure give the header the full height.
        mCurrentHeaderHeight = 0;
        requestLayout();
    }

    public void animateHeaderToMinSize() {
        mAnimatingToTop = true;
        ensureDragableView();

        int headerHeight = mHeaderView.getMeasuredHeight();
        // The difference is negative when shrinking; for a 1920 px header and a 607 minimum it is
        // -1313, so at fraction 0.5 the header is 1263 px and the dragable view has risen 656 px.
        int diffHeaderHeight = mMinHeaderHeight - headerHeight;

        startResizeAnimation(mDragableView.getTop(),headerHeight,diffHeaderHeight, OnHeaderResizeListener.HEAD_MIN);
        // Set at once, so isHeaderHeightMin is already true while the shrink animation runs.
        mHasAnimatedToMin = true;
    }

    public void animateHeaderToMaxSize() {
        ensureDragableView();

        int headerHeight = mHeaderView.getMeasuredHeight();
        int diffHeaderHeight =  getMeasuredHeight() - headerHeight;
        final int footInitTop =  mDragableView.getTop();

        // When the header already fills the layout only the end callback is sent;
        // onHeaderResizeStart is not called.
        if (diffHeaderHeight == 0) {
            mOnHeaderResizeListener.onHeaderResizeEnd(OnHeaderResizeListener.HEAD_MAX);
        } else {
            startResizeAnimation(footInitTop,headerHeight,diffHeaderHeight, OnHeaderResizeListener.HEAD_MAX);
        }
        mHasAnimatedToMin = false;
    }

    public void animateDragableViewToTop() {
        animateDragableViewToTop(null);
    }

    /**
     * Slides the dragable view up to the minimum top without changing the header height,
     * forwarding each animator event to the optional listener.
     */
    public void animateDragableViewToTop(final Animator.AnimatorListener l) {
        mAnimatingToTop = true;
        ensureDragableView();
        final int initTop =  mDragableView.getTop();

        // Positive when the view starts below the minimum, so it moves up by that distance.
        final int diff = mMinHeaderHeight - initTop;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction = valueAnimator.getAnimatedFraction();

                // The fraction already has the animator's interpolation applied, so the view eases
                // along diff rather than moving linearly.
                int top = initTop + (int) (diff * fraction);
                relayoutDragableView(top);
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (l != null) {
                    l.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Both flags are cleared only on end, which also releases layout positioning and
                // touch interception again.
                isInAnimation =false;
                mAnimatingToTop = false;

                if (l != null) {
                    l.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (l != null) {
                    l.onAnimationCancel(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                if (l != null) {
                    l.onAnimationRepeat(animation);
                }
            }
        });

        animator.setDuration(durationTime);
        animator.start();
        // The flag is set after start and stays true until onAnimationEnd clears it.
        isInAnimation = true;
    }


    public void animateDragableViewToBottom() {
        animateDragableViewToBottom(null);
    }

    /**
     * Slides the dragable view down to this layout's bottom edge without resizing the header;
     * unlike the upward slide it leaves mAnimatingToTop untouched.
     */
    public void animateDragableViewToBottom(final Animator.AnimatorListener l) {
        ensureDragableView();
        final int initTop =  mDragableView.getTop();

        final int diff = getBottom() - initTop;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction = valueAnimator.getAnimatedFraction();

                int top = initTop + (int) (diff * fraction);
                relayoutDragableView(top);
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                isInAnimation =false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

        if (l != null) {
            // The caller's listener is added as a separate listener rather than being wrapped.
            animator.addListener(l);
        }

        animator.setDuration(durationTime);
        animator.start();
        isInAnimation = true;
    }

    /**
     * The height is only stored; the header takes it on the measure pass that the layout request
     * triggers.
     */
    private void relayoutHeaderViewWithHeight(int headerHieght){
        mCurrentHeaderHeight = headerHieght;
        requestLayout();
    }

    /**
     * Moves the dragable view and grows or shrinks the header by the same amount each frame, so
     * the view's top stays in step with the header's bottom.
     */
    private void startResizeAnimation(final int footInitTop, final int initHeaderHeight, final int diffHeaderHeight,
                                      final int type) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction = valueAnimator.getAnimatedFraction();

                int top = footInitTop + (int) (diffHeaderHeight * fraction);
                relayoutDragableView(top);

                int headerHeight = (int) (initHeaderHeight + diffHeaderHeight * fraction);
                relayoutHeaderViewWithHeight(headerHeight);

            }
        });
        animator.setDuration(durationTime);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                isInAnimation = false;
                // Only the shrink clears mAnimatingToTop, since only animateHeaderToMinSize sets
                // it.
                if (type == OnHeaderResizeListener.HEAD_MIN) {
                    mAnimatingToTop = false;
                }
                if (mOnHeaderResizeListener != null) {
                    mOnHeaderResizeListener.onHeaderResizeEnd(type);
                }

            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });

        if (mOnHeaderResizeListener != null) {
            // The listener hears about the start before the animator is started.
            mOnHeaderResizeListener.onHeaderResizeStart(type);
        }

        animator.start();

        isInAnimation =true;
    }

    /**
     * Moves the view by offsetting it relative to its current top rather than through layout, so
     * it is kept in place only while onLayout preserves positions.
     */
    public void relayoutDragableView(int top) {
        ensureDragableView();

        if (mDragableView != null) {
            int offset = top -  mDragableView.getTop() ;
            mDragableView.offsetTopAndBottom(offset);
        }
    }

    /**
     * Callbacks through which the owner controls capture and resizing; HEAD_MAX and HEAD_MIN are
     * the type values passed to the resize start and end callbacks.
     */
    public static interface OnHeaderResizeListener {

        public static final int HEAD_MAX = 1;
        public static final int HEAD_MIN = 2;

        /**
         * Asked on every drag position change; true makes the header height follow the dragged
         * view.
         */
        boolean willResizeHeader();

        /**
         * The boolean passed is the 20% release threshold result computed in onViewReleased.
         */
        void onViewDragRelease(View releasedChild, boolean willResizeHeader);

        /**
         * Asked only in the minimum header state, as an extra condition before the helper may
         * intercept.
         */
        boolean willProcessDragEvent();

        /**
         * Its result is used only when it is a direct child of this layout.
         */
        View getDragableChild();

        void onHeaderResizeStart(int type);

        void onHeaderResizeEnd(int type);
        /**
         * Consulted both by the helper's capture callback and before the manual capture in
         * dispatchTouchEvent.
         */
        boolean tryCaptureView(View view, int pointerID);

    }

    /**
     * Prefers the listener's dragable child when it belongs to this layout and otherwise keeps the
     * previous view, such as one captured by a drag; it throws when neither exists.
     */
    public void ensureDragableView() {
        if (mOnHeaderResizeListener != null) {
            View dragableChildView = mOnHeaderResizeListener.getDragableChild();
            if ( dragableChildView != null&&dragableChildView.getParent() == this) {
                mDragableView = dragableChildView;
            }
        }
        if (mDragableView == null) {
            throw new RuntimeException("Dragable View will not be null");
        }
    }

    public void setOnHeaderResizeListener(OnHeaderResizeListener l) {
        mOnHeaderResizeListener = l;
        // Resolving the dragable view at once makes a bad listener fail here rather than at the
        // first animation.
        ensureDragableView();
    }
}
