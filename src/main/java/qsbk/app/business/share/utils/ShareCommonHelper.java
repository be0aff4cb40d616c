/*
 * Shared helpers for share screens: network checks, picking an authorization URL, reading stored
 * third-party tokens, mapping numeric platform codes to analytics keys and server channel names,
 * and reporting shares. Token keys are built from the logged-in user's id by the get*AccessToken
 * methods and read back from preferences in checkAccessToken, which reduces them to a status of 1,
 * 2 or 3. The fake*Click methods bump a local share count per article, capped through a
 * "share_count" preferences file, and push the change out, while the notify*ServerShared methods
 * report the share to the server through SimpleHttpTask.
 */
package qsbk.app.business.share.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.cytatro.statsdk.StatSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.business.mission.QiushiMissionResult;
import qsbk.app.business.share.ShareUtils;
import qsbk.app.business.share.WebShareActivity;
import qsbk.app.business.share.weibo.WeiboShareHelper;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.model.common.ShareMsgItem;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.qycircle.base.utils.CircleArticleBus;
import qsbk.app.thirdparty.ThirdOauth2AccessToken;
import qsbk.app.utils.HttpUtils;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.SharePreferenceUtils;
import qsbk.app.utils.ToastAndDialog;

public final class ShareCommonHelper {
    /**
     * 检查网络状态
     */
    public static boolean checkAndAlertNetworkStatus(Context context) {
        // Returns true when connected; otherwise shows a short negative toast and returns false so
        // the caller can stop.
        if (!HttpUtils.isNetworkConnected(context)) {
            ToastAndDialog.makeNegativeToast(
                    QsbkApp.mContext,
                    context.getResources().getString(
                            R.string.network_not_connected),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 构建绑定URL
     */
    public static void buidBindUrl(Integer platform) {
        // The Integer is unboxed for the comparison, so a null platform throws
        // NullPointerException. Codes 1 and 3 each select their own URL, any other code selects
        // the third, and the result always lands in ShareUrl.weiboUrl.
        if (platform == 1) {
            ShareUrl.weiboUrl = "https://api.weibo.com/oauth2/authorize?response_type=token&client_id=YOUR_WEIBO_APP_KEY&redirect_uri=http://sina.app.example&display=mobile";
        } else if (platform == 3) {
            ShareUrl.weiboUrl = "https://graph.qq.com/oauth2.0/authorize?response_type=token&client_id=YOUR_QQ_APP_ID&redirect_uri=http://com.app.example&scope=get_user_info,add_share,add_t,add_pic_t&display=mobile";
        } else {
            ShareUrl.weiboUrl = "https://graph.renren.com/oauth/authorize?client_id=YOUR_RENREN_CLIENT_ID&response_type=token&redirect_uri=http://graph.renren.com/oauth/login_success.html&display=touch";
        }
    }

    /**
     * 检查AccessToken
     */
    public static Integer checkAccessToken(int platform) {
        // Platform 1 is decided from the stored token object and whether the app is installed, not
        // from preferences: it returns 3 when the token is null, its expiry time lies ahead, or
        // the app is installed, and 2 otherwise.
        if (platform == 1) {
            ThirdOauth2AccessToken mAccessToken = WeiboShareHelper.getWeiboAccessToken();
            if (mAccessToken == null || mAccessToken.getExpiresTime() > System.currentTimeMillis() || WeiboShareHelper.isWeiboInstall()) {
                return 3;
            } else {
                return 2;
            }
        } else {
            // Other platforms read a preference under a per-user key, and only platform 3 builds
            // one.
            String key = "";
            if (platform == 3) {
                key = getQQAccessToken();
            }
            try {
                String result = SharePreferenceUtils.getSharePreferencesValue(key);

                if (!TextUtils.isEmpty(result)) {
                    // 判断token是否过期
                    String[] items = result.split("&");
                    String accessToken = items[1];
                    String expire = accessToken.split("=")[1];
                    long l = Long.valueOf(expire);
                    if (l > System.currentTimeMillis()) {
                        return 3;
                    } else {
                        return 2;
                    }
                }
            }catch (Exception e){
            }
        }
        return 1;
    }

    public static Intent getIntent(Context context, ShareMsgItem shareMsgItem) {
        // The item travels as the extra "share_msg_item", which the receiving share screen reads
        // back under the same name.
        Intent intent = new Intent(context, WebShareActivity.class);
        intent.putExtra("share_msg_item", shareMsgItem);
        return intent;
    }


    public static void fakeCircleArticleClick(Activity activity, String fromPage, CircleArticle article){
        if (article == null)return;
        // Each article id keeps its own counter in the private "share_count" file; once it reaches
        // 10 the local count stops growing, so one device adds at most 10 shares per article.
        SharedPreferences sp = activity.getSharedPreferences("share_count", Context.MODE_PRIVATE);
        int shared = sp.getInt(article.id, 0);
        if (shared < 10){
            // apply writes asynchronously, so saving the count does not block the calling thread.
            sp.edit().putInt(article.id, shared + 1).apply();
            //update circle
            article.shareCount++;
            // The circle article's incremented count is pushed through CircleArticleBus instead of
            // the share listeners.
            CircleArticleBus.updateArticle(article, null);
        }
    }
    public static void fakeArticleClick(Activity activity, String fromPage, Article article){
        if (article == null)return;
        SharedPreferences sp = activity.getSharedPreferences("share_count", Context.MODE_PRIVATE);
        int shared = sp.getInt(article.id, 0);
        if (shared < 10){
            sp.edit().putInt(article.id, shared + 1).apply();
            //update
            article.shareCount++;
            //notify share listeners
            if (ShareUtils.listeners != null){
                // Listeners are held as weak references and walked from last to first; references
                // already cleared are skipped.
                for (int index = ShareUtils.listeners.size() - 1; index >= 0; --index){
                    ShareUtils.OnShareListener listener = ShareUtils.listeners.get(index).get();
                    if (listener != null){
                        listener.onShared(article);
                    }
                }
            }
        }
    }

    /**
     * Builds the share report with the article id, the channel and, when present, the original
     * image URL. It returns the task so that a caller passing immediateExecute as false can run it
     * later, and returns null for a null article.
     */
    public static SimpleHttpTask notifyArticleServerShared(final Article article, final String channel, ShareMsgItem shareMsgItem, boolean immediateExecute){
        if (article == null)return null;
        String url = Constants.ARTICLE_SHARE;
        Map<String, Object> map = new HashMap<>();
        map.put("article_id", article.id);
        map.put("channel", channel);
        if (shareMsgItem != null && !TextUtils.isEmpty(shareMsgItem.imageOriginUrl)){
            map.put("pic_url", shareMsgItem.imageOriginUrl);
        }

        LogUtil.w("notifyArticleServerShared: " + article.id + "  channel: " + channel + "  imageOriginUrl: " +
                (shareMsgItem == null ? "" : shareMsgItem.imageOriginUrl));
        SimpleHttpTask simpleHttpTask = new SimpleHttpTask(url, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject data) {
                LogUtil.w("sharereport: success!!!");
                //mission result
                if (data.has("qiushi_mission")) {
                    JSONObject missionResultObj = data.optJSONObject("qiushi_mission");
                    if (missionResultObj != null) {
                        new QiushiMissionResult(missionResultObj).showUI();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {

            }
        });
        simpleHttpTask.setMapParams(map);
        if (immediateExecute) {
            // This uses execute(), whereas collection in the share toolkit uses executeOnExecutor
            // with the thread pool.
            simpleHttpTask.execute();
        }

        return simpleHttpTask;
    }

    public static void notifyArticleServerShared(final Article article, final String channel, ShareMsgItem shareMsgItem){
        // Convenience overload that always sends the report immediately.
        notifyArticleServerShared(article, channel, shareMsgItem, true);
    }

    public static void notifyArticleServerShared(final Article article, final String channel){
        if (article == null)return;
        // Sends the report without an image URL.
        notifyArticleServerShared(article, channel, null);
    }

    public static void notifyCircleArticleServerShared(final CircleArticle article, final String channel){
        if (article == null)return;
        String url = Constants.CIRCLE_ARTICLE_SHARE;
        Map<String, Object> map = new HashMap<>();
        map.put("article_id", article.id);
        map.put("channel", channel);

        // No callback is passed, so the result of the circle report is never observed.
        SimpleHttpTask simpleHttpTask = new SimpleHttpTask(url, null);
        simpleHttpTask.setMapParams(map);
        simpleHttpTask.execute();
    }

    /**
     * 新浪AccessToken
     */
    public static String getSinaAccessToken() {
        String url = "";
        if (QsbkApp.isUserLogin()) {
            // The key is the user id followed by a platform suffix, so user 42 gets
            // "42_sina_access_token"; a logged-out user gets an empty string.
            url = QsbkApp.getLoginUserInfo().userId + "_sina_access_token";
        }
        return url;
    }

    /**
     * QQAccessToken
     */
    public static String getQQAccessToken() {
        String url = "";
        if (QsbkApp.isUserLogin()) {
            // Same scheme with the QQ suffix; this is the key checkAccessToken reads for platform
            // 3.
            url = QsbkApp.getLoginUserInfo().userId + "_qq_access_token";
        }
        return url;
    }

    /**
     * 获取人人的Token
     */
    public static String getRenrenAccessToken() {
        String url = "";
        if (QsbkApp.isUserLogin()) {
            // Same scheme with the Renren suffix.
            url = QsbkApp.getLoginUserInfo().userId + "_renren_access_token";
        }
        return url;
    }

    public static void hideStatusBar(Window activityWindow) {
        // FLAG_FULLSCREEN applies on every version; from API 16 the decor view also gets
        // SYSTEM_UI_FLAG_FULLSCREEN, while on older versions uiOptions stays 0 and the decor view
        // is left alone.
        activityWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int uiOptions = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {//4.1
            uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if(uiOptions != 0) {
            activityWindow.getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    public static void statShare(Context context, int platformId){
        String key = "";
        // Codes not listed leave the key empty, and the event is still sent to both analytics
        // services with it. Code 1 is "sina" here but "weibo" in getShareChannelByCode.
        switch (platformId){
            case 1:
                key = "sina";
                break;
            case 3:
                key = "qq";
                break;
            case 10:
                key = "qzone";
                break;
            case 8:
                key = "pyq";
                break;
            case 4:
                key = "py";
                break;
            case 5:
                key = "copy";
                break;
            case 13:
                key = "anonymous";
                break;
            case 20:
                key = "report_topic";
                break;
            case 11:
                key = "delete";
                break;
            case 12:
                key = "download";
                break;
            case 15:
                key = "qiuyouquan";
                break;
            case 9:
                key = "chat";
                break;
        }
        StatService.onEvent(context, "share", key);
        StatSDK.onEvent(context, "share", key);
    }

    public static String getShareChannelByCode(int platformId){
        String shareChannel = "";
        // Server channel names differ from the analytics keys for some codes: 15 is "qyq" here but
        // "qiuyouquan" in statShare, and unlisted codes such as 5 return an empty string.
        switch (platformId){
            case 1:
                shareChannel = "weibo";
                break;
            case 10:
                shareChannel = "qzone";
                break;
            case 4:
                shareChannel  = "py";
                break;
            case 8:
                shareChannel = "pyq";
                break;
            case 3:
                shareChannel = "qq";
                break;
            case 15:
                shareChannel = "qyq";
                break;
            case 9:
                shareChannel = "qbim";
                break;
            case 12:
                shareChannel = "download";
                break;
        }
        return shareChannel;
    }


    public static boolean needNetwork(int platform){
        // Codes 1, 3, 4, 8 and 10 need a network; every other code, including 5 for copy, returns
        // false.
        if (platform == 4
                || platform == 3
                || platform == 10
                || platform == 8
                || platform == 1){
            return  true;
        }else{
            return false;
        }
    }
}
