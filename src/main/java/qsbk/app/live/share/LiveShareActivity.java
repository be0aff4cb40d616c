package qsbk.app.live.share;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;

import qsbk.app.business.share.qq.QQQzoneShareHelper;
import qsbk.app.business.share.utils.ShareListener;
import qsbk.app.core.model.Share;
import qsbk.app.core.provider.ImageProvider;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.CachePath;
import qsbk.app.core.utils.LogUtils;

/**
 * Base of the share screens: loads the image to share, sends it to WeChat (chat or timeline) or
 * QQ (chat or zone), and reports success, cancel or failure.
 */
public abstract class LiveShareActivity extends BaseActivity implements ShareListener {
    private static final String TAG = "LiveShareActivity";
    private static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";

    protected Share mShare;
    protected String mFrom;
    protected String mShareType;
    protected Bitmap mShareBitmap;
    protected String mShareImagePath;

    protected void getShareBitmapFromUrl(String url, final Runnable onLoaded) {
        AppUtils.getInstance().getImageProvider().getCacheBitmap(this, url, new ImageProvider.BitmapCallback() {
            @Override
            public void call(Bitmap bitmap) {
                mShareBitmap = bitmap;
                mShareImagePath = saveBitmap(bitmap);
                onLoaded.run();
            }

            @Override
            public void fail() {
                notifyFailed();
            }
        });
    }

    private String saveBitmap(Bitmap bitmap) {
        File file = new File(CachePath.getSavePath(), "share_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            LogUtils.e(TAG, "save share image failed", e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    LogUtils.e(TAG, "close share image failed", e);
                }
            }
        }
    }

    protected void shareToWechat() {
        mShareType = "wx";
        shareImageToWechat(SendMessageToWX.Req.WXSceneSession);
    }

    protected void shareToWechatTimeline() {
        mShareType = "wx_timeline";
        shareImageToWechat(SendMessageToWX.Req.WXSceneTimeline);
    }

    private void shareImageToWechat(int scene) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        if (mShareBitmap == null || !api.isWXAppInstalled()) {
            notifyFailed();
            return;
        }
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(mShareBitmap));
        message.thumbData = null;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        if (api.sendReq(req)) {
            notifyAndStatShareSuccess();
        } else {
            notifyFailed();
        }
    }

    protected void shareImageToQQ() {
        QQQzoneShareHelper.shareToQQ(this, buildQQImageParams(), this);
    }

    protected void shareImageToQQZone() {
        Bundle params = buildQQImageParams();
        params.putInt("cflag", 1); // open the zone share at once
        QQQzoneShareHelper.shareToQQ(this, params, this);
    }

    private Bundle buildQQImageParams() {
        Bundle params = new Bundle();
        params.putInt("req_type", 5); // image share
        params.putString("imageLocalUrl", mShareImagePath);
        return params;
    }

    @Override
    public void onComplete(PlatformsType platformsType) {
        notifyAndStatShareSuccess();
    }

    @Override
    public void onError(PlatformsType platformsType, String message) {
        notifyFailed();
    }

    @Override
    public void onCancel(PlatformsType platformsType) {
        notifyCancel();
    }

    @Override
    public void onAppNoInstalled(PlatformsType platformsType) {
        notifyFailed();
    }

    protected void notifyAndStatShareSuccess() {
        toStatShare("success");
    }

    protected void notifyCancel() {
        toStatShare("cancel");
    }

    protected void notifyFailed() {
        toStatShare("fail");
    }

    protected void toStatShare(String result) {
        LogUtils.d(TAG, "share " + mFrom + " to " + mShareType + ": " + result);
    }
}
