/*
 * Lets the user rename a chat group. launch passes a GroupInfo as a serializable extra, and init
 * reads it back, closing the screen if it is missing. The finish button checks the trimmed name
 * and posts it to the group URL. On success the new name goes to GroupNotifier and the activity
 * closes; on failure only a toast appears and the screen stays open for another try.
 */
package qsbk.app.im.group;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.model.im.GroupInfo;
import qsbk.app.pay.R;
import qsbk.app.utils.GroupNotifier;
import qsbk.app.utils.ToastAndDialog;

public class ChangeGroupNameActivity extends BaseActionBarActivity {
	private GroupInfo groupInfo;
	@Override
	protected int getContentViewId() {
		return qsbk.app.R.layout.activity_change_group_name;
	}
	
	public static void launch(Context context, GroupInfo info){
		Intent intent = new Intent(context, ChangeGroupNameActivity.class);
		// The "group_info" key must match the one read in init.
		intent.putExtra("group_info", info);
		context.startActivity(intent);
	}

	@Override
	protected void init(Bundle savedState) {
		if(getIntent() != null){
			groupInfo = (GroupInfo)getIntent().getSerializableExtra("group_info");
		}
		// Without a GroupInfo, initWidget would dereference a null name, so the screen closes
		// first.
		if(groupInfo==null){
			finish();
			return;
		}
		
		initWidget();
	}
	
	private void initWidget(){
		final TextView tips = findViewById(R.id.tips);
		final EditText edit = findViewById(qsbk.app.R.id.groupname);
		edit.setText(groupInfo.name);
		// Puts the cursor after the existing name so the user can edit it straight away.
		edit.setSelection(groupInfo.name.length());
		findViewById(qsbk.app.R.id.finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
                // Trimming makes an all-space name count as empty. The length is in UTF-16 units,
                // so a 12-character Chinese name passes while 13 shows the tip.
                final String name = edit.getText().toString().trim();
				if(name.length() == 0){
					tips.setText("群名不能为空!");
					tips.setVisibility(View.VISIBLE);
					VdsAgent.onSetViewVisibility(tips, View.VISIBLE);
					return;
				}
				else if(name.length() > 12){
					tips.setText("群名不能超过12个字");
					tips.setVisibility(View.VISIBLE);
					VdsAgent.onSetViewVisibility(tips, View.VISIBLE);
					return;
				}
				
				final ProgressDialog dialog = new ProgressDialog(view.getContext());
				// A dialog that cannot be cancelled blocks repeat taps until a callback dismisses
				// it.
				dialog.setCancelable(false);
				dialog.show();
				VdsAgent.showDialog(dialog);
				
				String url = String.format(Constants.URL_GROUP_DETAIL, String.valueOf(groupInfo.id));
				Map<String, Object> map = new HashMap<String, Object>();
				// The group id is both formatted into the URL and sent as the tid field.
				map.put("tid", String.valueOf(groupInfo.id));
				map.put("name", name);
				SimpleHttpTask task = new SimpleHttpTask(url, new SimpleCallBack() {
					@Override
					public void onFailure(int errorCode, String msg) {
						dialog.dismiss();
						ToastAndDialog.makeNegativeToast(QsbkApp.mContext, getResources().getString(qsbk.app.R.string.network_not_connected)).show();
					}
					
					@Override
					public void onSuccess(JSONObject response) {
						dialog.dismiss();
						ToastAndDialog.makePositiveToast(QsbkApp.mContext, "修改群名成功").show();
						// Passes the trimmed name that was validated above, not the original
						// groupInfo.name.
						GroupNotifier.updateGroupInfo(String.valueOf(groupInfo.id), name, null);
						GroupNotifier.notify(groupInfo.id, 1);
						finish();
					}
				});
				task.setMapParams(map);
				task.execute();
			}
		});
	}


    @Override
    protected String getCustomTitle() {
        return "修改群名";
    }

    @Override
    protected boolean needNewActionBar() {
        return true;
    }
}
