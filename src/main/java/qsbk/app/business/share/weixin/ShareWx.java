/*
 * Guards every WeChat share entry point with an installed check and forwards the content to
 * WeiXinShareHelper. Each public method first asks WeiXinShareHelper.isWxInstalled. When that is
 * true, it stores the listener through setShareListener and only then calls the matching share
 * method, so the later WeChat response reaches that listener. When WeChat is missing, a short
 * negative toast is shown on the application context, no share starts, and the listener is neither
 * stored nor called.
 */
package qsbk.app.business.share.weixin;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import qsbk.app.QsbkApp;
import qsbk.app.business.share.utils.ShareListener;
import qsbk.app.model.common.Qsjx;
import qsbk.app.model.common.ShareMsgItem;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.QiushiTopic;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.model.qycircle.CircleTopic;
import qsbk.app.utils.ToastAndDialog;

public class ShareWx {

	/**
	 * The int type is passed through unchanged; WeiXinShareHelper maps 4 to a chat share and any
	 * other value to the timeline.
	 */
	public static void shareToWeixin(Activity context, int type, Qsjx mEntry, ShareListener listener) {
        if(WeiXinShareHelper.isWxInstalled(context)) {
            WeiXinShareHelper.setShareListener(listener);
            WeiXinShareHelper.share(context, type, mEntry);
        } else {
            ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "\u5fae\u4fe1\u672a\u5b89\u88c5\uff0c\u8bf7\u5148\u5b89\u88c5\u5fae\u4fe1", Toast.LENGTH_SHORT).show();
        }

    }

	public static void shareToWeixin(Activity context, int type, QiushiTopic qiushiTopic, ShareListener listener) {
        if(WeiXinShareHelper.isWxInstalled(context)) {
            WeiXinShareHelper.setShareListener(listener);
            WeiXinShareHelper.share(context, type, qiushiTopic);
        } else {
            ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "\u5fae\u4fe1\u672a\u5b89\u88c5\uff0c\u8bf7\u5148\u5b89\u88c5\u5fae\u4fe1", Toast.LENGTH_SHORT).show();
        }
    }
	
	/**
	 * Articles take a narrower path in WeiXinShareHelper: only type 4 (sent as a mini program
	 * card) and type 8 (sent as a web link) produce a share, and other values send nothing.
	 */
	public static void shareToWeixin(Activity context, int type, Article qiushiTopic, ShareListener listener) {
		// Calls toString on the article before the install check, so a null article throws here
		// even when WeChat is absent.
		Log.e("qsbk.share", "shareToWeixin2222, code="+type + ",article="+qiushiTopic.toString());
		if(WeiXinShareHelper.isWxInstalled(context)) {
			WeiXinShareHelper.setShareListener(listener);
			WeiXinShareHelper.share(context, type, qiushiTopic);
		} else {
			ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "\u5fae\u4fe1\u672a\u5b89\u88c5\uff0c\u8bf7\u5148\u5b89\u88c5\u5fae\u4fe1", Toast.LENGTH_SHORT).show();
		}
	}

	public static void shareToWeixin(Activity context, int type, CircleTopic topic, ShareListener listener) {
		if(WeiXinShareHelper.isWxInstalled(context)) {
			WeiXinShareHelper.setShareListener(listener);
			WeiXinShareHelper.share(context, type, topic);
		} else {
			ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "\u5fae\u4fe1\u672a\u5b89\u88c5\uff0c\u8bf7\u5148\u5b89\u88c5\u5fae\u4fe1", Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void shareToWeixin(Activity context, int type, CircleArticle article, ShareListener listener) {
		if(WeiXinShareHelper.isWxInstalled(context)) {
			WeiXinShareHelper.setShareListener(listener);
			WeiXinShareHelper.share(context, type, article);
		} else {
			ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "\u5fae\u4fe1\u672a\u5b89\u88c5\uff0c\u8bf7\u5148\u5b89\u88c5\u5fae\u4fe1", Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * Shares the local image file or emoji named by item.imageUrl rather than a web link;
     * WeiXinShareHelper.shareImage applies the scaling rules.
     */
    public static void shareImageToWeixin(Activity activity, int type, ShareMsgItem item, ShareListener listener) {
		if(WeiXinShareHelper.isWxInstalled(activity)) {
			WeiXinShareHelper.setShareListener(listener);
			WeiXinShareHelper.shareImage(activity, type, item);
		} else {
			ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "\u5fae\u4fe1\u672a\u5b89\u88c5\uff0c\u8bf7\u5148\u5b89\u88c5\u5fae\u4fe1", Toast.LENGTH_SHORT).show();
		}
    }

    /**
     * Sends item as a web link card whose thumbnail is loaded from its imageUrl, or from a default
     * icon URL when that is empty.
     */
    public static void webShareToWeixin(Activity activity, int type, ShareMsgItem item, ShareListener listener) {
        if(WeiXinShareHelper.isWxInstalled(activity)) {
            WeiXinShareHelper.setShareListener(listener);
            WeiXinShareHelper.share(activity, type, item);
        } else {
            ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "\u5fae\u4fe1\u672a\u5b89\u88c5\uff0c\u8bf7\u5148\u5b89\u88c5\u5fae\u4fe1", Toast.LENGTH_SHORT).show();
        }
    }


}
