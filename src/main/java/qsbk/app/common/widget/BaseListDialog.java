/*
 * A bottom list dialog that builds its rows in code each time it is shown: an optional title, one
 * button per non-empty item with thin lines between them, a thick gap and a cancel row. Callers
 * set the title and items first; show() rebuilds the rows from them and then displays the dialog.
 * Tapping an item closes the dialog and hands the item's tag to the listener as its index.
 */
package qsbk.app.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.common.widget.dialog.base.BaseDialog;
import qsbk.app.utils.UIHelper;

public class BaseListDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Longer titles are cut: a 15-character title shows its first 12 characters followed by "...".
     */
    private static final int MAX_TITLE_LENGTH = 12;
    private Context mContext;
    private String[] items;
	private DialogInterface.OnClickListener onClickListener;
	private LinearLayout mlinearContainer;
	
	private String title;
    public BaseListDialog(Context context){
        super(context);
        mContext = context;
    }

    public void setItems(int subordinate,DialogInterface.OnClickListener onClickListener){
    	setItems(mContext.getResources().getStringArray(subordinate), onClickListener);
    }
    
    /**
     * A null title is ignored, leaving any earlier title in place.
     */
    public void setTitle(String title){
    	if(title==null){
    		return;
    	}
    	this.title=title;
    }
    
    /**
     * A null array is ignored, keeping the previous items and listener.
     */
    public void setItems(String[] items,DialogInterface.OnClickListener onClickListener){
    	if(items==null){
    		return;
    	}
    	this.items=items;
    	this.onClickListener=onClickListener;
    }
    
	@Override
	protected void initView() {
		mlinearContainer=findViewById(R.id.linear_choose_id);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_base_dialog_list_bottom;
	}
	
	@Override
	public void show() {
		// Rows are rebuilt before the dialog becomes visible, so changes made since the last show
		// take effect.
		initData();
		super.show();
		VdsAgent.showDialog(this);
	}
	
	@Override
	protected void initData() {
		// Nothing is built until initView has found the container.
		if(mlinearContainer==null){
			return;
		}
		// Clearing first stops rows from an earlier show being duplicated.
		mlinearContainer.removeAllViews();
		addTitleIfNeed();//add title
		int index=0;
		// Empty entries get no row and do not advance index. For {"A","B","C"} the tags are 0, 1
		// and 2, and thin lines follow A and B but not C.
		for(String item:items){
			if(TextUtils.isEmpty(item)){
				continue;
			}
			TextView tvItem=createAndAddItemView(item);
			tvItem.setTag(index);
			tvItem.setOnClickListener(this);
			if(index<items.length-1){
				addLine(mContext.getResources().getDimensionPixelSize(R.dimen.qb_px_0_5),Color.parseColor("#33787878"));
			}
			index++;
		}
		// Thicker separator between the list and the cancel row, colored for the current theme.
		addLine(mContext.getResources().getDimensionPixelSize(R.dimen.qb_px_8),Color.parseColor(UIHelper.isNightTheme()?"#1F1F1F":"#F5F5F5"));
		// The cancel row has no tag and its own listener, so it never goes through onClick.
		TextView tvItem=createAndAddItemView("取消");
		tvItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				VdsAgent.onClick(this, arg0);
				cancel();
			}
		});
		
	}
	
	private TextView createAndAddItemView(String item){
		TextView tvItem=new Button(mContext);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getItemHeight());
		params.gravity=Gravity.CENTER;
		tvItem.setText(item);
		tvItem.setTextAppearance(mContext,getTextAppearance());
		tvItem.setAllCaps(false);
		tvItem.setBackgroundDrawable(null);
		tvItem.setSingleLine();
		tvItem.setEllipsize(TextUtils.TruncateAt.END);
		mlinearContainer.addView(tvItem,params);
		return tvItem;
	}
	
	private void addTitleIfNeed(){
		if(TextUtils.isEmpty(title)){
			return;
		}
		TextView tvItem=createAndAddItemView(title);
		if(title.length()>MAX_TITLE_LENGTH){
			tvItem.setText(title.substring(0, MAX_TITLE_LENGTH)+"...");
		}
		tvItem.setTextAppearance(mContext,getTitleTextAppearance());
		// A no-op listener of its own keeps the title row from being handled as an item.
		tvItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				VdsAgent.onClick(this, arg0);
				//do nothing.
			}
		});
		addLine(mContext.getResources().getDimensionPixelSize(R.dimen.qb_px_0_5),Color.parseColor("#33787878"));
	}
	
	private int getItemHeight(){
		return mContext.getResources().getDimensionPixelSize(R.dimen.qb_px_45);
	}
	
	private int getTextAppearance(){
		return UIHelper.isNightTheme()?R.style.button_list_button_style_night:R.style.button_list_button_style;
	}
	
	private int getTitleTextAppearance(){
		return UIHelper.isNightTheme()?R.style.button_list_button_title_style_night:R.style.button_list_button_title_style;
	}
	
	private void addLine(int height,int color){
		View line=new View(mContext);
		LinearLayout.LayoutParams linearParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		line.setBackgroundColor(color);
		mlinearContainer.addView(line,linearParams);
	}

	@Override
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		try{
			// A missing or non-Integer tag throws before dismiss and is swallowed, so such a tap
			// does nothing; otherwise the dialog closes before the listener gets the index.
			int index=(Integer) v.getTag();
			dismiss();
			if(onClickListener!=null){
				onClickListener.onClick(this, index);
			}
		}catch(Exception e){
			//do nothing
		}
	}

}
