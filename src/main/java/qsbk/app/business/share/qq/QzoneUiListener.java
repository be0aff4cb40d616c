/*
 * Handles a forwarded Qzone activity result. Completion and error are reported to the default
 * share listener under QZONE and logged, while cancel is only logged. The request code, result
 * code and Intent are held only so they can appear in those log lines.
 */
package qsbk.app.business.share.qq;

import android.content.Intent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import qsbk.app.business.share.utils.ShareListener;
import qsbk.app.utils.LogUtil;

public class QzoneUiListener implements IUiListener {
    private static final String TAG = "qsbk.share";

    private int requestCode;
    private int resultCode;
    private Intent data;

    /**
     * A new instance is built for each result in QQQzoneShareHelper.onActivityResult.
     */
    public QzoneUiListener(final int requestCode, final int resultCode, final Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    @Override
    public void onComplete(final Object o) {
        ShareListener.DefaultShareListener.getShareListener().onComplete(ShareListener.PlatformsType.QZONE);
        LogUtil.i(TAG, "onComplete, requestCode: " + requestCode + ", resultCode: " + resultCode + ", data:" + data);
    }

    @Override
    public void onError(final UiError uiError) {
        ShareListener.DefaultShareListener.getShareListener().onError(ShareListener.PlatformsType.QZONE, uiError.errorDetail);
        LogUtil.i(TAG, "uiError, requestCode: " + requestCode + ", resultCode: " + resultCode + ", data:" + data + "。" + uiError.errorDetail);
    }

    /**
     * Unlike the other two callbacks, cancel is not passed to the default share listener.
     */
    @Override
    public void onCancel() {
        LogUtil.i(TAG, "onCancel, requestCode: " + requestCode + ", resultCode: " + resultCode + ", data:" + data);
    }
}
