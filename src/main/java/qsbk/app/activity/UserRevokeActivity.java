/*
 * Shows a form where a logged-in user writes an appeal for the article whose id arrives in the
 * launching intent. initWidget runs before initView, because initView attaches listeners to the
 * cancel and submit views that initWidget looks up. Submitting checks the text length, asks for
 * confirmation, and then posts the user's name and id, the text and the article id to the appeal
 * URL. The request's callback sets the result, dismisses the dialog and closes the screen.
 */
package qsbk.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.core.AsyncTask;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;

/**
 * 用户申诉
 */
public class UserRevokeActivity extends BaseActionBarActivity{
	
	
	String revokeUrl = Constants.USER_APPEAL;
	EditText contentView;
	Intent intent;
	String acticleId;
	
	@Override
	protected void setThemeOnCreate() {
		setTheme(UIHelper.isNightTheme() ? R.style.AppTheme_Base_Night : R.style.AppTheme_Base);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this call has to come
		// ahead of super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		intent = getIntent();
		// This is null when the extra is absent, and it is then sent as null in the request.
		acticleId = intent.getStringExtra("articleId");
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		initWidget();
		initView();
	}
	
	private void initView(){
		contentView = findViewById(R.id.revoke_content);
		contentView.setHint(R.string.revoke_hint);
		 mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				finish();
			}
		});
		 mSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				VdsAgent.onClick(this, view);
				final String content = contentView.getText().toString().trim();
				// The length is measured after trimming, so 14 letters padded with spaces are
				// rejected while 15 are accepted.
				if(content.length()<15){
					ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "至少输入15个字!", Toast.LENGTH_SHORT).show();
					return;
				}
				// When no user is logged in, tapping submit does nothing and shows no message.
				if(QsbkApp.isUserLogin()){
					AlertDialog.Builder builder = new AlertDialog.Builder(UserRevokeActivity.this).setItems(new String[]{"确认提交申诉?", "取消"}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, int which) {
							VdsAgent.onClick(this, dialog, which);
							// The value of which is the index of the tapped item, so 0 is the
							// confirm line and any other index cancels.
							if(which == 0){
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("user_name",QsbkApp.getLoginUserInfo().userName);
								map.put("content", content);
								map.put("article_id", acticleId);
								map.put("user_id", QsbkApp.getLoginUserInfo().userId);
								SimpleHttpTask task = new SimpleHttpTask(revokeUrl, new SimpleCallBack() {

									@Override
									public void onFailure(int code, String errorMessage) {
										// The caller gets result code 0 on failure and 1 on
										// success, with the launching intent passed back as data
										// in both cases.
										UserRevokeActivity.this.setResult(0, intent);
										ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "申诉失败,请重试!", Toast.LENGTH_SHORT).show();
										done();
										
									}

									@Override
									public void onSuccess(JSONObject json) {
										UserRevokeActivity.this.setResult(1, intent);
										ToastAndDialog.makePositiveToast(QsbkApp.mContext, "申诉成功！", Toast.LENGTH_SHORT).show();
										done();
									}
									void done(){
										dialog.dismiss();
										UserRevokeActivity.this.finish();
									}
								});
								task.setMapParams(map);
								// The request runs on the thread pool, so the UI thread is not
								// blocked.
								task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}else{
								 dialog.dismiss();
							}
						}
					});
					VdsAgent.showAlertDialogBuilder(builder, builder.show());
				}
			}
		});
		contentView.setFocusable(true);
		contentView.requestFocus();
	}
	
	protected View mCancel;
	protected View mSure;
	protected void initWidget() {
		mCancel = findViewById(R.id.cancel);
		mSure = findViewById(R.id.sure);
		// A missing or non-text label only logs the exception and keeps its layout text.
		try {
			((TextView) findViewById(R.id.id_sure_txt)).setText("申诉");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	@Override
	protected int getContentViewId() {
		return R.layout.actiivity_user_revoke;
	}
	
	@Override
	protected String getCustomTitle() {
		return null;
	}
	
}
