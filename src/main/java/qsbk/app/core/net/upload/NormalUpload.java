/*
 * Uploads files to object storage through one UploadManager that every instance shares. It is
 * built on first use, from the form-upload url if one was set, or with the SDK defaults.
 * setUploadUrl drops the manager, so the next upload builds a new one. Each instance keeps its own
 * listener and cancel flag. An upload resets the flag, reports progress scaled to 0–100, lets the
 * SDK poll the flag, and reports the result to whatever listener is attached at that moment.
 */
package qsbk.app.core.net.upload;

import android.net.Uri;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

import java.util.Map;

/**
 * Uploads a file to the object storage with a token the server handed out.
 */
public class NormalUpload {
    private static UploadManager sUploadManager;
    // The storage's form-upload url when the host sets one; null for the SDK's own upload hosts.
    private static String sUploadUrl;

    private volatile IUploadListener mListener;
    private volatile boolean mCancelled;

    private static synchronized UploadManager getUploadManager() {
        if (sUploadManager == null && sUploadUrl != null) {
            Uri url = Uri.parse(sUploadUrl);
            // The scheme decides https. The host, port and path become the single fixed upload
            // host of the zone.
            sUploadManager = new UploadManager(new Configuration.Builder().useHttps("https".equals(url.getScheme()))
                    .zone(new FixedZone(new String[]{url.getEncodedAuthority() + url.getEncodedPath()})).build());
        } else if (sUploadManager == null) {
            sUploadManager = new UploadManager();
        }
        return sUploadManager;
    }

    public static synchronized void setUploadUrl(String url) {
        sUploadUrl = url;
        // Cleared while holding the same lock as getUploadManager, so no upload gets a manager
        // built from the previous url.
        sUploadManager = null;
    }

    public void addUploadListener(IUploadListener listener) {
        mListener = listener;
    }

    /**
     * Detaches the listener and cancels the upload running.
     */
    public void removeUploadListener() {
        mListener = null;
        mCancelled = true;
    }

    /**
     * @param params custom "x:" variables stored with the file
     */
    public void uploadGallerysFile(String filePath, String key, String token, Map<String, String> params) {
        // Reset first, so an earlier removeUploadListener on this instance does not cancel a new
        // upload.
        mCancelled = false;
        UploadOptions options = new UploadOptions(params, null, false, new UpProgressHandler() {
            @Override
            public void progress(String tag, double percent) {
                // The volatile field is read once into a local, so a removal racing with this
                // callback cannot make the call go to null.
                IUploadListener listener = mListener;
                if (listener != null) {
                    // The SDK reports a fraction, so 0.42 becomes 42, matching the 0–100 range of
                    // the listener.
                    listener.uploadProgress(tag, percent * 100);
                }
            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return mCancelled;
            }
        });
        getUploadManager().put(filePath, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String tag, ResponseInfo info, JSONObject response) {
                IUploadListener listener = mListener;
                if (listener != null) {
                    // Success needs a response info that reports OK. A missing info counts as
                    // failure, with the error "no response".
                    listener.uploadStat(tag, info != null && info.isOK(), info != null ? info.error : "no response", response);
                }
            }
        }, options);
    }
}
