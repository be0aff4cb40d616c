/*
 * Builds WeChat SDK share requests from the app's content models and routes WeChat's responses
 * back to share listeners. Public share methods convert a model to a ShareMsgItem, make an IWXAPI,
 * pick chat or timeline from the int type, and hand off to a builder. The builder fills a
 * WXMediaMessage, fetches or renders a thumbnail, then calls sendReq, usually later from an Rx or
 * Fresco callback. Static state ties the two halves together: setShareListener and each builder
 * record the listener and platform, and onResp later reads them to notify both the default
 * listener and the per-share one.
 */
package qsbk.app.business.share.weixin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.business.share.utils.ShareListener;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.model.common.Qsjx;
import qsbk.app.model.common.ShareMsgItem;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.QiushiTopic;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.model.qycircle.CircleTopic;
import qsbk.app.utils.FileUtils;
import qsbk.app.utils.ImageUtils;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.Util;

public class WeiXinShareHelper {

    /**
     * One mebibyte in bytes, the threshold at or above which a static emoji bitmap is shrunk in
     * shareImage.
     */
    private static final long MB = 1048576;
    /**
     * Byte limit passed to ImageUtils.bmpToByteArray for mini program thumbnails: 128 * 1024 =
     * 131072.
     */
    public  static final int MINI_PROGRAM_THUMB_LENGHT = 128 * 1024;
    /**
     * Per-share listener set by setShareListener; it is never cleared, so it also receives
     * responses to later shares until replaced.
     */
    private static ShareListener mShareListener;
    /**
     * Set by each send from its platform type, so callbacks report the platform last shared to.
     */
    private static ShareListener.PlatformsType curPlatformsType = ShareListener.PlatformsType.WX;
    /**
     * Fetched lazily from ShareListener.DefaultShareListener on the first response and always
     * notified before mShareListener.
     */
    private static ShareListener mDefaultShareListener;

    private WeiXinShareHelper(){}

    /**
     * Only 4 maps to WX, which the builders turn into WXSceneSession; every other value, such as
     * 8, maps to WXTimeline and thus WXSceneTimeline.
     */
    private static ShareListener.PlatformsType getPlatform(int type) {
        return type == 4 ? ShareListener.PlatformsType.WX : ShareListener.PlatformsType.WXTimeline;
    }

    public static void share(Activity activity, int type, Qsjx item) {
		IWXAPI api = prepareApi(activity);
		ShareMsgItem msgItem = ShareMsgItem.create(item);
		shareUnivasal(api, msgItem, getPlatform(type));
	}

    public static void share(Activity activity, int type, QiushiTopic item) {
		IWXAPI api = prepareApi(activity);
		ShareMsgItem msgItem = ShareMsgItem.create(item);
        shareUnivasal(api, msgItem, getPlatform(type));
	}

    public static void share(Activity activity, int type, CircleTopic item) {
        IWXAPI api = prepareApi(activity);
        ShareMsgItem msgItem = ShareMsgItem.create(item);
        shareUnivasal(api, msgItem, getPlatform(type));
    }
    
    public static void share(Activity activity, int type, CircleArticle item) {
        IWXAPI api = prepareApi(activity);
        ShareMsgItem msgItem = ShareMsgItem.create(item);
        shareUnivasal(api, msgItem, getPlatform(type));
    }
    
    /**
     * Type 4 sends a mini program card and type 8 a web link; any other type builds the item but
     * sends nothing, and no listener is called.
     */
    public static void share(Activity activity, int type, Article item) {
			IWXAPI api = prepareApi(activity);
			ShareMsgItem msgItem = ShareMsgItem.create(item);
			if (type == 4) {
				shareWithMiniProgram(api, msgItem,  getPlatform(type));
			}else if(type == 8){
				shareUnivasal(api, msgItem, getPlatform(type));
			}
	}

    public static void share(Activity activity, int type, ShareMsgItem item) {
        IWXAPI api = prepareApi(activity);
        shareUnivasal(api, item, getPlatform(type));
    }

    public static void shareImage(Activity activity, int type, ShareMsgItem item) {
        IWXAPI api = prepareApi(activity);
        shareImage(api, item, getPlatform(type));
    }
	
	/**
	 * Creates a fresh IWXAPI bound to the fixed app id on every call; nothing is cached between
	 * shares.
	 */
	private static IWXAPI prepareApi(Context activity) {
		return WXAPIFactory.createWXAPI(activity,
				"WX_APP_ID_PLACEHOLDER");
	}
	
	/**
	 * Sends a web link card whose thumbnail bytes come from FrescoImageloader. When imageUrl is
	 * empty nothing is sent, and unlike the public builders it does not update curPlatformsType.
	 */
	private static void shareVideo(IWXAPI iwxapi, ShareMsgItem item, int scene) {
    	WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = item.link;

		final WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = checkTitleArgs(item.title);
		msg.description = checkDescriptionArgs(item.content);
    	if (!TextUtils.isEmpty(item.imageUrl)) {
    		FrescoImageloader.url2WXShareBitmapByteArray(item.imageUrl)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(new DisposableSingleObserver<byte[]>() {
					@Override
					public void onSuccess(byte[] t) {
						msg.thumbData = t;
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = "" + System.currentTimeMillis();
						req.message = msg;
						req.scene = scene;
						iwxapi.sendReq(req);
					}

					@Override
					public void onError(Throwable e) {
						ToastAndDialog.makeText(QsbkApp.getInstance(), "分享出错");
					}
				});
    	}
	}

    /**
     * Shares the file at item.imageUrl as an emoji (for GIFs or items flagged asEmoji) or as a
     * plain image, with a thumbnail made from the decoded bitmap. Nothing is sent when imageUrl is
     * empty or the file fails to decode, so no listener callback follows.
     */
    private static void shareImage(IWXAPI iwxapi, final ShareMsgItem item, ShareListener.PlatformsType type) {
        curPlatformsType = type;
        int scene = type == ShareListener.PlatformsType.WX ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        final WXMediaMessage msg = new WXMediaMessage();
        msg.title = checkTitleArgs(item.title);
        msg.description = checkDescriptionArgs(item.content);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = item.link;
        msg.mediaObject = webpage;
        if (!TextUtils.isEmpty(item.imageUrl)) {
            Bitmap bitmap = ImageUtils.decodeFile(new File(item.imageUrl));
            if (bitmap == null) return;
            // Static emojis are shrunk first. A side over 1000 px is scaled into 1000x1000;
            // otherwise, a bitmap of at least MB bytes has each side divided by its byte ratio.
            // For example, 800x800 at 4 bytes per pixel is 2,560,000 bytes, giving scale 2.44 and
            // a new size of 327x327, about 428,000 bytes. The scaled copy is written to cache, and
            // item.imageUrl, which the caller also holds, is repointed to it.
            if (item.asEmoji && !item.isGif) {
                try {
                    if (bitmap.getHeight() > 1000 || bitmap.getWidth() > 1000) {
                        bitmap = ImageUtils.scaleBitmapIfNecessary(bitmap, 1000, 1000, false);
                        item.imageUrl = saveImageToLocal(bitmap, "share_emoji_scale_" + System.currentTimeMillis() + ".webp");
                    } else {
                        if (bitmap.getByteCount() >= MB) {
                            float scale = bitmap.getByteCount() / ((float)MB);
                            int newWidth = (int) (bitmap.getWidth() / scale);
                            int newHeight = (int) (bitmap.getHeight() / scale);
                            bitmap = ImageUtils.scaleBitmapIfNecessary(bitmap, newWidth, newHeight, false);
                            item.imageUrl = saveImageToLocal(bitmap, "share_emoji_scale_" + System.currentTimeMillis() + ".webp");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (item.isGif || item.asEmoji) {
                WXEmojiObject imgObj = new WXEmojiObject();
                imgObj.emojiPath = item.imageUrl;
                msg.mediaObject = imgObj;

            } else {
                WXImageObject imgObj = new WXImageObject();
                imgObj.setImagePath(item.imageUrl);
                msg.mediaObject = imgObj;
            }
            // Thumbnail bytes come from bitmap after any emoji scaling above.
            msg.thumbData = ImageUtils.bmpToWXShareByteArray(bitmap);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "" + System.currentTimeMillis();
            req.message = msg;
            req.scene = scene;
            iwxapi.sendReq(req);
        }
    }



	/**
	 * Writes the bitmap into qsbk/video/ under the app's external cache directory and returns the
	 * path that FileUtils.saveDrawable gives back.
	 */
	private static String saveImageToLocal(Bitmap src, String fileName) {
		File f = FileUtils.getExternalCacheDir(QsbkApp.getInstance());
		return FileUtils.saveDrawable(src, fileName, f.getPath() + "/qsbk/video/",null, true);
	}
	
	private static void webShare(final IWXAPI iwxapi, final int scene, final ShareMsgItem item) {
    	String thumbImageUrl = TextUtils.isEmpty(item.imageUrl) ? Constants.DEFAULT_ICON_URL : item.imageUrl;
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = TextUtils.isEmpty(item.link) ? "http://" + Constants.TOP_LEVEL_DOMAIN : item.link;

		final WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = checkTitleArgs(item.title);
		msg.description = checkDescriptionArgs(item.content);

		ImageRequest imageRequest = ImageRequest.fromUri(thumbImageUrl);
		ImagePipeline imagePipeline = Fresco.getImagePipeline();
		DataSource<CloseableReference<CloseableImage>> dataSource =
				imagePipeline.fetchDecodedImage(imageRequest, QsbkApp.getInstance());
		// CallerThreadExecutor runs these callbacks on the thread that delivers the result. A
		// failed fetch falls back to the bundled share_default_icon, and the request is sent even
		// when no thumbnail could be made.
		dataSource.subscribe(new BaseBitmapDataSubscriber() {
			@Override
			protected void onNewResultImpl(Bitmap bitmap) {
				done(bitmap);
			}

			@Override
			protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
				done(BitmapFactory.decodeResource(QsbkApp.getInstance().getResources(), R.drawable.share_default_icon));
			}

			private void done(Bitmap bitmap) {
				if (bitmap != null) {
					msg.thumbData = ImageUtils.bmpToWXShareByteArray(bitmap);
				}
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = "" + System.currentTimeMillis();
				req.message = msg;
				req.scene = scene;
				iwxapi.sendReq(req);
			}
		}, CallerThreadExecutor.getInstance());
	}
	
	/**
	 * Builds a throwaway IWXAPI with the same app id just to ask whether the WeChat app is
	 * installed; ShareWx checks this before every share.
	 */
	public static boolean isWxInstalled(Context context) {
		IWXAPI iwxapi = null;
		iwxapi = WXAPIFactory.createWXAPI(context,
				"WX_APP_ID_PLACEHOLDER");
		return iwxapi.isWXAppInstalled();
	}


	/**
	 * Same flow as webShare, but always uses the default icon URL for the thumbnail and attaches
	 * it with setThumbImage instead of precomputed bytes.
	 */
	private void shareText(IWXAPI iwxapi, final ShareMsgItem item, final int scene) {
    	WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = item.link;

		final WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = checkTitleArgs(item.title);
		msg.description = checkDescriptionArgs(item.content);

		ImageRequest imageRequest = ImageRequest.fromUri(Constants.DEFAULT_ICON_URL);
		ImagePipeline imagePipeline = Fresco.getImagePipeline();
		DataSource<CloseableReference<CloseableImage>> dataSource =
				imagePipeline.fetchDecodedImage(imageRequest, QsbkApp.getInstance());
		dataSource.subscribe(new BaseBitmapDataSubscriber() {
			@Override
			protected void onNewResultImpl(Bitmap bitmap) {
				done(bitmap);
			}

			@Override
			protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
				done(BitmapFactory.decodeResource(QsbkApp.getInstance().getResources(), R.drawable.share_default_icon));
			}

			private void done(Bitmap bitmap) {
				if (bitmap != null) {
					msg.setThumbImage(bitmap);
				}
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = "" + System.currentTimeMillis();
				req.message = msg;
				req.scene = scene;
				iwxapi.sendReq(req);
			}
		}, CallerThreadExecutor.getInstance());
	}
	
    /**
     * Main web link builder used by most share calls. It records the platform for onResp, picks
     * the scene, and truncates title and description. It then converts the image URL to thumbnail
     * bytes on the io scheduler and sends on the main thread.
     */
    public static void shareUnivasal(IWXAPI iwxapi, ShareMsgItem item, ShareListener.PlatformsType type) {
        curPlatformsType = type;
        int scene = type == ShareListener.PlatformsType.WX ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = item.link;

        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = checkTitleArgs(item.title);
        msg.description = checkDescriptionArgs(item.content);

        // An empty imageUrl is replaced in the caller's item itself, so a later reuse of the same
        // item sees the default icon URL.
        if(TextUtils.isEmpty(item.imageUrl)){
            item.imageUrl = Constants.DEFAULT_ICON_URL;
		}
        FrescoImageloader
				.url2WXShareBitmapByteArray(item.imageUrl)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new DisposableSingleObserver<byte[]>() {
					@Override
					public void onSuccess(byte[] thumbData) {
						msg.thumbData = thumbData;
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = "" + System.currentTimeMillis();
						req.message = msg;
						req.scene = scene;
						iwxapi.sendReq(req);
					}

					@Override
					public void onError(Throwable e) {
					    ToastAndDialog.makeText(QsbkApp.getInstance(), "分享出错");
					}
				});
    }



	/**
	 * Records the platform, then sends a mini program card either right away with a rendered text
	 * thumbnail or after loading the cover image.
	 */
	public static void shareWithMiniProgram(IWXAPI iwxapi, ShareMsgItem item, ShareListener.PlatformsType type) {
		curPlatformsType = type;
		int scene = type == ShareListener.PlatformsType.WX ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

		WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
		miniProgramObject.webpageUrl = item.link;  	// 低版本微信打开的h5地址
		miniProgramObject.userName = "MINI_PROGRAM_ID_PLACEHOLDER";	// 小程序原始ID
		miniProgramObject.path = item.extra; //小程序路径,对应extra字段
		miniProgramObject.withShareTicket = true; // 携带shareTicket

		final WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = miniProgramObject;

		if (TextUtils.isEmpty(item.imageUrl)) { // 无封面图时文字转图片
			msg.title = "刷完朋友圈，看糗事百科";
			msg.description = checkDescriptionArgs(item.title);
			// Renders item.title to a bitmap with Util.textAsBitmap; when that returns null, the
			// card is still sent without a thumbnail.
			Bitmap thumb = Util.textAsBitmap(item.title, 30, Color.parseColor("#000000"), -1,
					500, 500, "阅读 10w+");
			if (thumb != null) {
				msg.thumbData = Util.bitmap2ByteArray(thumb);
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = "" + System.currentTimeMillis();
			req.message = msg;
			req.scene = scene;
			iwxapi.sendReq(req);
		} else {
			msg.title = checkTitleArgs(item.title);
			msg.description = checkDescriptionArgs(item.content);

			// Video articles get a play button drawn over the cover before it is compressed by
			// bmpToByteArray with MINI_PROGRAM_THUMB_LENGHT as the byte limit; loading and
			// compression run on the io scheduler.
			FrescoImageloader.getBitmap(item.imageUrl)
					.map(bitmap -> ImageUtils.bmpToByteArray(item.isVideoArticle ? ImageUtils
							.addPlayBtnBitmap(bitmap) : bitmap, MINI_PROGRAM_THUMB_LENGHT))
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new DisposableSingleObserver<byte[]>() {
						@Override
						public void onSuccess(byte[] thumbData) {
							msg.thumbData = thumbData;
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = "" + System.currentTimeMillis();
							req.message = msg;
							req.scene = scene;
							iwxapi.sendReq(req);
						}

						@Override
						public void onError(Throwable e) {
							ToastAndDialog.makeText(QsbkApp.getInstance(), "分享出错");
						}
					});
		}
	}

	/**
	 * Opens a mini program by user name and path. It sets no platform or listener, and onResp
	 * forwards only send-message responses to listeners.
	 */
	public static void jumpToMiniProgram(Context context, String userName, String path, int miniProgramType) {
		IWXAPI iwxapi = prepareApi(context);
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = userName;
		req.path = path;
		req.miniprogramType = miniProgramType;
		iwxapi.sendReq(req);
	}
    
    /**
     * Entry point for responses from WeChat; only COMMAND_SENDMESSAGE_TO_WX is handled, and every
     * other response type is dropped.
     */
    public static void onResp(BaseResp resp) {
        switch (resp.getType()) {
        case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
            onShareCallback((SendMessageToWX.Resp) resp);
            break;
        }
    }
    
    public static void setShareListener(ShareListener listener) {
        mShareListener = listener;
    }
    
    /**
     * Notifies the default listener and then the per-share one with curPlatformsType. Any code
     * other than OK or user cancel becomes an error whose text joins code and errStr; for example,
     * errCode -3 with errStr "x" gives "weixin share error (-3):x".
     */
    private static void onShareCallback(SendMessageToWX.Resp resp) {
    	if (mDefaultShareListener == null) {
    		mDefaultShareListener = ShareListener.DefaultShareListener.getShareListener();
    	}
    	switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
        	if (mDefaultShareListener != null) mDefaultShareListener.onComplete(curPlatformsType);
            if (mShareListener != null) mShareListener.onComplete(curPlatformsType);
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
        	if (mDefaultShareListener != null) mDefaultShareListener.onCancel(curPlatformsType);
            if (mShareListener != null) mShareListener.onCancel(curPlatformsType);
            break;
        // include ERR_AUTH_DENIED, ERR_SENT_FAILED, ERR_UNSUPPORT
        default:
            CharSequence errorMsg = TextUtils.concat(
                    "weixin share error (",
                    String.valueOf(resp.errCode),
                    "):",
                    resp.errStr);
        	if (mDefaultShareListener != null) mDefaultShareListener.onError(curPlatformsType, errorMsg.toString());
            if (mShareListener != null) mShareListener.onError(curPlatformsType, errorMsg.toString());
            break;
        }
    }

    /**
     * Keeps titles to 512 chars: a 600-char title becomes its first 512, while null, empty or
     * shorter titles pass through unchanged.
     */
    private static String checkTitleArgs(String title) {
        return !TextUtils.isEmpty(title) && title.length() > 512 ? title.substring(0, 512) : title;
    }

    /**
     * Same rule with a 1024-char limit for descriptions.
     */
    private static String checkDescriptionArgs(String description) {
        return !TextUtils.isEmpty(description) && description.length() > 1024 ? description.substring(0, 1024) : description;
    }
}
