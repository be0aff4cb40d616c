/*
 * Uploads a local video in two steps: a POST to the upload-token endpoint returns a key, token and
 * song id, and doUploadVideo then hands the file to a new NormalUpload with those values. It also
 * passes the caption from setContent and the signed-in user's token and platform id. Results come
 * back through UploadListenner: DOING before each progress value, SUCC plus the server's JSON on
 * success, FAILED when the upload fails, and CANCEL when the token step fails or is cancelled.
 * localPath and res together let a repeated request for the same file replay the last success, and
 * each failure path clears localPath. Set the listener and content before calling startUpload.
 */
package qsbk.app.live.presenter;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.upload.IUploadListener;
import qsbk.app.core.net.upload.NormalUpload;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;

public class AdventureUploadHelper {
	private static final String TAG = AdventureUploadHelper.class.getSimpleName();

	/**
	 * Callback contract: the int constants are the codes passed to uploadListener, and
	 * uploadReturn receives the server's JSON reply as a string.
	 */
	public interface UploadListenner {
		public int UPLOAD_UNKNOWN = 0;
		public int UPLOAD_SUCC = 1;
		public int UPLOAD_FAILED = 2;
		public int UPLOAD_CANCEL = 3;
		public int UPLOAD_DOING = 4;

		public void uploadListener(int uploadres);

		public void uploadReturn(String s);

		public void uploadProgress(int progress);

	}

	/**
	 * A fresh NormalUpload replaces this on each upload; doCancel detaches its listener so no
	 * further progress or result reaches the caller.
	 */
	private NormalUpload mUploader;
	/**
	 * Cleared when a new file is requested; if it is true when the token reply arrives, the upload
	 * is not started.
	 */
	public boolean mCancel;

	public UploadListenner uploadListenner;
	public String localPath;
	/**
	 * JSON text from the last successful upload, replayed by getUploadVideoToken when the same
	 * path is requested again; it is only stored while a listener is attached.
	 */
	public String res;
	public String content;
	public String token;
	public String key;
	/**
	 * Filled from the token response; doUploadVideo reads this field, not a parameter, for
	 * x:song_id.
	 */
	public String song_id;

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public UploadListenner getUploadListenner() {
		return uploadListenner;
	}

	public void setUploadListenner(UploadListenner uploadListenner) {
		this.uploadListenner = uploadListenner;
	}

	/**
	 * Read only when the upload starts, as x:content, so it must be set before startUpload.
	 */
	public void setContent(String content) {
		this.content = content;
	}

	public void startUpload(String uploadFilename) {
		getUploadVideoToken(uploadFilename);
	}

	/**
	 * 获取视频上传的token和key、音乐id
	 */
	private void getUploadVideoToken(final String uploadFilename) {
		LogUtils.e("uploadFile:" + uploadFilename + " old: "
				+ this.localPath);
		// Same path as the last upload: report success again with the cached server reply in res
		// instead of uploading twice. A failed upload clears the path, so it is not replayed.
		if (TextUtils.equals(uploadFilename, localPath)) {
			if (uploadListenner != null) {
				uploadListenner.uploadListener(UploadListenner.UPLOAD_SUCC);
				uploadListenner.uploadReturn(res);
			}
		} else {
			LogUtils.d(TAG, "upload getUploadVideoToken");
			// The path is recorded before the request is sent, so localPath names the file being
			// worked on, not only a finished one.
			this.mCancel = false;
			this.localPath = uploadFilename;
			String url = UrlConstants.UPLOAD_VIDEO_TOKEN;

			NetRequest.getInstance().post(url, new Callback() {
				@Override
				public Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("offset", "0");
					params.put("origin_sound", "1");
					return params;
				}

				@Override
				public void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				public void onFinished() {
					super.onFinished();
				}

				@Override
				public void onFailed(int code, String errorMsg) {
					LogUtils.d(TAG, "upload getUploadVideoToken failed");
					// A failed token request reaches the listener as UPLOAD_CANCEL rather than
					// UPLOAD_FAILED; clearing localPath makes a retry of the same file go through
					// the whole request again.
					doCancel();
					localPath = "";
				}

				@Override
				public void onSuccess(BaseResponse baseResponse) {
					super.onSuccess(baseResponse);
					LogUtils.d(TAG, "upload getUploadVideoToken success");
					if (!mCancel) {
						String key = baseResponse.getSimpleDataStr("key");
						String token = baseResponse.getSimpleDataStr("token");
						String sondId=baseResponse.getSimpleDataStr("song_id");
						// Stored before doUploadVideo runs because its param map takes song_id
						// from the field.
						AdventureUploadHelper.this.key = key;
						AdventureUploadHelper.this.token = token;
						AdventureUploadHelper.this.song_id=sondId;
						doUploadVideo(key, token, uploadFilename);
					} else {
						// Cancelled while waiting for the token: report CANCEL and forget the path
						// so a later request for this file uploads again.
						doCancel();
						localPath = "";
					}
				}
			});
		}
	}

	/**
	 * 具体步骤
	 * 
	 * @param key
	 * @param token
	 * @param uploadFilename
	 */
	private void doUploadVideo(String key, String token, String uploadFilename) {
		LogUtils.d(TAG, "upload doUploadVideo uploadFilename :"
				+ uploadFilename);
		mUploader = new NormalUpload();
		mUploader.addUploadListener(new IUploadListener() {

			@Override
			public void uploadProgress(String tag, double progress) {
				LogUtils.d(TAG, "upload uploadProgress " + progress + ", tag :"
						+ tag);
				if (uploadListenner != null) {
					// Sent on every progress tick, before the percentage.
					uploadListenner.uploadListener(UploadListenner.UPLOAD_DOING);
					// The double progress is cast to int, dropping the fraction, e.g. 42.9 becomes
					// 42.
					uploadListenner.uploadProgress((int) progress);
				}
			}

			@Override
			public void uploadStat(String tag, boolean success, String error,
					JSONObject extra) {
				LogUtils.d(TAG, "upload uploadStat result " + success + ", err :"
						+ error + ", extra: "
						+ (extra != null ? extra.toString() : ""));
				if (success) {
					LogUtils.d(TAG, "upload succ");
					if (uploadListenner != null) {
						res = extra.toString();

						uploadListenner
								.uploadListener(UploadListenner.UPLOAD_SUCC);
						uploadListenner.uploadReturn(extra.toString());

					}

				} else {
					// Clearing the path means a retry of the same file fetches a new token and
					// uploads again instead of replaying res.
					localPath = "";
					if (uploadListenner != null) {
						uploadListenner
								.uploadListener(UploadListenner.UPLOAD_FAILED);
					}

				}
			}
		});
		// token and key come from the token step; the x: entries carry the caption, the user's
		// token, the creator id and the song id along with the file.
		Map<String, String> params = new HashMap<>();
		params.put("token", token);
		params.put("key", key);
		params.put("x:content", content);
		params.put("x:token", AppUtils.getInstance()
				.getUserInfoProvider().getToken());
		params.put("x:creator_id", ""+AppUtils.getInstance()
				.getUserInfoProvider().getUserPlatformId());
		params.put("x:song_id", song_id);

		mUploader.uploadGallerysFile(uploadFilename, key, token, params);
	}

	/**
	 * Synchronized and reached from both token callbacks: it raises mCancel, detaches the
	 * uploader's listener if an upload object exists, and reports UPLOAD_CANCEL.
	 */
	private synchronized void doCancel() {
		mCancel = true;
		if (mUploader != null) {
			mUploader.removeUploadListener();
		}
		if (uploadListenner != null) {
			uploadListenner.uploadListener(UploadListenner.UPLOAD_CANCEL);
		}
	}
}
