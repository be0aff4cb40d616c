/*
 * Process-wide singleton that keeps a list of one-shot share listeners. Listeners join through
 * addShareCallback, where duplicates are ignored. Each notify method calls every non-null listener
 * once and then removes it, so a listener hears at most one outcome. The three-argument
 * notifyShareSuccess first reports the share to the server and only tells the listeners about
 * success when that post succeeds.
 */
package qsbk.app.live.ui.share;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;

public class ShareCallbackHelper {

    private List<ShareCallback> mShareCallbacks = new ArrayList<>();
    /**
     * Created lazily inside the synchronized getInstance, so concurrent first calls share one
     * instance.
     */
    private static ShareCallbackHelper mInstance;

    private ShareCallbackHelper() {
    }

    public synchronized static ShareCallbackHelper getInstance() {
        if (mInstance == null) {
            mInstance = new ShareCallbackHelper();
        }
        return mInstance;
    }

    /**
     * Removing through the iterator while looping avoids a ConcurrentModificationException. Null
     * entries are skipped and remain in the list.
     */
    public synchronized void notifyShareSuccess(String shareTo) {
        if (mShareCallbacks != null && mShareCallbacks.size() > 0) {
            Iterator<ShareCallback> iterator = mShareCallbacks.iterator();
            while (iterator.hasNext()) {
                ShareCallback callBack = iterator.next();
                if (callBack != null) {
                    callBack.onShareSuccess(shareTo);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Works like the success path, but each removed listener receives onShareCancel instead.
     */
    public void notifyShareCancel(String shareTo) {
        Iterator<ShareCallback> iterator = mShareCallbacks.iterator();
        while (iterator.hasNext()) {
            ShareCallback callBack = iterator.next();
            if (callBack != null) {
                callBack.onShareCancel(shareTo);
                iterator.remove();
            }
        }
    }

    /**
     * Same one-shot fan-out, delivering onShareFail.
     */
    public void notifyShareFail(String shareTo) {
        Iterator<ShareCallback> iterator = mShareCallbacks.iterator();
        while (iterator.hasNext()) {
            ShareCallback callBack = iterator.next();
            if (callBack != null) {
                callBack.onShareFail(shareTo);
                iterator.remove();
            }
        }
    }

    /**
     * Posts the numeric channel code, the content type and the shared url. Only a successful
     * response triggers the one-argument overload with the original snsType, so a failed post
     * leaves every listener registered.
     */
    public synchronized void notifyShareSuccess(final String snsType, final String mFrom, final String url) {
        //分享
        NetRequest.getInstance().post(UrlConstants.SHARE_CALLBACK, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("shareType", getShareConstant(snsType) + "");
                params.put("contentType", mFrom);
                params.put("shareUrl", url);
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                notifyShareSuccess(snsType);
            }
        }, "share_callback", true);
    }

    /**
     * Maps a channel key to the code the server expects. For example, "wx" becomes 3 and "qzone"
     * becomes 5, while null, empty or unknown keys give 0.
     */
    private int getShareConstant(String snsType) {
        int shareType = 0;
        if (!TextUtils.isEmpty(snsType)) {
            switch (snsType) {
                case "meipai":
                    shareType = 1;
                    break;
                case "wxtl":
                    shareType = 2;
                    break;
                case "wx":
                    shareType = 3;
                    break;
                case "qq":
                    shareType = 4;
                    break;
                case "qzone":
                    shareType = 5;
                    break;
                case "wb":
                    shareType = 6;
                    break;
                case "copy":
                    shareType = 7;
                    break;
                case "more":
                    shareType = 8;
                    break;
                default:
                    break;
            }
        }
        return shareType;
    }

    /**
     * The duplicate check uses equals, so registering the same listener twice keeps a single entry
     * and it is notified only once.
     */
    public void addShareCallback(ShareCallback shareCallback) {
        if (mShareCallbacks.contains(shareCallback)) {
            return;
        }
        mShareCallbacks.add(shareCallback);
    }

    /**
     * Removes the first equal entry and does nothing if the listener is absent.
     */
    public void removeShareCallback(ShareCallback shareCallback) {
        mShareCallbacks.remove(shareCallback);
    }

    public interface ShareCallback {
        void onShareCancel(String shareTo);

        void onShareFail(String shareTo);

        void onShareSuccess(String shareTo);
    }
}
