/*
 * Uploads one local video file to Qiniu storage. A constructor stores the upload token, target key
 * and file Uri. startUpload hands them to IO.putFile with an Authorizer carrying the token. The
 * callback reports the stored Uri back to the listener, with the key the server returned on
 * success or alone on failure.
 */
package qsbk.app.qarticle.publish;

import android.net.Uri;

import com.qiniu.auth.Authorizer;
import com.qiniu.io.IO;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.UploadCallRet;
import com.qiniu.rs.UploadTaskExecutor;

import java.io.File;

import qsbk.app.QsbkApp;

public class QiniuVideoUploader {

	private Uri videoUrl;
	private String token;
	/**
	 * Stays IO.UNDEFINED_KEY unless the four-argument constructor supplies a key.
	 */
	private String key = IO.UNDEFINED_KEY;
	private OnUploadListener listener;

	public QiniuVideoUploader(String token, Uri uri, OnUploadListener listener) {
		this.token = token;
		this.videoUrl = uri;
		this.listener = listener;
	}
	
	public QiniuVideoUploader(String token, String key, Uri uri,
			OnUploadListener listener) {
		this.token = token;
		this.key = key;
		this.videoUrl = uri;
		this.listener = listener;
	}
	
	/**
	 * Turns a plain file path into a file Uri and keeps the default key.
	 */
	public QiniuVideoUploader(String token,String uri,OnUploadListener listener){
		this(token,Uri.fromFile(new File(uri)),listener);
	}
	
	
	public void startUpload() {
		uploadVideoToQiNiu();
	}

	private UploadTaskExecutor uploadVideoToQiNiu(){
		Authorizer auth = new com.qiniu.auth.Authorizer();
		auth.setUploadToken(token);
		IO.putFile(QsbkApp.getInstance().getApplicationContext(), auth, key, videoUrl, null, new CallBack() {
			@Override
			public void onSuccess(UploadCallRet ret) {
				if (listener!=null) {
					// Reports the key taken from the upload result, not the stored key field.
					listener.onUploadSuccess(videoUrl, ret.getKey());
				}
			}
			
			@Override
			public void onProcess(long current, long total) {
				
			}
			@Override
			public void onFailure(CallRet ret) {
				if (listener!=null) {
					listener.onUploadFail(videoUrl);
				}
			}
		});
		return null;
	}
	
	public interface OnUploadListener{
		void onUploadSuccess(Uri videoUri,String key);
		void onUploadFail(Uri videoUri);
	}
}
