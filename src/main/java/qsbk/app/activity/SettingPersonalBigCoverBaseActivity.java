/*
 * Lets a signed-in user take or pick a cover image, crop it, upload it to Qiniu cloud storage and
 * then report the stored key to the app server. A subclass sets mUserInfo and calls startCamera or
 * startAlbum, and onActivityResult moves each result on to the next step: camera or album to the
 * crop screen, then crop result to a token request. Each later step starts the next from its
 * callback: token, upload, key report, then getBigCoverSucess. mImageUri carries the image through
 * the whole chain and is kept in the saved instance state. A spinner dialog covers the network
 * steps, and a failure closes it and offers a retry that starts again from the token request.
 */
package qsbk.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.qiniu.auth.Authorizer;
import com.qiniu.io.IO;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.PutExtra;
import com.qiniu.rs.UploadCallRet;
import com.qiniu.rs.UploadTaskExecutor;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.common.http.HttpTask;
import qsbk.app.model.me.UserInfo;
import qsbk.app.utils.DebugUtil;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.permissions.AndPermission;

@Deprecated
public abstract class SettingPersonalBigCoverBaseActivity extends Activity {
	/**
	 * Camera captures are written under this external-storage directory, which createImageUri
	 * creates on demand.
	 */
	public static final String PHOTO_DIR = Environment
			.getExternalStorageDirectory() + "/qsbk.app/photo";
	private static final String TAG = SettingPersonalBigCoverBaseActivity.class
			.getSimpleName();

	/**
	 * These request codes are passed to startActivityForResult and matched in onActivityResult, so
	 * they must stay distinct.
	 */
	private static final int REQCODE_CAREMA = 0;
	private static final int REQCODE_ALBUM = 1;
	private static final int REQCODE_CORP = 2;

	/**
	 * The subclass must set this before cropping: startCorp returns silently while it is null, and
	 * otherwise passes it to the crop screen.
	 */
	protected UserInfo mUserInfo;
	/**
	 * Holds the image in the current step: the camera output target, then the album pick, then the
	 * cropped image that is uploaded and reported to getBigCoverSucess.
	 */
	private Uri mImageUri;

	private File mImageFile;

	private ProgressDialog mProgressDialog;
	/**
	 * This is created while the activity is constructed on the UI thread, so posts through it run
	 * on the main looper even when they come from network callbacks.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * The dialog is built once and reused, and it cannot be cancelled, so the user cannot dismiss
	 * it while the network chain runs.
	 */
	private void initProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this,
					ProgressDialog.THEME_HOLO_LIGHT);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage("上传大罩中，请稍等...");
			mProgressDialog.setCancelable(false);
		}
	}

	/**
	 * The dialog is shown through the handler because this is also called from retry clicks and
	 * possibly from background callbacks.
	 */
	private void showProgressDialog() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				initProgressDialog();
				mProgressDialog.show();
				VdsAgent.showDialog(mProgressDialog);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the pending image Uri, because the activity can be recreated while the camera
		// app is in front, and the camera result carries no Uri of its own.
		if (savedInstanceState != null && savedInstanceState.getString("mImageUri") != null) {
			mImageUri = Uri.parse(savedInstanceState.getString("mImageUri"));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mImageUri != null) {
			outState.putString("mImageUri", mImageUri.toString());
		}
	}

	/**
	 * The capture is written to a file under PHOTO_DIR, so mounted external storage is required;
	 * without it a toast is shown and nothing starts.
	 */
	protected void startCamera() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The target Uri is stored before launching, because onActivityResult crops this Uri
			// rather than anything returned by the camera.
			mImageUri = createImageUri();
			Intent openCameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
			startActivityForResult(openCameraIntent, REQCODE_CAREMA);
		} else {
			ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "没有SD卡...", 0).show();
		}
	}

	protected void startAlbum() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent getImage = new Intent(Intent.ACTION_GET_CONTENT, null);
			getImage.setType("image/*");
			startActivityForResult(getImage, REQCODE_ALBUM);
		} else {
			ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "没有SD卡...", 0).show();
		}
	}

	/**
	 * The user info and the current Uri, as a string, go to ImageClipActivity, whose result comes
	 * back under REQCODE_CORP.
	 */
	protected void startCorp() {
		if (mUserInfo == null)
			return;
		Intent intent = new Intent(this, ImageClipActivity.class);
		intent.putExtra("userinfo", mUserInfo);
		intent.putExtra("uri", mImageUri.toString());
		startActivityForResult(intent, REQCODE_CORP);
	}

	private Uri createImageUri() {
		File dirFile = new File(PHOTO_DIR);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}

		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateformat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		mImageFile = new File(PHOTO_DIR, dateformat.format(date) + ".jpg");
		// From Android N a file Uri may not be handed to another app, so a content Uri from
		// AndPermission.getFileUri is given to the camera instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return AndPermission.getFileUri(this, mImageFile);
		} else {
			return Uri.fromFile(mImageFile);
		}
	}

	/**
	 * Starts an asynchronous Qiniu upload of the Uri with the given token and lets the service
	 * choose the key. On success the key is posted as "name" to the user's key URL, and only when
	 * that request succeeds does the subclass hear of it. The returned executor is ignored by
	 * getQiNiuToken.
	 */
	private UploadTaskExecutor uploadImage(
			String token, Uri imageFileName) {
		
		
		// 上传到七牛后保存的文件名
		String key = IO.UNDEFINED_KEY;

		// 设置可选项
		PutExtra extra = new PutExtra();
		extra.params = new HashMap<String, String>();

		// 生成上传任务


		Authorizer auth = new Authorizer();

		auth.setUploadToken(token);


		UploadTaskExecutor task = IO.putFile(
				QsbkApp.getInstance().getApplicationContext(), auth, key,
				imageFileName, extra, new CallBack() {

					// 设置回调函数
					@Override
					public void onSuccess(UploadCallRet ret) {
						DebugUtil.debug(TAG, "onSuccess  " + ret.getKey());

						Map<String, Object> m = new HashMap<String, Object>();
						m.put("name", ret.getKey());

						// The URL constant serves as the request tag, and, formatted with the
						// logged-in user's id, as the address.
						HttpTask task = new HttpTask(Constants.URL_QINIU_KEY,
								String.format(
										Constants.URL_QINIU_KEY,
										QsbkApp.getLoginUserInfo().userId),
								new HttpCallBack() {
									@Override
									public void onSuccess(String tag,
														  JSONObject json) {
										cancelProgressDialog();
										ToastAndDialog
												.makePositiveToast(
														QsbkApp.mContext,
														getResources()
																.getString(
																		R.string.upload_big_cover_success),
														0)
												.show();
										// Reports the local cropped Uri, not the remote key.
										getBigCoverSucess(mImageUri);
									}

									@Override
									public void onFailure(String tag,
											String error) {
										cancelProgressDialog();
										ToastAndDialog
												.makeNegativeToast(
														QsbkApp.mContext, error, 0)
												.show();
										showRetryDialog(getApplication()
												.getString(
														R.string.upload_big_cover_fail));
									}
								});
						task.setMapParams(m);
						task.execute();
					}

					@Override
					public void onProcess(long current, long total) {
						DebugUtil.debug(TAG, "onProcess  current:" + current
								+ "  total:" + total);
					}

					@Override
					public void onFailure(CallRet ret) {
						// An upload failure ends the chain here; the retry dialog starts it again
						// with a fresh token.
						cancelProgressDialog();
						DebugUtil.debug(TAG, "onFailure  " + ret.getResponse());
						showRetryDialog(getApplication().getString(
								R.string.upload_big_cover_fail));
						if (ret.getException() != null) {
							ret.getException().printStackTrace();
						}
					}
				});

		return task;
	}
	/**
	 * Does nothing if the dialog was never built.
	 */
	protected void cancelProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQCODE_CAREMA:
			// The camera result data is not checked; the cropper is opened with the Uri chosen in
			// startCamera only when the capture succeeded.
			if (resultCode == RESULT_OK) {
				startCorp();
			}
			break;
		case REQCODE_ALBUM:
			// A null intent means the pick was abandoned, so the previous Uri stays and no crop
			// starts.
			if(data != null){
				mImageUri = data.getData();
				startCorp();
			}
			break;
		case REQCODE_CORP:
			if(data != null){
				// The crop screen returns the cropped image as a Parcelable under "uri", and it
				// replaces the source Uri for the upload.
				Uri tmpUri = (Uri) data.getParcelableExtra("uri");
				mImageUri = tmpUri;
				showProgressDialog();
				getQiNiuToken();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Requests an upload token for the logged-in user and passes the "uptoken" field, together
	 * with the current mImageUri, to uploadImage.
	 */
	private void getQiNiuToken() {
		HttpTask task = new HttpTask(Constants.URL_GET_TOKEN, String.format(
				Constants.URL_GET_TOKEN, QsbkApp.getLoginUserInfo().userId),
				new HttpCallBack() {

					@Override
					public void onSuccess(String tag, JSONObject json) {
						String uptoken = json.optString("uptoken");

						uploadImage(uptoken, mImageUri);
					}

					@Override
					public void onFailure(String tag, String error) {
						cancelProgressDialog();
						ToastAndDialog.makeNegativeToast(QsbkApp.mContext,
								error, 0).show();
						showRetryDialog(getApplication().getString(
								R.string.upload_big_cover_fail));
					}
				});
		task.execute();
	}
	
	/**
	 * Retry runs the whole network chain again from the token request with the same mImageUri, so
	 * the user does not pick or crop again; cancel only closes the dialog.
	 */
	private void showRetryDialog(String error) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setMessage(error)
				.setPositiveButton("重试",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								VdsAgent.onClick(this, dialog, which);
								showProgressDialog();
								getQiNiuToken();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						VdsAgent.onClick(this, dialog, which);
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.show();
		VdsAgent.showAlertDialogBuilder(builder, dialog);
	}
	
	
	/**
	 * Called only after both the upload and the server key report succeed, with the cropped image
	 * Uri, so the subclass can show the new cover.
	 */
	protected abstract void getBigCoverSucess(Uri uri);
}
