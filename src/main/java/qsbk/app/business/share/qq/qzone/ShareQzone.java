/*
 * Builds a QQ Qzone share request as an Android Bundle from one of several content models, then
 * hands it to QQQzoneShareHelper along with the caller's listener. Each overload picks a title, a
 * summary where it sets one, a target link and a list of image URLs, using fallbacks when fields
 * are empty. shareImageToQZone uses req_type 3 and publishToQzone, while every other method uses
 * req_type 1 and shareToQzone. The methods are static and keep no state between calls.
 */
package qsbk.app.business.share.qq.qzone;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.business.share.qq.QQQzoneShareHelper;
import qsbk.app.business.share.utils.ShareListener;
import qsbk.app.model.common.Qsjx;
import qsbk.app.model.common.ShareMsgItem;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.QiushiTopic;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.model.qycircle.CircleTopic;
import qsbk.app.utils.DebugUtil;
import qsbk.app.utils.QbImageHelper;

public class ShareQzone {
	
	/**
	 * 将糗事精选分享到QQ空间的日志
	 */
	public static void shareToQZone(Activity act, Qsjx article, ShareListener listener){
		// A fresh Bundle is built on every call, so no key carries over from an earlier share.
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		// If the share title is empty, the detail text is used instead. The summary then falls
		// back to the title.
		String tilte = article.getShareTitle();
		if (TextUtils.isEmpty(tilte)) {
			tilte = article.detail;
		}
		String content = article.shareContent;
		if (TextUtils.isEmpty(content)) {
			content = tilte;
		}
		// Long summaries are cut to the first 19 characters plus "...". For example, a
		// 25-character text becomes 22 characters, and a text of exactly 19 characters is kept
		// unchanged.
		if (content.length() > 19) {
			content = content.substring(0, 19) + "...";
		}
		params.putString("title", tilte);
		params.putString("summary", content);
		params.putString("targetUrl", article.link);
		ArrayList<String> imageUrls = new ArrayList<String>();
		// An empty picUrl is replaced by the app's default icon, so exactly one URL is added.
		String icon = TextUtils.isEmpty(article.picUrl) ? Constants.DEFAULT_ICON_URL : article.picUrl;
		imageUrls.add(icon);
        // The list always holds that one URL here, so the imageUrl key is always set.
        if(imageUrls.size()>0)
        	params.putStringArrayList("imageUrl", imageUrls);
        QQQzoneShareHelper.shareToQzone(act,params, listener);
	}
	
	/**
	 * 将糗事话题分享到QQ空间的日志
	 */
	public static void shareToQZone(Activity act, QiushiTopic topic, ShareListener listener) {
		Bundle params = new Bundle();
	    params.putInt("req_type", 1);
	    //分享的文本内容
	    params.putString("title", topic.content);
	    // A topic without an introduction gets a fixed slogan as its summary.
	    params.putString("summary", TextUtils.isEmpty(topic.introduction) ? "糗事百科：看世界的笑话":topic.introduction);
	    params.putString("targetUrl", topic.getWebUrl());
	  //分享的图片URL
	    ArrayList<String> imageUrls = new ArrayList<String>();
	    imageUrls.add(TextUtils.isEmpty(topic.icon) ? Constants.DEFAULT_ICON_URL : topic.icon);
	    if(imageUrls.size()>0)
	    params.putStringArrayList("imageUrl", imageUrls);
        QQQzoneShareHelper.shareToQzone(act, params, listener);
	}
	
	/**
	 * 将其他网页分享到QQ空间的日志
	 */
	public static void webShareToQZone(Activity act, ShareMsgItem shareMsg, ShareListener listener) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		// Title and summary fill each other in: an empty title takes the content, and an empty
		// content takes the title.
		String tilte = shareMsg.title;
		if (TextUtils.isEmpty(tilte)) {
			tilte = shareMsg.content;
		}
		String content = shareMsg.content;
		if (TextUtils.isEmpty(content)) {
			content = tilte;
		}
		// Uses the same 19-character cut as the Qsjx overload.
		if (content.length() > 19) {
			content = content.substring(0, 19) + "...";
		}
		params.putString("title", tilte);
		params.putString("summary", content);
		params.putString("targetUrl", shareMsg.link);
		ArrayList<String> imageUrls = new ArrayList<String>();
		String icon = TextUtils.isEmpty(shareMsg.imageUrl) ? Constants.DEFAULT_ICON_URL : shareMsg.imageUrl;
		imageUrls.add(icon);
        if(imageUrls.size()>0)
        	params.putStringArrayList("imageUrl", imageUrls);
        QQQzoneShareHelper.shareToQzone(act,params, listener);
	}
	
	/**
	 * 将纯文图片分享到QQ空间的日志
	 */
	public static void shareImageToQZone(Activity act, ShareMsgItem shareMsg, ShareListener listener) {
		// Returns without calling the listener when there is no message or no image URL to
		// publish.
		if (shareMsg == null || TextUtils.isEmpty(shareMsg.imageUrl)) {
			return;
		}
		Bundle params = new Bundle();
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(shareMsg.imageUrl);
		// This is the only request built with req_type 3 and an empty summary. It is sent through
		// publishToQzone rather than shareToQzone.
		params.putInt("req_type", 3);
		params.putString("summary", "");
		params.putStringArrayList("imageUrl", imageUrls);
        QQQzoneShareHelper.publishToQzone(act,params, listener);
	}

	
	/************************************************************************************************
	 * 							 将文章分享到QQ空间
	 ****************************************************************************************/
	
	public static void shareToQZone(Activity act, Article article, ShareListener listener) {
		DebugUtil.debug("qsbk.share", "shareToQZone, article=" + article);
	    Bundle params = new Bundle();
	    params.putInt("req_type", 1);
	    //分享的文本内容
	    params.putString("title", article.content);
	    //分享的URL
	    if (QsbkApp.isUserLogin()) {
	    	// %2$s picks the second format argument, the user id. article.id stays the first
	    	// argument for any placeholder in the base URL.
	    	params.putString("targetUrl", String.format(Constants.QIUSHI_SHARE_WEIBO_URL+"?source=qzone&uid=%2$s", article.id, QsbkApp.getLoginUserInfo().userId));
		} else {
			// When no user is logged in, the uid parameter is left out.
			params.putString("targetUrl", String.format(Constants.QIUSHI_SHARE_WEIBO_URL+"?source=qzone", article.id));
		}
	    
	    //分享的图片URL
	    ArrayList<String> imageUrls = new ArrayList<String>();
	    // The image is chosen in this order: the video cover, then the default icon for text-only
	    // posts, then the first image entry. Any other post gets a medium-size image URL built
	    // from its id and image name.
	    if (article.isVideoArticle()) {
			imageUrls.add(article.absPicPath);
		} else if (article.isWordsOnly()) {
			imageUrls.add(Constants.DEFAULT_ICON_URL);
		} else if (article.isImageArticle()) {
			// get(0) requires imageInfos to hold at least one entry.
			imageUrls.add(article.imageInfos.get(0).url);
		} else {
			String imageUrl = QbImageHelper.absoluteUrlOfMediumContentImage(article.id, article.image);
			imageUrls.add(imageUrl);//中等大小的图片
		}
	    if(imageUrls.size()>0)
	    	params.putStringArrayList("imageUrl", imageUrls);
        QQQzoneShareHelper.shareToQzone(act,params, listener);
	}
	
	public static void shareToQZone(Activity act, CircleTopic topic, ShareListener listener) {
		DebugUtil.debug("qsbk.share", "shareToQZone, article=" + topic);
	    Bundle params = new Bundle();
	    params.putInt("req_type", 1);
	    //分享的文本内容
	    String title = topic.content;
	  	// The title is cut to 19 characters plus "...". The full content is never used when it is
	  	// longer than that.
	  	if(topic.content.length() > 19){
	  		title = topic.content.substring(0, 19) + "...";
	  	}
	  	// The summary falls back to the same fixed slogan used for Qiushi topics.
	  	params.putString("summary", TextUtils.isEmpty(topic.intro) ? "糗事百科：看世界的笑话":topic.intro);
	    // The topic id fills the URL placeholder, and a source=qzone parameter is appended.
	    params.putString("targetUrl", String.format(Constants.CIRCLE_TOPIC_TOUCH+"&source=qzone", topic.id));
	    ArrayList<String> imageUrls = new ArrayList<String>();
		// Images come from the topic icon if present, otherwise from every picture URL, otherwise
		// from the default icon. The title is the same in all three branches.
		if(topic.icon != null){
			imageUrls.add(topic.icon.url);
			params.putString("title", title);
		}else{ 
			if(topic.picUrls.size() > 0){
				for (int j = 0; j < topic.picUrls.size(); j++) {
					imageUrls.add(topic.picUrls.get(j).url);
				}
				params.putString("title", title);
			}else if(topic.picUrls.size() == 0){
				imageUrls.add(Constants.DEFAULT_ICON_URL);
				//分享的文本内容
				params.putString("title", title);
			}
		}
	    if(imageUrls.size()>0)
	    	params.putStringArrayList("imageUrl", imageUrls);
        QQQzoneShareHelper.shareToQzone(act,params, listener);
	}
	
	public static void shareToQZone(Activity act, CircleArticle article, ShareListener listener) {
		DebugUtil.debug("qsbk.share", "shareToQZone, article=" + article);
	    Bundle params = new Bundle();
	    params.putInt("req_type", 1);
	    //分享的文本内容
	    params.putString("title", article.content);
	    params.putString("summary", "糗事百科：看世界的笑话");
	    //分享的URL
		params.putString("targetUrl", String.format(Constants.CIRCLE_ARTICLE_TOUCH+"&source=qzone", article.id));
	    //分享的图片URL
	    ArrayList<String> imageUrls = new ArrayList<String>();
		// A video cover is added first. Pictures or the default icon are then added after it, so a
		// video post with no images sends two URLs: the cover, then the default icon.
		if (article.isVideoArticle() && article.video.picUrl != null) {
			imageUrls.add(article.video.picUrl);
		} 
		
		// Every picture URL is added in order. Posts without images get the default icon.
		if (article.hasImage()) {
			for (int i = 0; i < article.picUrls.size(); i++) {
				imageUrls.add(article.picUrls.get(i).url);
			}
		} else {
			imageUrls.add(Constants.DEFAULT_ICON_URL);
		}
	    if(imageUrls.size()>0)
	    	params.putStringArrayList("imageUrl", imageUrls);
        QQQzoneShareHelper.shareToQzone(act,params, listener);
	}
}
