/*
 * Backs a list of official accounts the user can follow, with each row showing an avatar, a name
 * and a follow switch. Taps land on a mask view laid over the row rather than on the switch. A
 * cancellable row flips its isSubscribe flag at once and sends a follow or unfollow request, while
 * a locked row only shows a toast. The HTTP callback reports the result, and on failure it flips
 * the same item back and refreshes the list. getView reads rows from mDataItems by position, so
 * any change needs notifyDataSetChanged: checkChange and replaceItem call it themselves,
 * removeItem does only when asked, and addItem and clear never do.
 */
package qsbk.app.im;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.common.http.HttpTask;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.utils.QbImageHelper;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;

public class OfficialSubscribeListAdapter extends BaseAdapter {
    /**
     * Package-private and read by the request callbacks through getItem; positions used across the
     * adapter index into this list, so a removal shifts which item a position refers to.
     */
    List<OfficialSubscribeListItem> mDataItems = new LinkedList<>();
    private static final String TAG = OfficialSubscribeListAdapter.class.getSimpleName();
    private Activity mActivity = null;

    public OfficialSubscribeListAdapter(Activity activity) {
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return mDataItems.size();
    }

    @Override
    public OfficialSubscribeListItem getItem(int i) {
        return mDataItems.get(i);
    }

    /**
     * Flips the follow flag before the server replies, and onFailure in httpRequest flips it back;
     * an out-of-range position throws.
     */
    public void checkChange(int position ) {
        mDataItems.get(position).isSubscribe =!  mDataItems.get(position).isSubscribe;
        notifyDataSetChanged();
    }

    public void clear() {
        if (mDataItems != null) {
            mDataItems.clear();
        }
    }

    /**
     * Does not refresh the view, so callers must call notifyDataSetChanged after appending.
     */
    public void addItem(List<OfficialSubscribeListItem> items) {
        mDataItems.addAll(items);
    }

    public void replaceItem(List<OfficialSubscribeListItem> items) {
        mDataItems.clear();
        mDataItems.addAll(items);
        notifyDataSetChanged();
    }
    /**
     * Returns false and skips the refresh when the item is not in the list.
     */
    public boolean removeItem(OfficialSubscribeListItem item, boolean notify) {
        boolean ret = mDataItems.remove(item);
        if (ret && notify) {
            notifyDataSetChanged();
        }
        return ret;
    }

    public OfficialSubscribeListItem removeItem(int index, boolean notify) {
        // An out-of-range index returns null instead of throwing, for example index 3 on a
        // three-item list.
        if (index < 0 || index >= mDataItems.size()) {
            return null;
        }

        OfficialSubscribeListItem item = mDataItems.remove(index);

        if (item != null && notify) {
            notifyDataSetChanged();
        }

        return item;
    }

    @Override
    public long getItemId(int i) {
        // The position itself is the id, so an item's id changes when earlier items are removed.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.official_subscribe_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = convertView.findViewById(R.id.avatar);
            viewHolder.name = convertView.findViewById(R.id.name);
            viewHolder.subscribe = convertView.findViewById(R.id.subscribe);
            viewHolder.maskLayer = convertView.findViewById(R.id.mask);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Resets to the default avatar first because convertView may be recycled from a row still
        // showing another image; the real avatar loads only when a URL exists.
        viewHolder.icon.setImageResource(UIHelper.getDefaultAvatar());
        final OfficialSubscribeListItem item = getItem(position);

        String iconUrl = QbImageHelper.absoluteUrlOfMediumUserIcon(item);
        if (!TextUtils.isEmpty(iconUrl)) {
            FrescoImageloader.displayAvatar(viewHolder.icon, iconUrl);
        }

        if (!TextUtils.isEmpty(item.name())) {
            viewHolder.name.setText(item.name());
        }

        // Made unclickable so the switch only mirrors isSubscribe; taps are handled by the mask
        // view on top of it.
        viewHolder.subscribe.setClickable(false);
        viewHolder.subscribe.setChecked(item.isSubscribe);
        // Cancellable rows get a transparent mask, while locked rows get a 50% mask in the day or
        // night colour so they look disabled.
        if (item.canCancel) {
            viewHolder.maskLayer.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
        } else {
            viewHolder.maskLayer.setBackgroundColor(mActivity.getResources().getColor(UIHelper.isNightTheme() ? R.color.alpha_black_mask_50_percent : R.color.alpha_white_mask_50_percent));
        }
        viewHolder.maskLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if (item.canCancel) {

                    // A row not yet followed sends cancel=0 under the plain key, and a followed
                    // row sends cancel=1 under the key with a CANCEL suffix; both pass the same
                    // value key.
                    if (!item.isSubscribe) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("pid", item.uid());
                        params.put("uid", QsbkApp.getLoginUserInfo().userId);
                        params.put("cancel", 0);
                        httpRequest(Constants.OFFICIAL_SUBSCRIBE,Constants.OFFICIAL_SUBSCRIBE,params,position);

                    } else {
                        Map<String, Object> params = new HashMap<>();
                        params.put("pid", item.uid());
                        params.put("uid", QsbkApp.getLoginUserInfo().userId);
                        params.put("cancel", 1);
                        httpRequest(Constants.OFFICIAL_SUBSCRIBE + "CANCEL",Constants.OFFICIAL_SUBSCRIBE,params,position);
                    }
                    // The flip runs after httpRequest has captured the item, so the request and
                    // any rollback refer to the row that was tapped.
                    checkChange(position);
                } else {
                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, item.name() + "不能取消收听",Toast.LENGTH_SHORT).show();

                }
            }
        });
        return convertView;
    }

    /**
     * key and valueKey are passed to HttpTask, and onSuccess compares the returned action with the
     * two keys to pick the right toast.
     */
    private void httpRequest(String key, String valueKey, Map<String, Object> params,final int position){
        final OfficialSubscribeListItem requestItem = getItem(position);
        HttpTask task = new HttpTask(key, valueKey,new HttpCallBack() {
            @Override
            public void onSuccess(String action, JSONObject jsonObject) {
                // Uses the item captured when the request was sent, so later list changes
                // don't affect which account the reply is applied to.
                OfficialSubscribeListItem item = requestItem;
                if ((Constants.OFFICIAL_SUBSCRIBE + "CANCEL").equalsIgnoreCase(action)) {
                    ToastAndDialog.makePositiveToast(QsbkApp.mContext, "已经取消收听，你将不会收到" + item.name() + "推送的消息",Toast.LENGTH_SHORT).show();


                    // Tells local receivers to drop the unfollowed account from the contacts,
                    // identified by its uid.
                    Intent deleteIntent= new Intent();
                    deleteIntent.setAction("action_delete_contact_item");
                    deleteIntent.putExtra("action_delete_contact_item",item.uid());
                    LocalBroadcastManager.getInstance(mActivity).sendBroadcast(deleteIntent);
                    //统计
                    StatService.onEvent(mActivity, "OFFICIAL_UNFOLLOW", "unit_"+item.uid());

                } else if (Constants.OFFICIAL_SUBSCRIBE.equalsIgnoreCase(action)) {
                    ToastAndDialog.makePositiveToast(QsbkApp.mContext, "欢迎收听" + item.name() + "官号，官号消息将出现在您的小纸条里",Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(String error, String msg) {
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, msg,Toast.LENGTH_SHORT).show();
                // Reverses the flip made by checkChange so the switch shows the state from before
                // the tap.
                requestItem.isSubscribe = !requestItem.isSubscribe;
                notifyDataSetChanged();
            }
        });
        if(params!=null){
            task.setMapParams(params);
        }
        task.execute();
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
        Switch subscribe;
        View maskLayer;
    }
}
