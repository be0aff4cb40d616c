/*
 * shareToWeiBo starts this activity in a new task from the application context, packing the text
 * with the URL and the image link as a string. onCreate then either reports that Weibo is missing
 * or forwards a send intent aimed at the Weibo package. The listener is a static slot that
 * setShareListener fills before shareToWeiBo; onCreate clears it on first use, so it fires at most
 * once.
 */
package qsbk.app.business.share.weibo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.business.share.utils.ShareListener;
import qsbk.app.utils.ToastAndDialog;

/**
 * Hands a text (and a picture link) to the Weibo app. Without the app installed the listener
 * hears onAppNoInstalled; otherwise the share counts as done once Weibo has it.
 */
public class WeiboShareActivity extends Activity {

    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static ShareListener sShareListener;

    public static void setShareListener(ShareListener listener) {
        sShareListener = listener;
    }

    /**
     * Example: text "hi" with url u gives "hi u"; a null or empty url leaves just "hi".
     */
    public static void shareToWeiBo(String title, String text, String url, String imageUrl) {
        Intent intent = new Intent(QsbkApp.getInstance(), WeiboShareActivity.class);
        // NEW_TASK is needed because the start comes from the application context rather than from
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(url) ? text : text + " " + url);
        intent.putExtra(Intent.EXTRA_STREAM, imageUrl);
        QsbkApp.getInstance().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taking the listener and clearing the slot first means a later share started without
        // setShareListener gets no callback from this one.
        ShareListener listener = sShareListener;
        sShareListener = null;
        if (!WeiboShareHelper.isWeiboInstall()) {
            ToastAndDialog.makeNegativeToast(this, getString(R.string.please_download_weibo)).show();
            if (listener != null) {
                listener.onAppNoInstalled(ShareListener.PlatformsType.SinaWb);
            }
        } else {
            Intent send = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE);
            send.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra(Intent.EXTRA_TEXT));
            String image = getIntent().getStringExtra(Intent.EXTRA_STREAM);
            if (!TextUtils.isEmpty(image)) {
                send.putExtra(Intent.EXTRA_STREAM, Uri.parse(image));
                send.setType("image/*");
            } else {
                send.setType("text/plain");
            }
            startActivity(send);
            // onComplete fires as soon as the send intent has been started, not when Weibo reports
            // back.
            if (listener != null) {
                listener.onComplete(ShareListener.PlatformsType.SinaWb);
            }
        }
        // Both paths end here, so this activity never stays on screen.
        finish();
    }
}
