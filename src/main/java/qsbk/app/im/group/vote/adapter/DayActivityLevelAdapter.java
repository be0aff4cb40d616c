/*
 * Adapts a list of DayActivityInfo items for a list or grid, drawing each item as one image whose
 * drawable level is set from that item's mActivities value. getCount and getItem read the same
 * list, and getView builds a row once and then reuses it through a ViewHolder kept in the view's
 * tag.
 */
package qsbk.app.im.group.vote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import qsbk.app.R;
import qsbk.app.im.group.vote.bean.DayActivityInfo;

public class DayActivityLevelAdapter extends BaseAdapter {
	
	private final static String TAG = DayActivityLevelAdapter.class.getSimpleName();
	private Context  mContext;
	/**
	 * Starts as an empty list, so getCount reports 0 until a list is given through the
	 * constructor.
	 */
	private ArrayList<DayActivityInfo> mDayActivityInfos = new  ArrayList<DayActivityInfo>();
	
	public DayActivityLevelAdapter() {	
	}
	
	public DayActivityLevelAdapter(Context context){
		mContext = context;
	}
	
	/**
	 * The list is stored as given, not copied, so the adapter reads the caller's list.
	 */
	public DayActivityLevelAdapter(Context context, ArrayList<DayActivityInfo> dayActivityInfos){
		mContext = context;
		mDayActivityInfos = dayActivityInfos;
	}
	
	@Override
	public int getCount() {
		return mDayActivityInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mDayActivityInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// With a null root, the layout params declared on the XML root are not applied to the
			// row.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.image_card_item_layout, null, false);
			holder = new ViewHolder();	
			holder.mActivityIV = convertView.findViewById(R.id.iv_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		// The level goes to the ImageView's drawable, which decides what to draw for that level,
		// so one layout can show different states per item.
		holder.mActivityIV.setImageLevel(mDayActivityInfos.get(position).mActivities);
		
		return convertView;
	}//getView
	
	class ViewHolder {
		ImageView mActivityIV;
	}
	
	


}
