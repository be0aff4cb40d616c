/*
 * Shares different kinds of content to Sina Weibo and reports the outcome through toasts. The
 * public entry points ask ShareCommonHelper.checkAccessToken for the binding state. When the
 * account is bound (3), they hand off to a private builder. When it is unbound (1) or expired (2),
 * they open WeiboAuthorizeActivity for a result with request code 2. Each builder composes one
 * status string from the content (cut to 80 characters), a link and a fixed suffix. It then
 * registers the listener on WeiboShareActivity and calls its shareToWeiBo with that text and an
 * optional image URL. Background results, from the Share worker thread and from
 * SinaRequestLinstener, reach the UI only through the shared static shareHandler, which shows them
 * as toasts.
 */
package qsbk.app.business.share.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.business.share.ShareUtils;
import qsbk.app.business.share.utils.ShareCommonHelper;
import qsbk.app.business.share.utils.ShareListener;
import qsbk.app.business.share.utils.ShareStatUtils;
import qsbk.app.common.exception.CytatroException;
import qsbk.app.model.common.Qsjx;
import qsbk.app.model.common.ShareMsgItem;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.QiushiTopic;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.model.qycircle.CircleTopic;
import qsbk.app.thirdparty.ThirdPartyException;
import qsbk.app.thirdparty.ThirdPartyParameters;
import qsbk.app.thirdparty.net.RequestListener;
import qsbk.app.utils.DebugUtil;
import qsbk.app.utils.HttpClient;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.QbImageHelper;
import qsbk.app.utils.ToastAndDialog;

/**
 * Holds only static members. Every private builder acts only when weibo_type is 1; for any other
 * value it shows the progress toast, records the stat event and shares nothing.
 */
public final class ShareWeibo {
	
	/**
	 * Bound to the main looper, so messages posted from the Share worker thread or from request
	 * callbacks show their toasts on the UI thread. Share sends what 0 (obj is the target name,
	 * appended to a fixed prefix) or 999. SinaRequestLinstener sends 499 or 500 with a String obj.
	 * Any other what value shows a fixed failure text.
	 */
	public static Handler shareHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 999:// 通过接口分享错误
				ToastAndDialog.makeNegativeToast(QsbkApp.mContext,
						(String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			case 499:// 分享请求返回错误
				ToastAndDialog.makeNegativeToast(QsbkApp.mContext,
						(String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			case 500:// 分享请求返回成功
				ToastAndDialog.makePositiveToast(QsbkApp.mContext,
						(String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			case 0:// 通过接口分享成功
				ToastAndDialog.makePositiveToast(QsbkApp.mContext, "\u5df2\u8bf7\u6c42\u81f3  " + (String) msg.obj,
						Toast.LENGTH_LONG).show();
				break;
				
			default:
				ToastAndDialog.makeNegativeToast(QsbkApp.mContext,
						"\u5206\u4eab\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u4e0b", Toast.LENGTH_LONG).show();
				break;
			}

		}
	};
	
	
	/**
	 * Shares a generic ShareMsgItem. The authorization intent is built before the switch because
	 * both unbound branches launch it. The bound branch calls webShare with a null listener, so no
	 * completion callback runs. A return value other than 1, 2 or 3 does nothing. The Integer is
	 * unboxed by the switch, so a null return would throw NullPointerException.
	 */
	public static void webShareWeibo(Activity context,Fragment fragment,ShareMsgItem msg,
			int weibo_type){
		

		DebugUtil.debug("qsbk.share", "shareWeiboCircleArticle, code=" + weibo_type);

		// 1.检测是否绑定微博授权
		final Integer toBindRet = ShareCommonHelper.checkAccessToken(weibo_type);

		Intent bindIntent = new Intent(context, WeiboAuthorizeActivity.class);
		if (weibo_type == 1) {
			bindIntent.putExtra("target", "sina");
		}
		// The auth activity receives weibo_type as "resultCode"; "target" is set to "sina" only
		// for type 1.
		bindIntent.putExtra("resultCode", weibo_type);
		
		switch (toBindRet) {
		case 3:// 已绑定
			webShare(context, msg, weibo_type, null);
			break;
		case 1:// 未绑定
			// The bind URL is rebuilt before the authorization screen opens, for both the unbound
			// and the expired case.
			ShareCommonHelper.buidBindUrl(weibo_type);
			// When a fragment is given, it starts the activity so that the result with request
			// code 2 comes back to that fragment rather than to the host activity.
			if(fragment!=null){
				fragment.startActivityForResult(
						bindIntent,
						2);
			}else{
				context.startActivityForResult(bindIntent,
						2);
			}
			break;
		case 2:// 绑定过期
			ShareCommonHelper.buidBindUrl(weibo_type);
			// The expired case differs from the unbound case only by this short warning toast,
			// shown before the same relaunch.
			ToastAndDialog.makeNegativeToast(context, "\u7ed1\u5b9a\u4fe1\u606f\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u7ed1\u5b9a", Toast.LENGTH_SHORT).show();
			if(fragment!=null){
				fragment.startActivityForResult(bindIntent,
						2);
			}else{
				context.startActivityForResult(bindIntent,
						2);
			}
			break;
		}
	
		
		
	}
	
	
	/**
	 * Follows the same binding flow as webShareWeibo for a circle topic. When the account is
	 * bound, it shares through shareWeiboToCircleTopic with no listener and records a "weibo"
	 * share stat right after starting the share, without waiting for the result.
	 */
	public static void shareWeiboCircleTopic(Activity context,Fragment fragment,CircleTopic topic,
			int weibo_type){

		DebugUtil.debug("qsbk.share", "shareWeiboCircleArticle, code=" + weibo_type);

		// 1.检测是否绑定微博授权
		final Integer toBindRet = ShareCommonHelper.checkAccessToken(weibo_type);

		Intent bindIntent = new Intent(context, WeiboAuthorizeActivity.class);
		if (weibo_type == 1) {
			bindIntent.putExtra("target", "sina");
		}
		bindIntent.putExtra("resultCode", weibo_type);
		
		switch (toBindRet) {
		case 3:// 已绑定
			final String topicId = topic.id;
			shareWeiboToCircleTopic(context,topic, weibo_type, null);
			ShareStatUtils.statShareArticle("weibo", topic);
			break;
		case 1:// 未绑定
			ShareCommonHelper.buidBindUrl(weibo_type);
			if(fragment!=null){
				fragment.startActivityForResult(
						bindIntent,
						2);
			}else{
				context.startActivityForResult(bindIntent,
						2);
			}
			break;
		case 2:// 绑定过期
			ShareCommonHelper.buidBindUrl(weibo_type);
			Toast.makeText(context, "\u7ed1\u5b9a\u4fe1\u606f\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u7ed1\u5b9a", Toast.LENGTH_SHORT).show();
			if(fragment!=null){
				fragment.startActivityForResult(bindIntent,
						2);
			}else{
				context.startActivityForResult(bindIntent,
						2);
			}
			break;
		}
	
		
		
	}
	
	
	
	/**
	 * Follows the same binding flow for a circle article. The stat call runs as soon as the share
	 * is handed off, whatever its outcome.
	 */
	public static void shareWeiboCircleArticle(Activity context,Fragment fragment,CircleArticle article,
			int weibo_type){

		DebugUtil.debug("qsbk.share", "shareWeiboCircleArticle, code=" + weibo_type);

		// 1.检测是否绑定微博授权
		final Integer toBindRet = ShareCommonHelper.checkAccessToken(weibo_type);

		Intent bindIntent = new Intent(context, WeiboAuthorizeActivity.class);
		if (weibo_type == 1) {
			bindIntent.putExtra("target", "sina");
		}
		bindIntent.putExtra("resultCode", weibo_type);
		
		switch (toBindRet) {
		case 3:// 已绑定
			shareWeiboToCircleArticle(context, article, weibo_type, null);
			ShareStatUtils.statShareArticle("weibo", article);
			break;
		case 1:// 未绑定
			ShareCommonHelper.buidBindUrl(weibo_type);
			if(fragment!=null){
				fragment.startActivityForResult(
						bindIntent,
						2);
			}else{
				context.startActivityForResult(bindIntent,
						2);
			}
			break;
		case 2:// 绑定过期
			ShareCommonHelper.buidBindUrl(weibo_type);
			Toast.makeText(context, "\u7ed1\u5b9a\u4fe1\u606f\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u7ed1\u5b9a", Toast.LENGTH_SHORT).show();
			if(fragment!=null){
				fragment.startActivityForResult(bindIntent,
						2);
			}else{
				context.startActivityForResult(bindIntent,
						2);
			}
			break;
		}
	
		
		
	}
	
	/**
	 * Follows the same binding flow for a regular Article. Only this entry point passes a
	 * listener: its onSuccess tells the server that the article was shared via "wb". The fake
	 * click and the stat with ShareUtils.sStatisticMode run immediately after the hand-off, not on
	 * success.
	 */
	public static void shareWeiboToArticle(Activity context,Fragment fragment,final Article article,
			int weibo_type){

		DebugUtil.debug("qsbk.share", "shareWeiboCircleArticle, code=" + weibo_type);

		// 1.检测是否绑定微博授权
		final Integer toBindRet = ShareCommonHelper.checkAccessToken(weibo_type);

		Intent bindIntent = new Intent(context, WeiboAuthorizeActivity.class);
		if (weibo_type == 1) {
			bindIntent.putExtra("target", "sina");
		}
		bindIntent.putExtra("resultCode", weibo_type);
		
		switch (toBindRet) {
		case 3:// 已绑定
			final String articleId = article.id;
			// This four-argument call resolves to the private overload taking (Context, Article,
			// int, ShareListener), not back to this public five-argument method.
			shareWeiboToArticle(context,article, weibo_type, new ShareListener.BaseShareListener() {

				@Override
				public void onSuccess(ShareListener.PlatformsType platformType) {
					
					ShareCommonHelper.notifyArticleServerShared(article,"wb");
				
				}
			});
			ShareCommonHelper.fakeArticleClick(context, "wb", article);
			ShareStatUtils.statShareArticle("weibo", article, ShareUtils.sStatisticMode);
			break;
		case 1:// 未绑定
			ShareCommonHelper.buidBindUrl(weibo_type);
			if(fragment!=null){
				fragment.startActivityForResult(
						bindIntent,
						2);
			}else{
				context.startActivityForResult(bindIntent,
						2);
			}
			break;
		case 2:// 绑定过期
			ShareCommonHelper.buidBindUrl(weibo_type);
			ToastAndDialog.makeNegativeToast(context, "\u7ed1\u5b9a\u4fe1\u606f\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u7ed1\u5b9a", Toast.LENGTH_SHORT).show();
			if(fragment!=null){
				fragment.startActivityForResult(bindIntent,
						2);
			}else{
				context.startActivityForResult(bindIntent,
						2);
			}
			break;
		}
	
		
		
	}
		
	/**
	 * 分享Qsjx到微博
	 * @param qsjx 要分享的实体对象
	 * @param listener 分享结果回调
	 */
	public static void shareWeiboToQsjx(Qsjx qsjx,final ShareListener listener){
		// The toast appears only when there is no stored access token and the Weibo app is also
		// not installed. Either one alone is enough to proceed.
		if (TextUtils.isEmpty(WeiboShareHelper.getWeiboAccessTokenKey()) && !WeiboShareHelper.isWeiboInstall()) {
            Toast.makeText(QsbkApp.mContext, QsbkApp.getInstance().getString(R.string.please_download_weibo), Toast.LENGTH_LONG).show();
        } else {
            // Content of 80 characters or more is cut to its first 80 and gets "..." added. A
            // 120-character title becomes 83 characters, and an exactly 80-character title also
            // becomes 83. Shorter text is left unchanged.
            StringBuffer sb = new StringBuffer(qsjx.getShareTitle());
            if (sb.toString().length() >= 80) {
                sb = new StringBuffer(sb.substring(0, 80));
                sb.append("...");
            }

            // The link and the fixed suffix are appended after the truncation, so they are never
            // cut.
            sb.append(" " + qsjx.link ).append(" (\u5206\u4eab\u81ea@\u7cd7\u4e8b\u767e\u79d1)");
            // The listener is registered through the static setter before each share call, so it
            // must come first for the callback to be tied to this share.
            WeiboShareActivity.setShareListener(listener);
            // The title is passed as an empty string and the third argument as null; the last
            // argument is the image URL sent with the status.
            WeiboShareActivity.shareToWeiBo("",sb.toString(),null,qsjx.picUrl);
        }
       
	}

	
	/**
	 * 分享糗事话题到微博
	 * @param topic 话题实体对象
	 * @param listener 分享结果回调
	 */
	public static void shareWeiboToQiushiTopic(QiushiTopic topic,final ShareListener listener){
		// Same as shareWeiboToQsjx, but the text comes from topic.content, the link from getWebUrl
		// and the image from topic.icon.
		if (TextUtils.isEmpty(WeiboShareHelper.getWeiboAccessTokenKey()) && !WeiboShareHelper.isWeiboInstall()) {
            Toast.makeText(QsbkApp.mContext, QsbkApp.getInstance().getString(R.string.please_download_weibo), Toast.LENGTH_LONG).show();
        } else {
            StringBuffer sb = new StringBuffer(topic.content);
            if (sb.toString().length() >= 80) {
                sb = new StringBuffer(sb.substring(0, 80));
                sb.append("...");
            }

            sb.append(" " + topic.getWebUrl() ).append(" (\u5206\u4eab\u81ea@\u7cd7\u4e8b\u767e\u79d1)");
            WeiboShareActivity.setShareListener(listener);
            WeiboShareActivity.shareToWeiBo("",sb.toString(),null,topic.icon);
        }
       
	}
	/**
	 * Picks one of four branches in order: text-only, video, image, otherwise. The first matching
	 * predicate wins if an article satisfies more than one. The progress toast and the final stat
	 * event run whatever the type.
	 */
	private static void shareWeiboToArticle(Context context,Article article,int weibo_type,final ShareListener listener){
		Map<String, String> _params = new HashMap<String, String>(); 
		
		ToastAndDialog.makeNeutralToast(QsbkApp.mContext, "\u5206\u4eab\u4e2d...", Toast.LENGTH_LONG)
				.show();
		if (weibo_type == 1) {
			String token = WeiboShareHelper.getWeiboAccessTokenKey();
			if (article.isWordsOnly()) {
				ThirdPartyParameters params = new ThirdPartyParameters();
	          	 params.add("access_token", token);
	          	 StringBuffer sb = new StringBuffer(article.getContent());
	          	 if(sb.toString().length()>=80){
	          		 sb = new StringBuffer(sb.substring(0, 80));
	          		 LogUtil.e(sb.toString());
	          		 sb.append("...");
	          	 }
	          	// With a logged-in user, "?uid=%2$s" is appended to the format, and %2$s takes the
	          	// second argument, the user id. The article id still fills the constant's own
	          	// placeholder. For example, user id 7 ends the link with "?uid=7".
	          	if (QsbkApp.isUserLogin()) {
  					sb.append(" "
  							+ String.format(Constants.QIUSHI_SHARE_WEIBO_URL
  									+ "?uid=%2$s",  article.id ,QsbkApp
  									.getLoginUserInfo().userId));
  				} else {
  					sb.append(" "
  							+ String.format(Constants.QIUSHI_SHARE_WEIBO_URL,
  									article.id));
  				}
	          	 sb.append(" (\u5206\u4eab\u81ea@\u7cd7\u4e8b\u767e\u79d1)");
	          	 params.add("status",sb.toString());
	          	 
	          	WeiboShareActivity.setShareListener(listener);
	          	 
	          	// A text-only article is shared with no image.
	          	WeiboShareActivity.shareToWeiBo("",sb.toString(),null,null);
			} else if(article.isVideoArticle()){
				// A video article uses its absPicPath as the status image.
				String url = article.absPicPath;
				StringBuffer asb = new StringBuffer(article.getContent());
				if (asb.toString().length() >= 80) {
					asb = new StringBuffer(asb.substring(0, 80));
					asb.append("...");
				}

				if (QsbkApp.isUserLogin()) {
					asb.append(" "
							+ String.format(Constants.QIUSHI_SHARE_WEIBO_URL
									+ "?uid=%2$s", article.id ,QsbkApp
									.getLoginUserInfo().userId));
				} else {
					asb.append(" "
							+ String.format(Constants.QIUSHI_SHARE_WEIBO_URL,
									article.id));
				}
				asb.append(" (\u5206\u4eab\u81ea@\u7cd7\u4e8b\u767e\u79d1)");
				WeiboShareActivity.setShareListener(listener);

				WeiboShareActivity.shareToWeiBo("", asb.toString(),
						null, url);
			}else if(article.isImageArticle()){
				// An image article uses the URL of the first entry in imageInfos, so that list
				// must be non-empty here.
				String url = article.imageInfos.get(0).url;
				StringBuffer asb = new StringBuffer(article.getContent());
				if (asb.toString().length() >= 80) {
					asb = new StringBuffer(asb.substring(0, 80));
					asb.append("...");
				}

				if (QsbkApp.isUserLogin()) {
					asb.append(" "
							+ String.format(Constants.QIUSHI_SHARE_WEIBO_URL
									+ "?uid=%2$s", article.id ,QsbkApp
									.getLoginUserInfo().userId));
				} else {
					asb.append(" "
							+ String.format(Constants.QIUSHI_SHARE_WEIBO_URL,
									article.id));
				}
				asb.append(" (\u5206\u4eab\u81ea@\u7cd7\u4e8b\u767e\u79d1)");
				WeiboShareActivity.setShareListener(listener);

				WeiboShareActivity.shareToWeiBo("", asb.toString(),
						null, url);
			}
			else{
				// The fallback builds a medium content image URL from the article id and image
				// name. Its link is formatted without any uid, even when a user is logged in.
				String iconUrl = QbImageHelper.absoluteUrlOfMediumContentImage(article.id,article.image);
				StringBuffer sb = new StringBuffer(article.getContent());
	          	if(sb.toString().length()>=80){
	          		sb = new StringBuffer(sb.substring(0, 80));
	          		sb.append("...");
	          	}
				
				sb.append(" "+String.format(Constants.QIUSHI_SHARE_WEIBO_URL, article.id));
				WeiboShareActivity.setShareListener(listener);

				WeiboShareActivity.shareToWeiBo("", sb.toString(),null,iconUrl);
				
			}
		}
		// Runs for every call, including weibo_type values that shared nothing.
		StatService.onEvent(QsbkApp.mContext, "", "pass", 1);
	}
	
	/**
	 * A circle article is shared as text only when it has neither an image nor a video. Otherwise
	 * an image is chosen: the video cover first, then the first picture URL, then the default
	 * icon.
	 */
	private static void shareWeiboToCircleArticle(Context context,CircleArticle article,int weibo_type,final ShareListener listener){
		Map<String, String> _params = new HashMap<String, String>(); 
		
		ToastAndDialog.makeNeutralToast(QsbkApp.mContext, "\u5206\u4eab\u4e2d...", Toast.LENGTH_LONG)
				.show();
		if (weibo_type == 1) {
			if (!article.hasImage()&&!article.isVideoArticle()) {
	          	 StringBuffer sb = new StringBuffer(article.content);
	          	 if(sb.toString().length()>=80){
	          		 sb = new StringBuffer(sb.substring(0, 80));
	          		 sb.append("...");
	          	 }
	          	if (QsbkApp.isUserLogin()) {
  					// For circle links the uid is joined with "&" instead of "?", with %2$s again
  					// taking the logged-in user id.
  					sb.append(" "
  							+ String.format(Constants.CIRCLE_ARTICLE_TOUCH
  									+ "&uid=%2$s",  article.id ,QsbkApp
  									.getLoginUserInfo().userId));
  				} else {
  					sb.append(" "
  							+ String.format(Constants.CIRCLE_ARTICLE_TOUCH,
  									article.id));
  				}
	          	 sb.append(" (\u5206\u4eab\u81ea@\u7cd7\u4e8b\u767e\u79d1)");
	          	 
	          	WeiboShareActivity.setShareListener(listener);
	          	 
	          	WeiboShareActivity.shareToWeiBo("",sb.toString(),null,null);
			}else{
				
				String iconUrl = null;
				if (article.isVideoArticle()) {
					iconUrl = article.video.picUrl;
				} else if (article.hasImage()){
					iconUrl = article.picUrls.get(0).url;
				} else {
					iconUrl = Constants.DEFAULT_ICON_URL;
				}
				StringBuffer sb = new StringBuffer(article.content);
	          	if(sb.toString().length()>=80){
	          		sb = new StringBuffer(sb.substring(0, 80));
	          		sb.append("...");
	          	}
	          	if (QsbkApp.isUserLogin()) {
  					sb.append(" "
  							+ String.format(Constants.CIRCLE_ARTICLE_TOUCH
  									+ "&uid=%2$s",  article.id ,QsbkApp
  									.getLoginUserInfo().userId));
  				} else {
  					sb.append(" "
  							+ String.format(Constants.CIRCLE_ARTICLE_TOUCH,
  									article.id));
  				}
				sb.append(" (\u5206\u4eab\u81ea@\u7cd7\u4e8b\u767e\u79d1)");
				
				WeiboShareActivity.setShareListener(listener);

				WeiboShareActivity.shareToWeiBo("", sb.toString(),null,iconUrl);
				
			}
		}
		StatService.onEvent(QsbkApp.mContext, "", "pass", 1);
	}
	
	
	/**
	 * A topic counts as text-only when picUrls is empty and icon is null, so picUrls must never be
	 * null. Otherwise the icon URL is preferred over the first picture URL.
	 */
	private static void shareWeiboToCircleTopic(Context context,CircleTopic topic,int weibo_type,final ShareListener listener){
		ToastAndDialog.makeNeutralToast(QsbkApp.mContext, "\u5206\u4eab\u4e2d...", Toast.LENGTH_LONG)
				.show();
		if (weibo_type == 1) {
			if (topic.picUrls.size()==0&&topic.icon==null) {
				StringBuffer sb  = new StringBuffer (topic.content);
	          	 
	          	 if(sb.toString().length()>=80){
	          		 sb = new StringBuffer(sb.substring(0, 80));
	          		 sb.append("...");
	          	 }
	          	if (QsbkApp.isUserLogin()) {
  					sb.append(" "
  							+ String.format(Constants.CIRCLE_TOPIC_TOUCH
  									+ "&uid=%2$s",  topic.id ,QsbkApp
  									.getLoginUserInfo().userId));
  				} else {
  					sb.append(" "
  							+ String.format(Constants.CIRCLE_TOPIC_TOUCH,
  									topic.id));
  				}
	          	 sb.append(" (\u5206\u4eab\u81ea@\u7cd7\u4e8b\u767e\u79d1)");
	          	 
	          	WeiboShareActivity.setShareListener(listener);
	          	 
	          	WeiboShareActivity.shareToWeiBo("",sb.toString(),null,null);
			}else{//先取icon否则取picUrl
				
				String iconUrl;
				if (topic.icon!=null) {
					iconUrl = topic.icon.url;
				} else if(topic.picUrls.size()>0){
					iconUrl = topic.picUrls.get(0).url;
				}else{
					iconUrl = Constants.DEFAULT_ICON_URL;
				}
				StringBuffer sb = new StringBuffer(topic.content);
	          	if(sb.toString().length()>=80){
	          		sb = new StringBuffer(sb.substring(0, 80));
	          		sb.append("...");
	          	}
	          	if (QsbkApp.isUserLogin()) {
  					sb.append(" "
  							+ String.format(Constants.CIRCLE_TOPIC_TOUCH
  									+ "&uid=%2$s",  topic.id ,QsbkApp
  									.getLoginUserInfo().userId));
  				} else {
  					sb.append(" "
  							+ String.format(Constants.CIRCLE_TOPIC_TOUCH,
  									topic.id));
  				}
				sb.append(" (\u5206\u4eab\u81ea@\u7cd7\u4e8b\u767e\u79d1)");
				
				WeiboShareActivity.setShareListener(listener);

				WeiboShareActivity.shareToWeiBo("", sb.toString(),null,iconUrl);
				
			}
		}
		StatService.onEvent(QsbkApp.mContext, "", "pass", 1);
	}
	
	
	/**
	 * Shares a prepared message: an empty imageUrl falls back to the default icon, and the link
	 * gets the user id as a query parameter when someone is logged in.
	 */
	private static void webShare(Context context,ShareMsgItem msg,int weibo_type,final ShareListener listener){
		Map<String, String> _params = new HashMap<String, String>(); 
		
		ToastAndDialog.makeNeutralToast(QsbkApp.mContext, "\u5206\u4eab\u4e2d...", Toast.LENGTH_LONG)
				.show();
		if (weibo_type == 1) {
			String iconUrl = msg.imageUrl;
			if (TextUtils.isEmpty(iconUrl)) {
				iconUrl = Constants.DEFAULT_ICON_URL;
			}
			StringBuffer sb = new StringBuffer(msg.content);
          	if(sb.toString().length()>=80){
          		sb = new StringBuffer(sb.substring(0, 80));
          		sb.append("...");
          	}
          	// The space separates the truncated content from the link appended next.
          	sb.append(" ");
			if (QsbkApp.isUserLogin()) {
				// The separator depends on whether the link already has a query string. For user
				// 7, "p?a=1" becomes "p?a=1&uid=7" and "p" becomes "p?uid=7".
				if (msg.link.contains("?")) {
					sb.append(msg.link + "&uid="+ QsbkApp.getLoginUserInfo().userId);
				} else {
					sb.append(msg.link +  "?uid="+ QsbkApp.getLoginUserInfo().userId);
				}
			} else {
				sb.append(msg.link);
			}
          	
			sb.append(" (\u5206\u4eab\u81ea@\u7cd7\u4e8b\u767e\u79d1)");
			WeiboShareActivity.setShareListener(listener);

			WeiboShareActivity.shareToWeiBo("", sb.toString(),null,iconUrl);
			
		}
		StatService.onEvent(QsbkApp.mContext, "", "pass", 1);
	}
	
	public static void shareLocalImageToWeibo(String localPath,ShareListener shareListener){
		
		WeiboShareActivity.setShareListener(shareListener);
		WeiboShareActivity.shareToWeiBo("", "","","file://"+localPath);
		
	}
	
	/**
	 * Shares an article through the app's own server instead of the Weibo client. A token is read
	 * only for type 1, so other types always take the else branch. The stat event is recorded
	 * before the token check.
	 */
	public static void Share(Context context, final String articleId,
			final int weibo_type) {
		
		final Map<String, String> _params = new HashMap<String, String>();
		
		ToastAndDialog.makeNeutralToast(QsbkApp.mContext, "\u5206\u4eab\u4e2d...", Toast.LENGTH_LONG)
				.show();
		String token = "";
		if (weibo_type == 1) {
			token = WeiboShareHelper.getWeiboAccessTokenKey();
		}
		// Only whether a token exists is logged, never the token itself.
		LogUtil.e("share token present:" + !TextUtils.isEmpty(token));

		StatService.onEvent(QsbkApp.mContext, "", "pass", 1);
		
		if (!TextUtils.isEmpty(token)) {
			// The HTTP post runs on its own thread. Its result goes back to the UI through
			// shareHandler instead of touching views here.
			new Thread("qbk-" + "ShareUtl") {
				public void run() {
					// 进行网络请求
					Message msg = null;
					try {
						// 使用糗百接口分享
						HttpClient httpClient = HttpClient.getIntentce();
						// SHARE_URL is formatted with the article id, and the post body comes from
						// _params.
						String url = String.format(Constants.SHARE_URL,
								articleId);

						String result = httpClient.post(url, _params);
						JSONObject json = new JSONObject(result);
						int err = json.getInt("err");
						if (err == 0) {// 分享成功
							// Because err is 0 in this branch, the message's what is 0. Its obj is
							// the target name that the handler shows in the success toast.
							msg = shareHandler.obtainMessage(err,
									WeiboShareHelper.getWeiboTarget(weibo_type));
						} else {
							// Any nonzero err, a failing post, or a JSON parse error (including a
							// missing "err" key) all end up as message 999.
							msg = shareHandler.obtainMessage(999);
						}
					} catch (CytatroException e) {
						msg = shareHandler.obtainMessage(999);
						e.printStackTrace();
					} catch (Exception e) {
						msg = shareHandler.obtainMessage(999);
						e.printStackTrace();
					}
					// msg is assigned on every path through the try, so this always sends exactly
					// one message.
					msg.sendToTarget();

				};
			}.start();
		} else {
			// Without a token, a toast appears only if the Weibo app is missing. If the app is
			// installed, nothing is shown or shared.
			if (!WeiboShareHelper.isWeiboInstall()) {
				ToastAndDialog.makeNegativeToast(QsbkApp.mContext, QsbkApp
						.getInstance().getString(R.string.please_download_weibo),
						Toast.LENGTH_LONG).show();
			}
		}
	}


	/**
	 * Turns the RequestListener callbacks into shareHandler messages: 499 for any failure and 500
	 * for a posted status. The message field is overwritten on each callback.
	 */
	public static class SinaRequestLinstener implements RequestListener {

        Message message = null;

        @Override
        public void onComplete(final String response) {
        	LogUtil.e("\u5206\u4eab\u90ae\u7bb1\u7684\u8fd4\u56de" + response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Error keys are checked before "id", so a response with both counts as an error.
                // For example, {"error_code":10} without an "error" key gives optString "" and an
                // empty failure toast.
                if (jsonObject.has("error_code") || jsonObject.has("error")) {
                    message = shareHandler.obtainMessage(499, jsonObject.optString("error"));
                } else if (jsonObject.has("id")) {
                     message = shareHandler.obtainMessage(500, "\u5206\u4eab\u6210\u529f");
                }
                // 返回既无错误也无id时不提示
                if (message != null) {
                    message.sendToTarget();
                }
            } catch (JSONException e) {
                // A response that is not valid JSON is reported as 499 with a fixed text.
                message = shareHandler.obtainMessage(499, "\u6570\u636e\u89e3\u6790\u5931\u8d25");
                message.sendToTarget();
                e.printStackTrace();
            }
        }

        @Override
        public void onIOException(final IOException e) {
            // IO failures and ThirdPartyException errors produce the same 499 message with the
            // same fixed text.
            message = shareHandler.obtainMessage(499, "\u5206\u4eab\u5931\u8d25");
            message.sendToTarget();
        }

        @Override
        public void onError(final ThirdPartyException e) {
            message = shareHandler.obtainMessage(499, "\u5206\u4eab\u5931\u8d25");
            message.sendToTarget();
        }
    }

}
