/*
 * Prepares content for sharing to the circle publishing screen and for chat share messages. The
 * share methods return silently on a null context or item. When no user is logged in, they show a
 * short negative toast and open a login screen. Otherwise most of them wrap the item in a
 * QYQShareInfo or an ImageInfo and pass it to CirclePublishActivity.launch. The Bundle methods
 * read fixed keys, shorten the text and return JSON strings built by the message classes. All
 * methods are static and keep no state between calls.
 */
package qsbk.app.business.share.qiuyoucircle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.business.share.message.QiushiShareMsg;
import qsbk.app.business.share.message.ShareMsgData;
import qsbk.app.me.login.ActionBarLoginActivity;
import qsbk.app.model.common.ImageInfo;
import qsbk.app.model.common.MediaFormat;
import qsbk.app.model.common.Qsjx;
import qsbk.app.model.common.ShareMsgItem;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.QiushiTopic;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.model.qycircle.CircleTopic;
import qsbk.app.qycircle.publish.CirclePublishActivity;
import qsbk.app.utils.DebugUtil;
import qsbk.app.utils.LoginPermissionClickDelegate;
import qsbk.app.utils.ToastAndDialog;

/**
 * 糗友圈的分享操作帮助类
 */
public final class QiuyouCircleHelper {

    public static void shareQSJX2QiuyouCircle(Context context, Qsjx imageInfo) {
        if(context == null || imageInfo == null){
            return;
        }

        // The toast is built from the application-wide QsbkApp.mContext, while the login screen is
        // started from the caller's context.
        if (!QsbkApp.isUserLogin()) {
            ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "登录后才能分享哦！", Toast.LENGTH_SHORT).show();
            LoginPermissionClickDelegate.startLoginActivity(context);
            return;
        }

        // The publish screen receives the Qsjx item wrapped in a QYQShareInfo as its share
        // payload.
        QYQShareInfo shareInfo = new QYQShareInfo(imageInfo);
        CirclePublishActivity.launch(context, shareInfo);
    }

    public static void shareQSJX2QiuyouCircle(Context context, QiushiTopic qiushiTopic) {
        if (context == null || qiushiTopic == null) {
            return;
        }

        if (!QsbkApp.isUserLogin()) {
            ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "登录后才能分享哦！", Toast.LENGTH_SHORT).show();
            LoginPermissionClickDelegate.startLoginActivity(context);
            return;
        }

        QYQShareInfo shareInfo = new QYQShareInfo(qiushiTopic);
        CirclePublishActivity.launch(context, shareInfo);
    }

    public static void shareArticle2QiuyouCircle(Context context, Article circleArticle) {
        if (context == null || circleArticle == null) {
            return;
        }

        if (!QsbkApp.isUserLogin()) {
            ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "登录后才能分享哦！", Toast.LENGTH_SHORT).show();
            LoginPermissionClickDelegate.startLoginActivity(context);
            return;
        }

        QYQShareInfo shareInfo = new QYQShareInfo(circleArticle);
        CirclePublishActivity.launch(context, shareInfo);
    }

    public static void shareArticle2QiuyouCircle(Context context, CircleArticle circleArticle) {
        if (context == null || circleArticle == null) {
            return;
        }

        if (!QsbkApp.isUserLogin()) {
            ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "登录后才能分享哦！", Toast.LENGTH_SHORT).show();
            LoginPermissionClickDelegate.startLoginActivity(context);
            return;
        }
    }

    //网页类分享
    public static void webShareToCircle(Context context, ShareMsgItem shareInfo) {
        if (context == null || shareInfo == null) {
            return;
        }

        if (!QsbkApp.isUserLogin()) {
            ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "登录后才能分享哦！", Toast.LENGTH_SHORT).show();
            // Unlike the methods above, the web and image paths start ActionBarLoginActivity with
            // an explicit Intent instead of going through LoginPermissionClickDelegate.
            context.startActivity(new Intent(context, ActionBarLoginActivity.class));
            return;
        }
        // Only a shareFor value of 5 tags the share with category "news"; any other value, for
        // example 3, passes a null category.
        String category = shareInfo.shareFor == 5 ? "news" : null;
        QYQShareInfo info = new QYQShareInfo(shareInfo, category);
        CirclePublishActivity.launch(context, info);
    }

    public static void shareImageToCircle(Context context, ShareMsgItem shareInfo) {
        if (context == null || shareInfo == null) {
            return;
        }

        if (!QsbkApp.isUserLogin()) {
            ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "登录后才能分享哦！", Toast.LENGTH_SHORT).show();
            context.startActivity(new Intent(context, ActionBarLoginActivity.class));
            return;
        }

        // 本地图片文件
        ImageInfo imgInfo = new ImageInfo();
        imgInfo.url = "file://" + shareInfo.imageUrl;
        // isGif selects the GIF media format so animated and static images are told apart.
        imgInfo.mediaFormat = shareInfo.isGif ? MediaFormat.IMAGE_GIF : MediaFormat.IMAGE_STATIC;
        // Here the ImageInfo itself, not a QYQShareInfo, is handed to launch.
        CirclePublishActivity.launch(context, imgInfo);

    }

    /**
     * The bundle is used directly, so a null bundle is not handled here.
     */
    public static String makeQiushiMsgData(Bundle bundle) {
        QiushiShareMsg qiushiShareMsg = new QiushiShareMsg();
        qiushiShareMsg.setArticleId(bundle.getString("id"));
        String content = bundle.getString("content");
        // The text is capped at 50 characters, so a 120-character content keeps characters 0 to
        // 49. Null or shorter content is stored unchanged.
        if (content != null && content.length() > 50) {
            qiushiShareMsg.setPlainText(content.substring(0, 50));
        } else {
            qiushiShareMsg.setPlainText(content);
        }
        // A missing "qiu_shi_share_type" defaults to 1, which string concatenation turns into "1".
        qiushiShareMsg.setShareMsgType(bundle.getInt("qiu_shi_share_type", 1) + "");
        qiushiShareMsg.setCoverImageUrl(bundle.getString("image"));
        // The debug output encodes the message to JSON a second time, separately from the returned
        // string.
        DebugUtil.debug("QiushiShare", "makeQiushiMsgData," + qiushiShareMsg.encodeToJsonObject().toString());
        return QiushiShareMsg.toJsonString(qiushiShareMsg);
    }

    public static String getQiushiShareSummary(Bundle bundle) {
        // A null bundle yields null. Content longer than 15 characters is cut to its first 15, and
        // shorter or null content is returned as is.
        if (bundle == null) return null;
        String content = bundle.getString("content");
        if (content != null && content.length() > 15)
            return content.substring(0, 15);
        else
            return content;
    }

    /**
     * @param bundle 分享的数据
     * @return json化的字符串
     */
    public static String makeShareMsgData(Bundle bundle) {
        ShareMsgData shareMsgData = new ShareMsgData();

        // The cast throws ClassCastException if the key holds some other Serializable type. The
        // topic's icon and picUrls are read below.
        CircleTopic circleTopic = (CircleTopic) bundle.getSerializable("circleTopic");
        shareMsgData.setCircleTopic(circleTopic);

        String content = bundle.getString("content");
        // length() is called directly, so content must be present in the bundle. Titles are capped
        // at 50 characters.
        if (content.length() > 50) {
            shareMsgData.setTitle(content.substring(0, 50));
        } else {
            shareMsgData.setTitle(content);
        }
        // 设置预览图
        if (circleTopic.icon != null) {
            shareMsgData.setPreviewImageURL(circleTopic.icon.url);
        } else if (circleTopic.picUrls.size() > 0) {
            shareMsgData.setPreviewImageURL(circleTopic.picUrls.get(0).url);
        } else if (circleTopic.picUrls.size() == 0) {
            shareMsgData.setPreviewImageURL(Constants.DEFAULT_ICON_URL);
        }
        return ShareMsgData.toJsonString(shareMsgData);
    }
}
