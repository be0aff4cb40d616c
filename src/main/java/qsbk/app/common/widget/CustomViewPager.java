/*
 * A ViewPager whose swiping can be switched off. While the flag set through setCanSwipe is false,
 * both touch callbacks return false before reaching the pager, so drags neither turn pages nor get
 * intercepted from child views.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

	/**
	 * Starts true, so paging by touch works until setCanSwipe(false) is called.
	 */
	private boolean mCanSwipe = true;
	
	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	public CustomViewPager(Context context) {
		super(context);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
		if(!mCanSwipe)
			return false;
		try{
			return super.onInterceptTouchEvent(motionEvent);
		}catch(Throwable e){// errors from the pager's touch handling are ignored
			return false;
		}
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(!mCanSwipe)
			return false;
		try{
			return super.onTouchEvent(ev);
		}catch (Throwable e) {
			return false;
		}
	}
	

	public boolean canSwipe() {
		return mCanSwipe;
	}
	
	public void setCanSwipe(boolean canSwipe) {
		this.mCanSwipe = canSwipe;
	}

}
