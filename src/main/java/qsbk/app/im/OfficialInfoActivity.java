/*
 * Shows an official account's profile and lets the logged-in user subscribe to it or unsubscribe.
 * On start, the activity shows the name and avatar passed in the intent, hides the relation button
 * and requests the account info. A single HTTP helper sends every request. Its success callback
 * compares its first argument with the OFFICIAL_INFO code, the cancel code and OFFICIAL_SUBSCRIBE,
 * updates the isSubscribe and canCancel flags, and then redraws and reveals the button. A click on
 * the button reads those flags to choose an action.
 */
package qsbk.app.im;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.common.http.HttpTask;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.utils.QbImageHelper;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;

public class OfficialInfoActivity extends BaseActionBarActivity {
	private static final String TAG = OfficialInfoActivity.class.getSimpleName();

	public static final String UID = "uid";
	public static final String NAME = "name";
	public static final String AVATAR = "avatar";

	private TextView mName, mDescription;// 官号名字，官号简介

	private View mLayerMask;
	private ImageView mAvatar, mRelation;

	/**
	 * Both flags hold their defaults only until the info response arrives. The button stays hidden
	 * until then, so the defaults are never acted on.
	 */
	private boolean isSubscribe = true; // 如果这个值不为真,将会有 "+关注" 按钮
	private boolean canCancel = false; // 如果这个值为真,将会有取关的可能性

	private String officialId;
	private String officialName;
	private String officialAvatar;

	@Override
	protected int getContentViewId() {
		return R.layout.official_info_activity;
	}

	@Override
	protected boolean needNewActionBar() {
		return true;
	}

	@Override
	protected CharSequence getCustomTitle() {
		// Comes straight from the NAME extra, so it is null when the activity is started without
		// that extra.
		return getIntent().getStringExtra(NAME);
	}

	/**
	 * 其他模块需要查看官号的入口
	 */
	public static void launch(Context from, String uid, String name, String avatar) {
		Intent intent = new Intent(from, OfficialInfoActivity.class);
		intent.putExtra(UID, uid);
		intent.putExtra(NAME, name);
		intent.putExtra(AVATAR, avatar);
		from.startActivity(intent);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// Later requests read getLoginUserInfo().userId, so leaving early here keeps them from
		// running without a logged-in user.
		if (!QsbkApp.isUserLogin()) {
			ToastAndDialog.makeNegativeToast(this, "登录后才能查看官号信息。", Integer.valueOf(0)).show();
			finish();
			return;
		}

		Intent intent = getIntent();
		officialId = intent.getStringExtra(UID);
		officialName = intent.getStringExtra(NAME);
		officialAvatar = intent.getStringExtra(AVATAR);

		mLayerMask = findViewById(R.id.layerMask);
		if (UIHelper.isNightTheme()) {
			mLayerMask.setVisibility(View.VISIBLE);
		} else {
			mLayerMask.setVisibility(View.GONE);
		}

		mName = findViewById(R.id.name);
		mDescription = findViewById(R.id.description);
		mAvatar = findViewById(R.id.avatar);
		mRelation = findViewById(R.id.relation);

		mName.setText(officialName);
		// Uses the avatar from the intent for now. The info response replaces it.
		FrescoImageloader.displayAvatar(this.mAvatar, QbImageHelper.absoluteUrlOfLargeUserIcon(officialAvatar, officialId));

		mRelation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Subscribed and cancellable asks for confirmation, subscribed but not cancellable
				// only shows a toast, and not subscribed sends a subscribe request.
				if (isSubscribe) {
					if (canCancel) {
						// 取关操作
						new AlertDialog.Builder(OfficialInfoActivity.this).setMessage("取消收听将会删除" + officialName + "推送的所有消息，确定要取消收听吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("pid", officialId);
								map.put("uid", QsbkApp.getLoginUserInfo().userId);
								map.put("cancel", 1);
								// Uses the same URL as a subscribe but a task code with a "CANCEL"
								// suffix plus cancel=1, so the callback can tell the two apart.
								httpRequest(Constants.OFFICIAL_SUBSCRIBE + "CANCEL", Constants.OFFICIAL_SUBSCRIBE, map);
							}
						}).setNegativeButton("再想想", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).show();
					} else {
						// 不可以取关
						ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "此号不可取消收听", Toast.LENGTH_SHORT).show();
					}
				} else {
					// 加关操作
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("pid", officialId);
					map.put("uid", QsbkApp.getLoginUserInfo().userId);
					map.put("cancel", 0);
					httpRequest(Constants.OFFICIAL_SUBSCRIBE, Constants.OFFICIAL_SUBSCRIBE, map);
				}
			}
		});
		// Stays hidden until a request succeeds. If the first info request fails, the button never
		// appears.
		mRelation.setVisibility(View.GONE);

		// The format gets the account id first and the user id second.
		String officialInfoUrl = String.format(Constants.OFFICIAL_INFO, officialId, QsbkApp.getLoginUserInfo().userId);
		httpRequest(Constants.OFFICIAL_INFO, officialInfoUrl, null);
	}

	/**
	 * 点击完成后根据返回来的数值，自动切换界面外观
	 * 
	 */
	private void drawRelationIV() {
		// Maps the three flag states to drawables. Once unsubscribed, the follow icon shows
		// whatever canCancel holds.
		if (isSubscribe) {
			if (canCancel) {
				mRelation.setImageResource(R.drawable.rel_fan_selector);
			} else {
				mRelation.setImageResource(R.drawable.rel_fan_pressed);
			}
		} else {
			mRelation.setImageResource(R.drawable.rel_fan_it_selector);
		}
	}

	/**
	 * The task code picks the branch in onSuccess, and the URL is where the request goes. A null
	 * params map sends no map parameters.
	 */
	private void httpRequest(String taskCode, String url, Map<String, Object> params) {
		HttpTask task = new HttpTask(taskCode, url, new HttpCallBack() {
			@Override
			public void onSuccess(String url, JSONObject jsonObject) {
				if (Constants.OFFICIAL_INFO.equalsIgnoreCase(url)) {
					// 根据从服务器拿到的数据，更新界面
					officialName = jsonObject.optString("pname", officialName);
					mName.setText(officialName);
					mDescription.setText(jsonObject.optString("brief"));
					FrescoImageloader.displayAvatar(mAvatar, QbImageHelper.absoluteUrlOfLargeUserIcon(jsonObject.optString("avatar"), officialId));

					// A missing "subscribe" or "cancel" key reads as 0, which means not subscribed
					// and not cancellable.
					if (jsonObject.optInt("subscribe", 0) == 1) {
						isSubscribe = true;
					} else {
						isSubscribe = false;
					}
					if (jsonObject.optInt("cancel", 0) == 1) {
						canCancel = true;
					} else {
						canCancel = false;
					}
				} else if ((Constants.OFFICIAL_SUBSCRIBE + "CANCEL").equalsIgnoreCase(url)) {
					// 取关成功，标记数据
					ToastAndDialog.makePositiveToast(QsbkApp.mContext, "已取消收听，可去 设置>糗百官号 再次收听", Toast.LENGTH_SHORT).show();
					StatService.onEvent(OfficialInfoActivity.this, "OFFICIAL_UNFOLLOW", "unit_" + officialId);
					
					// Tells local receivers to drop the contact item for this account id.
					Intent delete = new Intent();
					delete.setAction("action_delete_contact_item");
					delete.putExtra("action_delete_contact_item", officialId);
					LocalBroadcastManager.getInstance(OfficialInfoActivity.this).sendBroadcast(delete);

					// Tells the caller that the subscription changed.
					setResult(RESULT_OK);
					
					Intent intent = new Intent();
					intent.setAction("init_adapter");
					LocalBroadcastManager.getInstance(OfficialInfoActivity.this).sendBroadcast(intent);
					
					// Only isSubscribe is cleared. canCancel keeps its old value, which the click
					// handler ignores while the account is unsubscribed.
					isSubscribe = false;
				} else if (Constants.OFFICIAL_SUBSCRIBE.equalsIgnoreCase(url)) {
					ToastAndDialog.makePositiveToast(QsbkApp.mContext, "欢迎收听" + officialName + "官号，官号消息将出现在您的小纸条里", Toast.LENGTH_SHORT).show();
					isSubscribe = true;
					// A new subscription can always be cancelled, so the next click will ask for
					// confirmation to unsubscribe.
					canCancel = true;
					
					Intent intent = new Intent();
					intent.setAction("init_adapter");
					LocalBroadcastManager.getInstance(OfficialInfoActivity.this).sendBroadcast(intent);
					
				}
				// Runs after every success branch, the info load included, and is what first
				// reveals the button.
				drawRelationIV();
				mRelation.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(String url, String error) {
				// Failure only shows the error text. The flags and the button's look and
				// visibility are left unchanged.
				ToastAndDialog.makeNegativeToast(QsbkApp.mContext, error, Toast.LENGTH_SHORT).show();
			}
		});
		if (params != null)
			task.setMapParams(params);
		task.execute();
	}

}
