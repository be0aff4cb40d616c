/*
 * Wraps an UploadManager to push one local file to Qiniu under a server-issued key and token,
 * reporting progress, success and failure through a CallBack. The constructor takes the file path
 * from the extra map and the key and token from the token response. The public startUpload() must
 * run first, because it builds uploadManager with a resumable-upload recorder before starting the
 * put. setCancelled shares the isCancelled flag with the cancellation signal the SDK polls, and
 * clearing the flag starts the put again. checkFileNameOK is an independent static check.
 */
package com.qiniu.io;

import android.net.Uri;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.qiniu.rs.CallBack;
import com.qiniu.rs.CallRet;
import com.qiniu.rs.UploadCallRet;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

import qsbk.app.QsbkApp;
import qsbk.app.business.media.video.VideoUploader;
import qsbk.app.utils.LogUtil;

public class VideoUploadUtil {

    /**
     * Used as the put threshold, so any non-empty file takes the chunked upload path instead of a
     * single request.
     */
    private static final int PUTTHRESHOLD = 0;
    private String filePath, fileName;
    private UploadManager uploadManager;
    private String curKey;
    private String curToken;
    private Uri videoUri;
    private boolean isCancelled=false;
    private CallBack mCallBack;
    private HashMap<String, String> extra;

    /**
     * tokenResp is dereferenced, so it must be non-null; without extra, filePath and fileName stay
     * null.
     */
    public VideoUploadUtil(boolean isCancelled, Uri videoUri, CallBack mCallBack, HashMap<String, String> extra, VideoUploader.TokenResp tokenResp) {
        if (extra != null) {
            this.filePath = extra.get("filePath");
            this.fileName = new File(filePath).getName();
        }
        this.extra = extra;
        this.curToken = tokenResp.token;
        this.curKey = tokenResp.key;
        this.mCallBack = mCallBack;
        this.isCancelled=isCancelled;
    }

    public void startUpload(){
        createUploadManager(fileName);
        startUpload(filePath);
    }

    private void createUploadManager(String fileName){

        //创建断点续传
        File cacheDir = QsbkApp.getInstance().getExternalCacheDir();
        FileRecorder fileRecorder = null;
        String recordPath = null;
        try {
            // The temp file only locates the record directory; a name under three characters makes
            // createTempFile throw, leaving fileRecorder null.
            File recordFile = File.createTempFile(fileName, ".tmp", cacheDir);
            LogUtil.d("qiniu  "+recordFile.getAbsolutePath());
            recordPath = recordFile.getParent();
            fileRecorder = new FileRecorder(recordPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //设置 key 的生成规则。
        KeyGenerator ken = new KeyGenerator() {
            // Record key is the upload key, "_._", then the reversed absolute path, e.g. "abc"
            // with "/sd/v.mp4" gives "abc_._4pm.v/ds/", so a restarted put of the same pair finds
            // the same record.
            public String gen(String key, File file) {
                String keyStr = key + "_._" +
                        new StringBuffer(file.getAbsolutePath()).reverse();
                LogUtil.w("upload keyGen: " + keyStr);
                return keyStr;
            }
        };
        //设置断点记录文件的保存目录
        Configuration config = new Configuration.Builder()
                .recorder(fileRecorder, ken)
                .chunkSize(1024 * 1024) // 分块上传时，每块的体积
                .putThreshhold(PUTTHRESHOLD) // 启用分块上传门限值
                .build();
         uploadManager = new UploadManager(config);
    }

    /**
     * Setting true makes the next isCancelled poll stop the SDK; setting false restarts the put,
     * so startUpload() must already have built uploadManager.
     */
    public void setCancelled(boolean cancelled){
        isCancelled=cancelled;
        if(!isCancelled){
            startUpload(filePath);
        }
        LogUtil.d("qiniusetCancelled   "+cancelled);
    }

    //上传到七牛
    private void startUpload(String filePath) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Options are empty params, no MIME type and no CRC check.
        uploadManager.put(filePath, curKey, curToken,
            new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject res) {
                    LogUtil.w("qiniu" + key + ",\r\n " + info + ",\r\n " + res);
                    // A cancelled upload reaches neither callback; any other non-OK result becomes
                    // onFailure with code 0.
                    if (info.isOK()) {
                        LogUtil.d("upload is succ");
                        LogUtil.d("qiniu上传成功！！");
                        mCallBack.onSuccess(new UploadCallRet(200, "", res.toString()));
                    } else if(info.isCancelled()){
                        LogUtil.d("qiniu上传取消！！");
                    }else {
                        LogUtil.d("qiniu上传失败！！");
                        mCallBack.onFailure(new CallRet(0, "", "result is null"));
                    }
                }
            }, new UploadOptions(params, null, false,
                new UpProgressHandler() {
                    public void progress(String key, double percent) {
                        LogUtil.d("qiniu" + key + ": " + percent);
                        // Progress is scaled to per-mille and truncated, e.g. 0.4567 gives 456 out
                        // of 1000.
                        mCallBack.onProcess((int) ((double) 1000 * percent), 1000L);
                        LogUtil.d("qiniu上传进度： "+percent);
                    }
                }, new UpCancellationSignal() {
                    @Override
                    public boolean isCancelled() {
                        LogUtil.d("qiniu是否取消 ： "+isCancelled);
                        return isCancelled;
                    }
                }
            )
        );
    }


    public static boolean checkFileNameOK(String fileName, long nLen) {
        if (fileName == null)
            return false;

        // A positive length accepts the name without checking its characters.
        if (nLen > 0)
            return true;

        int length = fileName.length();

        for (int i = 0; i < length; i++) {
            char c = fileName.charAt(i);
            // Rejects control characters other than tab, plus DEL and every non-ASCII character,
            // e.g. "a\tb" passes but "视频" fails; an empty name passes.
            if (c <= 0x1F && c != '\t' || c >= 0x7F) {
                return false;
            }
        }
        return true;
    }

}
