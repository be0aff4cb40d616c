/*
 * Adapts the history of a group's managers for a list, showing per row an avatar, a name, the
 * take-over date with its member count, and an optional retirement date with its member count.
 * setGMHistoryInfo swaps the backing list and calls notifyDataSetChanged so the list redraws.
 * getView inflates a row only when no recycled view is passed in, caches its child views in a
 * ViewHolder stored as the tag, then fills every field from the GroupManagerInfo at that position.
 */
package qsbk.app.im.group.vote.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;

import qsbk.app.R;
import qsbk.app.im.group.vote.bean.GroupManagerInfo;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.utils.UIHelper;

public class GroupManagerHistoryAdapter extends BaseAdapter {
	
	private final static String TAG = GroupManagerHistoryAdapter.class.getSimpleName();
	private Context  mContext;
	/**
	 * Defaults to an empty list, so an adapter built without data shows no rows instead of failing
	 * in getCount.
	 */
	private ArrayList<GroupManagerInfo> mGroupAdminInfos = new  ArrayList<GroupManagerInfo>();
	
	public GroupManagerHistoryAdapter() {	
	}
	
	public GroupManagerHistoryAdapter(Context context){
		mContext = context;
		initialImageLoader();
	}
	
	public GroupManagerHistoryAdapter(Context context, ArrayList<GroupManagerInfo> gmHistoryInfos){
		mContext = context;
		mGroupAdminInfos = gmHistoryInfos;
		initialImageLoader();
	}
	
	
	/**
	 * Replaces the list by reference and triggers a redraw; the new list must not be null, or
	 * getCount will fail.
	 */
	public void setGMHistoryInfo(ArrayList<GroupManagerInfo> gmHistoryInfos){
		mGroupAdminInfos = gmHistoryInfos;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mGroupAdminInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mGroupAdminInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating against the parent without attaching applies the row's XML layout params,
			// while the list itself attaches the row.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_group_manager_history_item, parent, false);
			holder = new ViewHolder();	
			holder.mGroupIconIV = convertView.findViewById(R.id.avatar);
			holder.mGroupNameTV = convertView.findViewById(R.id.tv_candidate_name);
			holder.mGroupTakeDateTV = convertView.findViewById(R.id.tv_group_take_date);
			holder.mGroupTakeMemberNum = convertView.findViewById(R.id.tv_group_take_mem_num);
			holder.mGroupRetireLayout = convertView.findViewById(R.id.ll_group_retire);
			holder.mGroupRetireDateTV = convertView.findViewById(R.id.tv_group_retire_date);
			holder.mGroupRetireMemberNum = convertView.findViewById(R.id.tv_group_retire_mem_num);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		GroupManagerInfo info = mGroupAdminInfos.get(position);
		
		// A null or empty avatar URL falls back to the default avatar resource rather than asking
		// the image loader to fetch nothing.
		if(TextUtils.isEmpty(info.mGroupIconUrl)){
			holder.mGroupIconIV.setImageResource(UIHelper.getDefaultAvatar());
		}else{
			FrescoImageloader.displayAvatar(holder.mGroupIconIV, info.mGroupIconUrl);
		}
		holder.mGroupNameTV.setText(info.mGroupName);
		holder.mGroupTakeDateTV.setText(info.mGroupManagerTakeDate);
		// String.valueOf turns the count into text, so setText shows the number itself.
		holder.mGroupTakeMemberNum.setText(String.valueOf(info.mGroupManagerTakeMemberNum));
		// Both branches set the visibility because a recycled row keeps the state of its last
		// item. INVISIBLE rather than GONE keeps the row height the same whether or not the
		// manager has retired. Each visibility change is also reported to VdsAgent.
		if(info.mGroupManagerRetireDate != null){
			holder.mGroupRetireLayout.setVisibility(View.VISIBLE);
			VdsAgent.onSetViewVisibility(holder.mGroupRetireLayout, View.VISIBLE);
			holder.mGroupRetireDateTV.setText(info.mGroupManagerRetireDate);
			holder.mGroupRetireMemberNum.setText(String.valueOf(info.mGroupManagerRetireMemberNum));
		}else{
			holder.mGroupRetireLayout.setVisibility(View.INVISIBLE);
			VdsAgent.onSetViewVisibility(holder.mGroupRetireLayout, View.INVISIBLE);
		}
		
		return convertView;
	}//getView
	
	/**
	 * Holds the row's child views so findViewById runs once per inflated row, not on every bind.
	 */
	class ViewHolder {
		ImageView mGroupIconIV;
		TextView mGroupNameTV;
		TextView mGroupTakeDateTV;
		TextView mGroupTakeMemberNum;
		View mGroupRetireLayout;
		TextView mGroupRetireDateTV;
		TextView mGroupRetireMemberNum;
	}
	
	private void initialImageLoader(){}


}
