/*
 * The bit masks built here are read back by ShareActivity under the same two keys. Each doShare
 * overload switches on the returned code. Platform cases break out of the switch and then tell the
 * server which channel was used; tool cases such as collect, download, report and delete return
 * early and skip that step. doArticleImageShare only hands the picture to a platform helper.
 */
package qsbk.app.business.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.business.media.common.VideoDownloadHelper;
import qsbk.app.business.report.ReportActivity;
import qsbk.app.business.share.message.ChooseQiuyouActivity;
import qsbk.app.business.share.qiuyoucircle.QiuyouCircleHelper;
import qsbk.app.business.share.qq.ShareQQ;
import qsbk.app.business.share.qq.qzone.ShareQzone;
import qsbk.app.business.share.toolkit.ShareOptionTools;
import qsbk.app.business.share.utils.ShareCommonHelper;
import qsbk.app.business.share.utils.ShareImageHelper;
import qsbk.app.business.share.utils.ShareListener;
import qsbk.app.business.share.weibo.ShareWeibo;
import qsbk.app.business.share.weixin.ShareWx;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.common.widget.ArticleMoreOperationbar;
import qsbk.app.model.ShareArticleOrCircleArticle;
import qsbk.app.model.ShareExtraData;
import qsbk.app.model.ShareImageExtraData;
import qsbk.app.model.common.ShareMsgItem;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.qycircle.base.utils.CircleArticleBus;
import qsbk.app.utils.LoginPermissionClickDelegate;
import qsbk.app.utils.ToastAndDialog;

/**
 * The share sheet and what its choices do. A sheet opens ShareActivity for a result; the result
 * code of the chosen item (see QbShareItem) is then handed to doShare.
 */
public class ShareUtils {

    public static final String KEY_PLATFORM_STATE = "platform_state";
    public static final String KEY_TOOLS_STATE = "tools_state";
    /** The report reasons (ReportActivity) opened for choice 7 answer this request with the reason as result code. */
    public static final int REQUEST_REPORT = 3;

    /** Which list a share was started from, for the share statistics. */
    public static String sStatisticMode = "";

    /**
     * Entries are weak references, so a listener that is registered here does not stay alive
     * because of this list.
     */
    public static List<WeakReference<OnShareListener>> listeners = new ArrayList<>();

    /** A screen that starts sharing a circle post (the share sheet, or another action by type). */
    public interface OnCircleShareStartListener {
        void onCircleShareStart(CircleArticle article);

        void onCircleShareStart(CircleArticle article, String shareType, View view);
    }

    public interface OnArticleShareStartListener {
        void onArticleShare(Article article, View view, int shareType);
    }

    public interface OnShareListener {
        void onShared(Article article);
    }

    /**
     * Sets all seven platform flags; both sheets start from this state.
     */
    private static QbShareItem.SharePlatformState allPlatforms() {
        QbShareItem.SharePlatformState platforms = QbShareItem.SharePlatformState.newState();
        platforms.setState(QbShareItem.SharePlatformState.flag_wx_session);
        platforms.setState(QbShareItem.SharePlatformState.flag_wx_timeline);
        platforms.setState(QbShareItem.SharePlatformState.flag_state_qq);
        platforms.setState(QbShareItem.SharePlatformState.flag_state_qzone);
        platforms.setState(QbShareItem.SharePlatformState.flag_state_weibo);
        platforms.setState(QbShareItem.SharePlatformState.flag_state_chat);
        platforms.setState(QbShareItem.SharePlatformState.flag_state_qyq);
        return platforms;
    }

    /**
     * A non-null fragment starts the sheet, so the result reaches the fragment's onActivityResult.
     * The activity is still needed as the intent's context, so it must be non-null in both cases.
     */
    private static void open(Fragment fragment, Activity activity, int requestCode, State platforms, State tools) {
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra(KEY_PLATFORM_STATE, platforms.curState());
        intent.putExtra(KEY_TOOLS_STATE, tools.curState());
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The sheet for a post: every platform, then copy link, (un)collect, report, and saving the
     * video of a video post.
     */
    public static void openShareDialog(Fragment fragment, Activity activity, int requestCode, boolean isCollect, Article article, View collectionIcon) {
        QbShareItem.ShareToolsState tools = QbShareItem.ShareToolsState.newState();
        tools.setState(QbShareItem.ShareToolsState.flag_copy_link);
        // Exactly one of the two collect flags is set, chosen by whether the post is already
        // collected.
        tools.setState(isCollect ? QbShareItem.ShareToolsState.flag_collect_cancel : QbShareItem.ShareToolsState.flag_collect);
        tools.setState(QbShareItem.ShareToolsState.flag_report);
        if (article.isVideoArticle()) {
            tools.setState(QbShareItem.ShareToolsState.flag_download);
        }
        open(fragment, activity, requestCode, allPlatforms(), tools);
    }

    public static void openShareDialog(Activity activity, int requestCode, CircleArticle article, String type) {
        openCircleSheet(null, activity, requestCode, article, false);
    }

    public static void openShareDialog(Fragment fragment, int requestCode, CircleArticle article) {
        openCircleSheet(fragment, fragment.getActivity(), requestCode, article, false);
    }

    public static void openShareDialog(Fragment fragment, int requestCode, CircleArticle article, String type) {
        openCircleSheet(fragment, fragment.getActivity(), requestCode, article, false);
    }

    /**
     * Only this overload passes isMine through. The other circle overloads pass false, so their
     * sheets always offer report, never delete.
     */
    public static void openShareDialog(Fragment fragment, int requestCode, CircleArticle article, String type, View view, boolean isMine) {
        openCircleSheet(fragment, fragment.getActivity(), requestCode, article, isMine);
    }

    /**
     * The sheet for a circle post: every platform but the circle itself, copy link, and delete
     * for one's own post or report for another's.
     */
    private static void openCircleSheet(Fragment fragment, Activity activity, int requestCode, CircleArticle article, boolean isMine) {
        QbShareItem.SharePlatformState platforms = allPlatforms();
        QbShareItem.ShareToolsState tools = QbShareItem.ShareToolsState.newState();
        tools.setState(QbShareItem.ShareToolsState.flag_copy_link);
        // Delete and report are never offered together: isMine picks exactly one of them.
        tools.setState(isMine ? QbShareItem.ShareToolsState.flag_delete : QbShareItem.ShareToolsState.flag_report);
        open(fragment, activity, requestCode, platforms, tools);
    }

    public static void doShare(int resultCode, Context context, Fragment fragment, Article article, View view) {
        doShare(resultCode, context, fragment, article, view, null);
    }

    /**
     * Carries out a sheet choice for a post. A null article only records the statistic.
     */
    public static void doShare(int resultCode, Context context, Fragment fragment, Article article, View view, ShareExtraData extraData) {
        // The statistic is recorded before any check, so a null article or a non-Activity context
        // is still counted.
        ShareCommonHelper.statShare(context, resultCode);
        if (article == null || !(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        // Codes that need the network stop here when checkAndAlertNetworkStatus returns false.
        if (ShareCommonHelper.needNetwork(resultCode) && !ShareCommonHelper.checkAndAlertNetworkStatus(context)) {
            return;
        }
        ShareListener listener = ShareListener.DefaultShareListener.getShareListener();
        // Codes 4, 8, 3, 10, 15, 9 and 5 break out of the switch and reach the server notification
        // below; 1, 6, 12, 7 and any unknown code return without it.
        switch (resultCode) {
            case 4:
            case 8:
                ShareWx.shareToWeixin(activity, resultCode, article, listener);
                break;
            case 3:
                ShareQQ.shareToQQ(activity, article, listener);
                break;
            case 10:
                ShareQzone.shareToQZone(activity, article, listener);
                break;
            case 1:
                // ShareWeibo tells the server itself once Weibo has the post.
                ShareWeibo.shareWeiboToArticle(activity, fragment, article, resultCode);
                return;
            case 15:
                QiuyouCircleHelper.shareArticle2QiuyouCircle(context, article);
                break;
            case 9:
                // Sending to a friend needs a logged-in user; without one the login screen opens
                // instead and nothing is sent.
                if (!QsbkApp.isUserLogin()) {
                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "登录后才能分享哦！", Toast.LENGTH_SHORT).show();
                    LoginPermissionClickDelegate.startLoginActivity(context);
                    return;
                }
                // The friend picked there is sent the post as a chat message.
                Bundle bundle = new Bundle();
                bundle.putString("id", article.id);
                bundle.putString("content", article.getContent());
                bundle.putString("image", article.getImageUrl());
                activity.startActivity(new Intent(activity, ChooseQiuyouActivity.class).putExtras(bundle));
                break;
            case 5:
                // Copying the link counts as a share for a post, so it reaches the server
                // notification; the circle overload returns after copying instead.
                ShareOptionTools.shareCopyLink(ShareOptionTools.buildCopyLink(article.id), resultCode);
                break;
            case 6:
                ShareOptionTools.tryCollection(view, activity, article.id);
                return;
            case 12:
                VideoDownloadHelper.downloadVideo(context, fragment, article);
                return;
            case 7:
                if (!QsbkApp.isUserLogin()) {
                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "登录后才能举报哦!", Toast.LENGTH_SHORT).show();
                    LoginPermissionClickDelegate.startLoginActivity(context);
                } else if (fragment != null) {
                    // The report screen is started from the fragment when there is one, so the
                    // chosen reason arrives with REQUEST_REPORT in that fragment's
                    // onActivityResult.
                    fragment.startActivityForResult(new Intent(activity, ReportActivity.class), REQUEST_REPORT);
                } else {
                    activity.startActivityForResult(new Intent(activity, ReportActivity.class), REQUEST_REPORT);
                }
                return;
            default:
                return;
        }
        // The channel sent to the server is derived from the same result code that chose the
        // platform.
        ShareCommonHelper.notifyArticleServerShared(article, ShareCommonHelper.getShareChannelByCode(resultCode));
    }

    /**
     * Carries out a sheet choice for a circle post.
     */
    public static void doShare(int resultCode, Activity activity, Fragment fragment, CircleArticle article) {
        // Unlike the post overload, this one has no null check on the article before using it.
        ShareCommonHelper.statShare(activity, resultCode);
        if (ShareCommonHelper.needNetwork(resultCode) && !ShareCommonHelper.checkAndAlertNetworkStatus(activity)) {
            return;
        }
        ShareListener listener = ShareListener.DefaultShareListener.getShareListener();
        // Codes 4, 8, 3, 10, 1 and 15 reach the circle notification below. Weibo breaks here,
        // whereas the post overload returns for it; 5, 12, 7, 11 and unknown codes return early.
        switch (resultCode) {
            case 4:
            case 8:
                ShareWx.shareToWeixin(activity, resultCode, article, listener);
                break;
            case 3:
                ShareQQ.shareToQQ(activity, article, listener);
                break;
            case 10:
                ShareQzone.shareToQZone(activity, article, listener);
                break;
            case 1:
                ShareWeibo.shareWeiboCircleArticle(activity, fragment, article, resultCode);
                break;
            case 15:
                QiuyouCircleHelper.shareArticle2QiuyouCircle(activity, article);
                break;
            case 5:
                ShareOptionTools.shareCopyLink(ShareOptionTools.buildCopyLink(article.id), resultCode);
                return;
            case 12:
                VideoDownloadHelper.downloadVideo(activity, article, fragment);
                return;
            case 7:
                ArticleMoreOperationbar.report(activity, article);
                return;
            case 11:
                deleteCircleArticle(activity, article);
                return;
            default:
                return;
        }
        ShareCommonHelper.notifyCircleArticleServerShared(article, ShareCommonHelper.getShareChannelByCode(resultCode));
    }

    /**
     * Deletes one's own circle post once confirmed; the circle lists drop it.
     */
    private static void deleteCircleArticle(final Activity activity, final CircleArticle article) {
        // Item 0 confirms deletion; item 1, or dismissing the dialog, sends nothing.
        new AlertDialog.Builder(activity).setItems(new String[]{"立即删除", "取消"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which != 0) {
                    return;
                }
                SimpleHttpTask task = new SimpleHttpTask(String.format(Constants.CIRCLE_ARTICLE_DELETE, article.id), new SimpleCallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        ToastAndDialog.makePositiveToast(QsbkApp.mContext, "删除成功", Toast.LENGTH_SHORT).show();
                        // The circle lists are told to drop the post only after the server
                        // confirms the deletion; on failure the post stays and the server's
                        // message is shown.
                        CircleArticleBus.deleteArticle(article);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastAndDialog.makeNegativeToast(QsbkApp.mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                });
                task.setMapParams(new HashMap<String, Object>());
                task.executeOnExecutor(SimpleHttpTask.THREAD_POOL_EXECUTOR);
            }
        }).show();
    }

    /**
     * Shares a picture (a screenshot or a post's image) to the chosen platform.
     */
    public static void doArticleImageShare(int resultCode, Context context, ShareMsgItem item, ShareArticleOrCircleArticle article, ShareImageExtraData extraData) {
        // The statistic is recorded first, even when the context is not an Activity or the item is
        // null. This path makes no network check and sends no server notification, and unknown
        // codes do nothing.
        ShareCommonHelper.statShare(context, resultCode);
        if (!(context instanceof Activity) || item == null) {
            return;
        }
        Activity activity = (Activity) context;
        ShareListener listener = ShareListener.DefaultShareListener.getShareListener();
        switch (resultCode) {
            case 4:
            case 8:
                ShareWx.shareImageToWeixin(activity, resultCode, item, listener);
                break;
            case 3:
                ShareQQ.shareImageToQQ(activity, item, listener);
                break;
            case 10:
                ShareQzone.shareImageToQZone(activity, item, listener);
                break;
            case 1:
                // Weibo receives item.imageUrl as a local image, so the item must already point to
                // a picture stored on the device.
                ShareWeibo.shareLocalImageToWeibo(item.imageUrl, listener);
                break;
            case 15:
                QiuyouCircleHelper.shareImageToCircle(context, item);
                break;
            default:
                break;
        }
    }
}
