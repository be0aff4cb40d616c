/*
 * A RelativeLayout base that inflates a fixed layout into itself during construction and then lets
 * subclasses bind their views. It also supplies selected and unselected text colors that follow
 * the night theme.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import qsbk.app.R;
import qsbk.app.utils.UIHelper;

public abstract class BaseItemContainerView extends RelativeLayout{

	public BaseItemContainerView(Context context) {
		this(context, null);
	}
	
	public BaseItemContainerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseItemContainerView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// initView runs from the superclass constructor, before subclass field initializers, so
		// subclass fields are not yet set when it runs.
		init(context);
		
	}

	private void init(Context context){
		LayoutInflater.from(context).inflate(R.layout.publish_topic_layout, this);
        initView();
	}
	
	protected abstract void initView();
	
	protected int getSelectColor(){
		return getResources().getColor(UIHelper.isNightTheme()?R.color.primaryText_night:R.color.primaryText);
	}
	
	protected int getUnSelectColor(){
		return getResources().getColor(UIHelper.isNightTheme()?R.color.secondaryText_night:R.color.secondaryText);
	}
}
