/*
 * Fills list rows with medal entries from the base adapter's data source, reusing a row's holder
 * when the recycled view carries one. Each row first shows a placeholder drawable chosen by
 * position, then loads the medal icon over it when an icon URL is present. The isAll flag, fixed
 * at construction, decides whether the progress text and bar are filled or hidden.
 */
package qsbk.app.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;

import qsbk.app.R;
import qsbk.app.model.me.Medal;

public class MedalAdapter extends BaseImageAdapter{
	private boolean isAll = false;
	public MedalAdapter(Activity activity, ArrayList<Object> list,ListView mListView, boolean isAll) {
		super(list, activity);
		_mListView = mListView;
		this.isAll = isAll;
	}

	@Override
	public int getCount() {
		return _dataSource.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MedalHolder holder = null;		
		// A recycled view whose tag is not a MedalHolder is not cast; a fresh medal_item row is
		// inflated instead.
		if(convertView != null && (convertView.getTag() instanceof MedalHolder)) {
			holder = (MedalHolder)convertView.getTag();
		} else {
			convertView = _mInflater.inflate(R.layout.medal_item, null);
			holder = new MedalHolder(convertView);
			convertView.setTag(holder);
		}
		
		Medal medal = (Medal) _dataSource.get(position);
		// The placeholder is set before any load starts, so a recycled row drops the previous
		// medal's icon at once; it is also the image shown while loading and on failure.
		Drawable defaultDrawable = holder.medalIcon.getResources().getDrawable(getDefaultMetalId(position));
		holder.medalIcon.setImageDrawable(defaultDrawable);
		if(!TextUtils.isEmpty(medal.icon)){
			displayImage(holder.medalIcon, medal.icon, defaultDrawable,defaultDrawable) ;
		}
		holder.medalName.setText(medal.getMedalTitle()) ;
		holder.medalDescribe.setText(medal.describe);
		if(isAll){
			holder.medalProgressText.setText(medal.getProgressText());
			// The max is set before the progress because ProgressBar clamps progress to the
			// current max.
			holder.medalProgressBar.setMax(medal.total);
			holder.medalProgressBar.setProgress(medal.current);
		}else{
			holder.medalProgressText.setVisibility(View.GONE);
			VdsAgent.onSetViewVisibility(holder.medalProgressText, View.GONE);
			holder.medalProgressBar.setVisibility(View.GONE);
			VdsAgent.onSetViewVisibility(holder.medalProgressBar, View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Cycles through six placeholders: position 7 gives 7 % 6 = 1, so medal_empty_2; position 0 or
	 * below gives medal_empty_1.
	 */
	private int getDefaultMetalId(int pos){
		if(pos <= 0)return R.drawable.medal_empty_1;
		switch(pos % 6){
		case 0:			
			return R.drawable.medal_empty_1;
		case 1:
			return R.drawable.medal_empty_2;
		case 2:
			return R.drawable.medal_empty_3;
		case 3:
			return R.drawable.medal_empty_4;
		case 4:
			return R.drawable.medal_empty_5;
		case 5:
			return R.drawable.medal_empty_6;
		}
		return R.drawable.medal_empty_1;
	}

	
	/**
	 * Caches the row's child views so findViewById runs once per inflated row.
	 */
	class MedalHolder{
		ImageView medalIcon;
		TextView medalName;
		TextView medalDescribe;
		TextView medalProgressText;
		ProgressBar medalProgressBar;
		MedalHolder(View itemView){
			medalIcon = itemView.findViewById(R.id.medal_avatar);
			medalName = itemView.findViewById(R.id.medal_name_and_level);
			medalDescribe = itemView.findViewById(R.id.medal_describe);
			medalProgressText = itemView.findViewById(R.id.medal_progress_text);
			medalProgressBar = itemView.findViewById(R.id.medal_progress_bar);
		}
	}
}
