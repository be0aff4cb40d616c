/*
 * A plain view painted with the small divider color resource. The one- and two-argument
 * constructors chain to the three-argument one, so every construction path sets that background.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import qsbk.app.R;

public class DividerColorView extends View{

	public DividerColorView(Context context) {
		this(context,null);
	}

	public DividerColorView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		
	}

	public DividerColorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundColor(context.getResources().getColor(R.color.small_divider_color));
	}
	
}
