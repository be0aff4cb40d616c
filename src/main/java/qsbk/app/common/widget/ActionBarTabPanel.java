/*
 * Tab panel whose tabs are each laid out at a fixed width and at the action bar's height, both
 * read from dimension resources.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import qsbk.app.R;

public class ActionBarTabPanel extends TabPanel {

	/**
	 * -1 equals LayoutParams.MATCH_PARENT. Each constructor then replaces both values with pixel
	 * sizes through init.
	 */
	private int mItemHeight = -1;
	private int mItemWidth = -1;
	
	public ActionBarTabPanel(Context context) {
		super(context);
		init();
	}

	public ActionBarTabPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ActionBarTabPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	public ViewGroup.LayoutParams getTabLayoutParams() {
		// A new params object is built per call, so tabs never share one instance.
		return new LinearLayout.LayoutParams(mItemWidth, mItemHeight);
	}
	
	private void init(){
		mItemHeight = getResources().getDimensionPixelSize(R.dimen.actionbar_height);
		mItemWidth = getResources().getDimensionPixelSize(R.dimen.actionbar_navigation_item_width);
	}

}
