/*
 * Base activity that watches for screenshots only while it is in the foreground: listening starts
 * in onResume and stops in onPause. For each screenshot it logs an event tagged with the kind of
 * screen and opens ShareScreenShotActivity with the image path. A result with request code 4 and
 * data is shared through ShareUtils, with the result code acting as the share channel, and is
 * logged as a share event. Every result, whatever its code, is then handed to the QQ share helper.
 */
package qsbk.app.activity.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import qsbk.app.QsbkApp;
import qsbk.app.activity.NewImageViewer;
import qsbk.app.activity.VideoImmersionActivity2;
import qsbk.app.business.share.ShareScreenShotActivity;
import qsbk.app.business.share.ShareUtils;
import qsbk.app.business.share.qq.QQQzoneShareHelper;
import qsbk.app.business.share.utils.ShareCommonHelper;
import qsbk.app.model.ShareImageExtraData;
import qsbk.app.model.common.ShareMsgItem;
import qsbk.app.qarticle.detail.SingleArticle;
import qsbk.app.qarticle.detail.slide.SlideActivity;
import qsbk.app.qycircle.detail.CircleArticleActivity;
import qsbk.app.utils.Statistic;
import qsbk.app.utils.screenshot.ScreenShotListenManager;

/**
 * 划清界限，本类的目的仅仅在于支持截屏返回图片地址
 */
public abstract class ScreenShotListenerActivity extends AppCompatActivity {
    /**
     * Created in onCreate. The lifecycle methods check it for null before starting or stopping it.
     */
    protected ScreenShotListenManager screenShotListenManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenShotListenManager = ScreenShotListenManager.newInstance(this);
        screenShotListenManager.setListener(new ScreenShotListenManager.OnScreenShotListener() {
            @Override
            public void onShot(String imagePath) {
                // Screenshots taken while this window lacks focus, for example when another window
                // covers it, are ignored.
                if (hasWindowFocus()) {
                    String from = "other";
                    // The source tag is "detail" for SingleArticle or SlideActivity, "immersive"
                    // for VideoImmersionActivity2, "dynamic_detail" for CircleArticleActivity, and
                    // otherwise "other".
                    if (ScreenShotListenerActivity.this instanceof SingleArticle || ScreenShotListenerActivity.this instanceof SlideActivity) {
                        from = "detail";
                    } else if (ScreenShotListenerActivity.this instanceof VideoImmersionActivity2) {
                        from = "immersive";
                    } else if (ScreenShotListenerActivity.this instanceof CircleArticleActivity) {
                        from = "dynamic_detail";
                    }
                    Statistic.getInstance().onEvent(QsbkApp.getInstance(), "screenShot", Statistic.getScreenShotParams(from, null));
                    ShareScreenShotActivity.launch(ScreenShotListenerActivity.this, imagePath);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(screenShotListenManager!=null){
            screenShotListenManager.startListen();
        }
    }

    /**
     * Restarts through the package's launch intent with FLAG_ACTIVITY_CLEAR_TOP, started from the
     * application context.
     */
    private void restartApp() {
        Context context = getApplicationContext();
        Intent i = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(screenShotListenManager!=null){
            screenShotListenManager.stopListen();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with this request code but no data is skipped here, yet it still reaches the QQ
        // helper below.
        if (requestCode == 4 && data != null) {
            String imagePath = data.getStringExtra("imagePath");
            ShareMsgItem shareMsgItem = ShareMsgItem.create(imagePath,false);
            shareMsgItem.imageOriginUrl=imagePath;
            // The user id is filled in only when a user is logged in; otherwise an empty string is
            // passed.
            ShareImageExtraData extraData = new ShareImageExtraData(QsbkApp.isUserLogin()?QsbkApp.getLoginUserInfo().userId:"",-1,"0","0","other","");
            // The result code is passed as is, because it carries the share channel code, which
            // getShareChannelByCode decodes for the statistic below.
            ShareUtils.doArticleImageShare(resultCode, this, shareMsgItem, null,extraData);
            // This mapping differs from the one in onShot: NewImageViewer gives "image", while
            // CircleArticleActivity falls through to "other".
            String tmpType = "other";
            if (this instanceof NewImageViewer) {
                tmpType = "image";
            } else if (this instanceof SingleArticle || this instanceof SlideActivity) {
                tmpType = "detail";
            } else if (this instanceof VideoImmersionActivity2) {
                tmpType = "immersive";
            }
            Statistic.getInstance().onEvent(QsbkApp.getInstance(),"screenShotShare", Statistic.getScreenShotParams(tmpType, ShareCommonHelper.getShareChannelByCode(resultCode)));
        }
        // Runs for every result so that QQ and Qzone share callbacks are delivered even when the
        // request code is not 4.
        QQQzoneShareHelper.onActivityResult(this, requestCode, resultCode, data);
    }
}
