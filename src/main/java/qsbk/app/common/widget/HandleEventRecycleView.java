/*
 * A RecyclerView that posts true under the BUS_EVENT_VIEWPAGER_EVENT_HANDLE tag through RxBusUtils
 * on every touch event and every hover dispatch it receives. It then handles the event the usual
 * way.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import qsbk.app.common.otto.RxBusUtils;

public class HandleEventRecycleView extends RecyclerView {
	public HandleEventRecycleView(Context context) {
		super(context);
		initAll();
	}

	public HandleEventRecycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAll();
	}

	public HandleEventRecycleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAll();
	}



	@Override
	protected boolean dispatchHoverEvent(MotionEvent event) {
		// The post happens before the default hover dispatch and does not change its return value.
		RxBusUtils.post(RxBusUtils.Tag.BUS_EVENT_VIEWPAGER_EVENT_HANDLE, true);
		return super.dispatchHoverEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Every touch action (down, move, up) posts once, so subscribers receive many repeated
		// true values during one gesture.
		RxBusUtils.post(RxBusUtils.Tag.BUS_EVENT_VIEWPAGER_EVENT_HANDLE, true);
		return super.onTouchEvent(e);
	}

	private void initAll() {
		
	}

}
