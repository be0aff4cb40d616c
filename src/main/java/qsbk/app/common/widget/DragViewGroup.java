/*
 * A FrameLayout that the user drags around inside a RelativeLayout parent by rewriting its right
 * and top margins. Measuring works out how far those margins may go. Every touch event is first
 * passed to the children and then fed to the drag handler. The handler records the press point on
 * ACTION_DOWN, shifts the margins by the finger's movement on ACTION_MOVE, and clamps them to
 * between zero and the measured maximum.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import qsbk.app.utils.UIHelper;

public class DragViewGroup extends FrameLayout {

	private int lastX, lastY;
	private int maxOffsetX, maxOffsetY;

	public DragViewGroup(Context context) {
		super(context);
	}

	public DragViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int screenWidth = UIHelper.getScreenWidth();
		int screenHeight = ((ViewGroup)getParent()).getHeight();
		// Horizontal room comes from the screen width, but vertical room comes from the parent's
		// current height. For example, a 1080 px screen and a 200 px wide view give a maxOffsetX
		// of 880.
		maxOffsetX = screenWidth - getMeasuredWidth();
		maxOffsetY = screenHeight - getMeasuredHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// This stops ancestors from intercepting the gesture, so the drag keeps receiving MOVE
		// events.
		requestDisallowInterceptTouchEvent(true);
		super.dispatchTouchEvent(event);
		// The drag handler's result always wins, and it always returns true, so the event counts
		// as consumed whatever the children returned.
		return handleTouch(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	private boolean handleTouch(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = x;
				lastY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				// The offset is measured from the ACTION_DOWN point. For example, a press at x=50
				// followed by a move to x=60 gives offX=10, which lowers rightMargin by 10.
				int offX = x - lastX;
				int offY = y - lastY;
				// This cast throws ClassCastException unless the parent is a RelativeLayout.
				RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) getLayoutParams();
				if (getX() >= 0 && getX() <= maxOffsetX) {
					layout.rightMargin -= offX;
				}
				if (getY() <= maxOffsetY && getY() >= 0) {
					layout.topMargin += offY;
				}
				// Clamping keeps both margins within 0..maxOffset even after a large jump in one
				// move.
				if (layout.rightMargin < 0) {
					layout.rightMargin = 0;
				}
				if (layout.topMargin < 0) {
					layout.topMargin = 0;
				}
				if (layout.rightMargin > maxOffsetX) {
					layout.rightMargin = maxOffsetX;
				}
				if (layout.topMargin > maxOffsetY) {
					layout.topMargin = maxOffsetY;
				}
				setLayoutParams(layout);
				break;
		}
		return true;
	}

}
