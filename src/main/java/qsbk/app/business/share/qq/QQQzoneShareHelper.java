/*
 * Sends share requests to QQ and Qzone through the Tencent SDK and passes each outcome to two
 * listeners: a process-wide default ShareListener, fetched lazily, and an optional listener from
 * the caller. shareToQQ, shareToQzone and publishToQzone each build an IUiListener. It reports the
 * result, tagged with the matching platform, first to the default listener and then, if non-null,
 * to the caller's. publishToQzone also subscribes a one-shot RxBus receiver, so a result Intent
 * posted on the image-viewer Qzone tag is passed to Tencent.handleResultData. Activities forward
 * their results to onActivityResult, which hands them to Tencent.onActivityResultData.
 */
package qsbk.app.business.share.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import qsbk.app.business.share.utils.ShareListener;
import qsbk.app.common.otto.RxBusReceiver;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.thirdparty.ThirdParty;

/**
 * 分享到QQ和QQ空间
 */

public final class QQQzoneShareHelper {
    private QQQzoneShareHelper() {
    }


    /**
     * Shared by all three share methods. Each method fills it on first use, so it is non-null by
     * the time any of that method's callbacks fires.
     */
    private static ShareListener mDefaultShareListener;

    /**
     * Every SDK call here goes through this, passing the fixed app id string together with the
     * current activity.
     */
    private static Tencent getTencent(Activity context) {
        return ThirdParty.getTencentInstance("YOUR_QQ_APP_ID", context);
    }

    public static void shareToQQ(final Activity context, Bundle params, final ShareListener listener) {

        if (mDefaultShareListener == null) {
            mDefaultShareListener = ShareListener.DefaultShareListener.getShareListener();
        }

        // Error details come from UiError.errorDetail. The completion payload o is ignored, so
        // listeners learn only that the share succeeded.
        getTencent(context).shareToQQ(context, params, new IUiListener() {
            @Override
            public void onError(final UiError uiError) {
                mDefaultShareListener.onError(ShareListener.PlatformsType.QQ, uiError.errorDetail);
                if (listener != null) {
                    listener.onError(ShareListener.PlatformsType.QQ, uiError.errorDetail);
                }
            }

            @Override
            public void onComplete(final Object o) {
                mDefaultShareListener.onComplete(ShareListener.PlatformsType.QQ);
                if (listener != null) {
                    listener.onComplete(ShareListener.PlatformsType.QQ);
                }
            }

            @Override
            public void onCancel() {
                mDefaultShareListener.onCancel(ShareListener.PlatformsType.QQ);
                if (listener != null) {
                    listener.onCancel(ShareListener.PlatformsType.QQ);
                }
            }
        });
    }

    /**
     * 分享到QQ空间
     */
    public static void shareToQzone(final Activity context, Bundle params, final ShareListener listener) {

        if (mDefaultShareListener == null) {
            mDefaultShareListener = ShareListener.DefaultShareListener.getShareListener();
        }

        // Same two-listener reporting as shareToQQ, but every outcome is tagged QZONE.
        getTencent(context).shareToQzone(context, params, new IUiListener() {
            @Override
            public void onError(final UiError uiError) {
                mDefaultShareListener.onError(ShareListener.PlatformsType.QZONE, uiError.errorDetail);
                if (listener != null) {
                    listener.onError(ShareListener.PlatformsType.QZONE, uiError.errorDetail);
                }
            }

            @Override
            public void onComplete(final Object o) {
                mDefaultShareListener.onComplete(ShareListener.PlatformsType.QZONE);
                if (listener != null) {
                    listener.onComplete(ShareListener.PlatformsType.QZONE);
                }
            }

            @Override
            public void onCancel() {
                mDefaultShareListener.onCancel(ShareListener.PlatformsType.QZONE);
                if (listener != null) {
                    listener.onCancel(ShareListener.PlatformsType.QZONE);
                }
            }
        });
    }

    /**
     * 发布到QQ空间
     */
    public static void publishToQzone(final Activity context, Bundle params, final ShareListener listener) {

        if (mDefaultShareListener == null) {
            mDefaultShareListener = ShareListener.DefaultShareListener.getShareListener();
        }

        // Kept in a local so the same listener serves both the direct publish call and the RxBus
        // path below.
        final IUiListener iUiListener = new IUiListener() {
            @Override
            public void onError(final UiError uiError) {
                mDefaultShareListener.onError(ShareListener.PlatformsType.QZONE, uiError.errorDetail);
                if (listener != null) {
                    listener.onError(ShareListener.PlatformsType.QZONE, uiError.errorDetail);
                }
            }

            @Override
            public void onComplete(final Object o) {
                mDefaultShareListener.onComplete(ShareListener.PlatformsType.QZONE);
                if (listener != null) {
                    listener.onComplete(ShareListener.PlatformsType.QZONE);
                }
            }

            @Override
            public void onCancel() {
                mDefaultShareListener.onCancel(ShareListener.PlatformsType.QZONE);
                if (listener != null) {
                    listener.onCancel(ShareListener.PlatformsType.QZONE);
                }
            }
        };

        if (context instanceof FragmentActivity) {
            // Subscribed before publishToQzone is called, so it is already listening when a result
            // Intent is posted. Only FragmentActivity contexts get this receiver.
            RxBusUtils.receive(RxBusUtils.Tag.BUS_EVENT_IMAGEVIEWER_QQZONE_SHARE, new RxBusReceiver<Object>() {
                @Override
                public void receive(Object event) {
                    if (event instanceof Intent) {
                        Tencent.handleResultData((Intent) event, iUiListener);
                    }
                    // The receiver disposes itself after the first event, whether or not it is an
                    // Intent. A later publish must subscribe again, and a result is not handled
                    // twice.
                    if (!isDisposed()) {
                        dispose();
                    }
                }
            });
        }

        getTencent(context).publishToQzone(context, params, iUiListener);
    }

    public static void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {

        // Only request code 10104 gets a QzoneUiListener, which reports to the default share
        // listener and logs. Any other code is passed on with a null listener.
        if (requestCode == 10104) {
            getTencent(activity);
            Tencent.onActivityResultData(requestCode, resultCode, data, new QzoneUiListener(requestCode, resultCode, data));
        } else {
            getTencent(activity);
            Tencent.onActivityResultData(requestCode, resultCode, data, null);
        }
    }

}
