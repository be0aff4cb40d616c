/*
 * Shares one image, given by URL, to the target picked by an integer "type" extra: 0 WeChat
 * timeline, 1 WeChat chat, 2 QQ, 3 QQ Zone. A cancellable progress dialog stays up while the base
 * LiveShareActivity fetches the bitmap. After that the base class's share methods run and report
 * back through the notify overrides here. Cancel and failure close the activity, and finish always
 * tears down the dialog. A success report is forwarded to ShareCallbackHelper with the image URL.
 */
package qsbk.app.live.share;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.common.widget.BlackProgressDialog;
import qsbk.app.core.model.Share;
import qsbk.app.live.ui.share.ShareCallbackHelper;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.Util;

public class ImageShareActivity extends LiveShareActivity {
    /**
     * Passed to ShareCallbackHelper as the source tag of a successful image share.
     */
    private static final String FROM_FOR_REMIX_IMGE = "img";
    private String imgUrl;
    /**
     * Selects the share target: 0 timeline, 1 WeChat, 2 QQ, 3 QZone.
     */
    int type;
    BlackProgressDialog dialog;

    @Override
    protected void initView() {
        dialog = new BlackProgressDialog(this);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
        VdsAgent.showDialog(dialog);
    }



    @Override
    protected void initData() {
        Intent intent = getIntent();
        if(intent!=null){
            imgUrl = intent.getStringExtra("imgUrl");
            // A missing or empty URL leaves nothing to share, so the activity closes before any
            // fetch starts.
            if(TextUtils.isEmpty(imgUrl)) {
                finish();
                return;
            }
            // Without the extra the type is 0, which shares to the WeChat timeline.
            type = intent.getIntExtra("type",0);
            mShare = new Share();
            mFrom="image";
            getShareBitmapFromUrl(imgUrl, new Runnable() {
                @Override
                public void run() {
                    // The bitmap can arrive after the user has cancelled the dialog and the
                    // activity is finishing, so no share is started then.
                    if (ImageShareActivity.this.isFinishing()) {

                        return;
                    }
                    // A type outside 0 to 3 matches no case, so nothing is shared and the dialog
                    // stays up until the user cancels it.
                    switch (type){
                        case 0:
                            shareToWechatTimeline();
                            break;
                        case 1:
                            shareToWechat();
                            break;
                        case 2:
                            // Both QQ targets first check for the QQ client; without it a toast
                            // asks the user to install QQ and the activity closes.
                            if (Util.isQQClientAvailable(ImageShareActivity.this)) {
                                shareImageToQQ();
                                // The share type is recorded after the QQ call because
                                // notifyAndStatShareSuccess reads mShareType when the result comes
                                // back.
                                mShareType = "qq";
                            } else {
                                ToastAndDialog.makeText(ImageShareActivity.this, "请先安装QQ").show();
                                finish();
                            }
                            break;
                        case 3:
                            if (Util.isQQClientAvailable(ImageShareActivity.this)) {
                                shareImageToQQZone();
                                mShareType = "qzone";
                            } else {
                                ToastAndDialog.makeText(ImageShareActivity.this, "请先安装QQ").show();
                                finish();
                            }
                            break;
                    }

                }
            });

        }
    }
    @Override
    protected void notifyCancel() {
        super.notifyCancel();
        finish();
    }

    @Override
    protected void notifyFailed() {
        super.notifyFailed();
        finish();
    }

    @Override
    protected void notifyAndStatShareSuccess() {
        // Unlike cancel and failure, success does not call the base method or finish here; it
        // reports the share type, the "img" tag and the URL, then logs a "success" stat.
        ShareCallbackHelper.getInstance().notifyShareSuccess(mShareType, FROM_FOR_REMIX_IMGE, imgUrl);

        toStatShare("success");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_image;
    }

    @Override
    public void finish() {
        // The null check covers a finish call made before initView has created the dialog;
        // dismissing first keeps the dialog from outliving the activity window.
        if(dialog!=null&&dialog.isShowing())
        {
            dialog.dismiss();
        }
        super.finish();
    }
}
