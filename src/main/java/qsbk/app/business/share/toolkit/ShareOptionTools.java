/*
 * Handles the small share-menu actions for an article: toggling a favourite, copying a link or
 * text to the clipboard, and building share URLs for several content types. Favouriting starts in
 * tryCollection, which checks login and network before handing off to collection. collection sends
 * the request on a background pool and, on success, updates the shared QsbkApp.allCollection set
 * and writes it out through SharePreferenceUtils, so the in-memory set and the stored copy change
 * together. The copy helpers act only for platform code 5 and report the outcome by toast, and the
 * URL builders return an empty string for a null model.
 */
package qsbk.app.business.share.toolkit;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.baidu.mobstat.StatService;

import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.business.mission.QiushiMissionResult;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.model.common.Qsjx;
import qsbk.app.model.qarticle.QiushiTopic;
import qsbk.app.model.qycircle.CircleTopic;
import qsbk.app.utils.CompatUtil;
import qsbk.app.utils.HttpUtils;
import qsbk.app.utils.LoginPermissionClickDelegate;
import qsbk.app.utils.SharePreferenceUtils;
import qsbk.app.utils.ToastAndDialog;

/**
 * <code>ShareOptionTools</code>提供了分享选项的常用基础功能
 * <p>
 * 包括收藏、复制和构建分享链接等功能。
 *
 */
public final class ShareOptionTools {
    /**
     * 尝试收藏
     */
    public static void tryCollection(View view, final Activity activity, final String articleId) {
        // Login is checked first, so a logged-out user is sent to the login screen even when
        // offline.
        if (!QsbkApp.isUserLogin()) {
            LoginPermissionClickDelegate.startLoginActivity(activity);
            return;
        }
        if (!HttpUtils.isNetworkConnected(activity)) {
            ToastAndDialog.makeNegativeToast(QsbkApp.mContext, QsbkApp.mContext.getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
            return;
        }
        // With no view, the current state comes from the cached favourite set: an article already
        // in it is removed, and anything else, including when the set is null, is added.
        if (view == null) {
            if (QsbkApp.allCollection != null && QsbkApp.allCollection.contains(articleId)){
                collection(articleId, false);
            } else {
                collection(articleId, true);
            }
            return;
        }

        // The view's tag carries the toggle state: "enable" means not yet favourited, so the tag
        // flips to "active" and a collect request goes out; any other tag flips back to "enable"
        // and deletes. The tag changes before the request finishes.
        if (view.getTag().equals("enable")) {
            view.setTag("active");
            collection(articleId, true);
        } else {
            view.setTag("enable");
            collection(articleId, false);
        }
    }

    /**
     * Picks the collect or delete URL template by the flag, formats the article id into it, and
     * runs the request on SimpleHttpTask's thread pool.
     */
    public static void collection(final String _articleId, final boolean collection) {
        String str;
        if (collection) {
            str = String.format(Constants.COLLECT, _articleId);
        } else {
            str = String.format(Constants.DELETE_COLLECT, _articleId);
        }

        SimpleHttpTask collectTask = new SimpleHttpTask(2, str, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject data) {
                String toast = collection ? "已收藏" : "已取消收藏";
                ToastAndDialog.makePositiveToast(QsbkApp.mContext, toast, Toast.LENGTH_SHORT).show();
                // The cached set changes only after the server confirms, and the whole set is then
                // written to preferences, so a failed request leaves both as they were.
                if (collection) {
                    QsbkApp.allCollection.add(_articleId);
                    // Only a collect response is checked for a mission result to show.
                    if (QiushiMissionResult.isResponseHasMissionResult(data)) new QiushiMissionResult(data).showUI();
                } else {
                    QsbkApp.allCollection.remove(_articleId);
                }
                SharePreferenceUtils.setCollections(QsbkApp.allCollection);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                String errorMsg;
                // A server message takes priority; an empty one falls back to a generic text
                // matching the direction of the request.
                if (TextUtils.isEmpty(msg)) {
                    errorMsg = collection ? "收藏失败" : "取消收藏失败";
                } else {
                    errorMsg = msg;
                }
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });

        collectTask.executeOnExecutor(SimpleHttpTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * 复制链接
     */
    public static void shareCopyLink(String url, int sharePlatformCode){
        if (TextUtils.isEmpty(url)){
            ToastAndDialog.makePositiveToast(QsbkApp.mContext,
                    CompatUtil.getStr(R.string.share_copy_failed_toast),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Only code 5 copies; any other code with a non-empty URL does nothing and shows no toast.
        if (sharePlatformCode == 5){
            copy(url, CompatUtil.getStr(R.string.share_copy_link_success_toast));
            StatService.onEvent(QsbkApp.mContext, "copy", "pass", 1);
        }
    }

    public static void shareCopyText(String text, int sharePlatformCode){
        if (TextUtils.isEmpty(text)){
            ToastAndDialog.makePositiveToast(QsbkApp.mContext,
                    CompatUtil.getStr(R.string.share_copy_failed_toast),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (sharePlatformCode == 5){
            // The attribution suffix is appended directly with no separator, so "abc" becomes
            // "abc分享自@糗事百科".
            text += "分享自@糗事百科";
            copy(text, CompatUtil.getStr(R.string.share_copy_text_success_toast));
            StatService.onEvent(QsbkApp.mContext, "copy", "pass", 1);
        }
    }

    private static void copy(String toCopy, String toast){
        CompatUtil.copyToClipboard(toCopy);
        ToastAndDialog.makePositiveToast(QsbkApp.mContext,
                toast,
                Toast.LENGTH_SHORT).show();
    }

    public static String buildCopyLink(String articleId) {
        // The article id is placed after /article/ on the www host of the configured top-level
        // domain.
        return String.format("https://www.%s/article/%s", Constants.TOP_LEVEL_DOMAIN, articleId);
    }

    public static String buildQsjxShareUrl(Qsjx qsjx){
        if(qsjx != null){
            if (QsbkApp.isUserLogin()) {
                // The uid suffix always begins with "?", so it is added as a new query string on
                // the link.
                return qsjx.link + "?uid=" + QsbkApp.getLoginUserInfo().userId;
            } else {
                return qsjx.link;
            }
        }
        return "";
    }

    public static String buildQiushiTopicShareUrl(QiushiTopic qiushiTopic){
        if(qiushiTopic != null){
            if (QsbkApp.isUserLogin()) {
                return qiushiTopic.getWebUrl() + "?uid=" + QsbkApp.getLoginUserInfo().userId;
            } else {
                return qiushiTopic.getWebUrl();
            }
        }
        return "";
    }

    public static String buildCircleTopicShareUrl(CircleTopic circleTopic){
        if(circleTopic != null){
            if (QsbkApp.isUserLogin()) {
                // The topic id fills the first placeholder of CIRCLE_TOPIC_TOUCH, and %2$s
                // explicitly takes the second argument, the user id; the logged-out form passes
                // only the topic id.
                return String.format(Constants.CIRCLE_TOPIC_TOUCH + "&source=wx&uid=%2$s", circleTopic.id, QsbkApp.getLoginUserInfo().userId);
            } else {
                return String.format(Constants.CIRCLE_TOPIC_TOUCH + "&source=wx", circleTopic.id);
            }
        }
        return "";
    }

}
