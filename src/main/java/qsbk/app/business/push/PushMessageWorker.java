/*
 * Turns a push message into a shown notification and, on a tap, into navigation inside the app.
 * processAndShowPush records a receive statistic and posts a notification whose tap sends a
 * broadcast carrying the whole message under "push_msg". processPushClick parses the message's
 * custom JSON. It routes on a "deep_link" key, or else on the type key "t", to one of the helpers
 * below, most of which start an activity with FLAG_ACTIVITY_NEW_TASK. Unknown types fall back to
 * the main screen, and any exception during routing is printed and swallowed, so no screen opens.
 */
package qsbk.app.business.push;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.growingio.android.sdk.autoburry.VdsAgent;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.MainActivity;
import qsbk.app.activity.RedirectActivity;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.im.IMNotifyManager;
import qsbk.app.model.qycircle.CircleTopic;
import qsbk.app.qarticle.detail.SingleArticle;
import qsbk.app.qycircle.detail.CircleTopicActivity;
import qsbk.app.utils.NotificationUtil;
import qsbk.app.utils.SharePreferenceUtils;
import qsbk.app.utils.Statistic;

/**
 * 消息推送处理
 */
public class PushMessageWorker {
    private static final String TAG = PushMessageWorker.class.getSimpleName();

    /**
     * Intent extra key that tells the launched screen which push type opened it; gotoUrl sets it
     * to "url" and processSignPushMessage to "checkin".
     */
    public static final String PUSH_LABEL = "push_label";

    /**
     * 收到推送的统计
     */
    public static void statisticPushReceive(Context context, QBPushMessage notifyMessage) {
        // The "pushShow" event is sent only when the message has a non-empty statistic tag, so
        // untagged pushes are not counted as shown.
        if (!TextUtils.isEmpty(notifyMessage.getStatisticTag())) {
            Statistic.getInstance().onEvent(QsbkApp.getInstance(), "pushShow", Statistic.getPushParams(notifyMessage));
        }
    }

    /**
     * 统计并展示推送通知
     */
    public static void processAndShowPush(Context context, QBPushMessage pushMessage) {
        // The receive statistic is recorded before the notification is built.
        statisticPushReceive(context, pushMessage);
        // This intent is what the notification fires when tapped; the receiver for this action
        // gets the whole message back under "push_msg".
        Intent clickIntent = new Intent("qsbk.app.ACTION_PUSH_NOTIFI_CLICK");
        clickIntent.putExtra("push_msg", pushMessage);

        // Request code 0 and FLAG_UPDATE_CURRENT make each push update the extras of one
        // PendingIntent matched by this action, not create a new one; the two VdsAgent calls
        // bracket the creation with the same arguments.
        VdsAgent.onPendingIntentGetBroadcastBefore(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent intent = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        VdsAgent.onPendingIntentGetBroadcastAfter(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT, intent);

        // The launcher icon is decoded as the notification's large bitmap, while notification_icon
        // is passed as the small icon.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);

        // Sound and vibration follow the user's new-message settings, and the same settings are
        // read again for showNotification, which is given notification id 0.
        Notification notification = IMNotifyManager.build(context, pushMessage.getTitle(),
                pushMessage.getDescription(), intent, bitmap, R.drawable.notification_icon, IMNotifyManager
                        .isNewMsgSound(context), IMNotifyManager.isNewMsgVibrate(context), null);

        NotificationUtil.showNotification(context, 0, notification, pushMessage, IMNotifyManager.isNewMsgSound(context), IMNotifyManager.isNewMsgVibrate(context));
    }

    /**
     * 处理点击跳转逻辑
     */
    public static void processPushClick(Context context, QBPushMessage pushMessage) {
        try {
            String customContent = pushMessage.getCustomJson();
            // A null or malformed custom payload throws here and lands in the catch, so the click
            // statistic below is also skipped.
            JSONObject json = new JSONObject(customContent);
            String title = pushMessage.getTitle();
            NotifiActionReceiver.analyticNotifiClicked(context, pushMessage.getStatisticTag(), title, pushMessage.getDescription());
            // A deep link takes precedence over the "t" type key.
            if (json.has("deep_link")) {
                RedirectActivity.navigateToActivity(json.optString("deep_link"));
            } else {
                // getString throws when "t" is missing, so a payload with neither key ends in the
                // catch instead of reaching gotoMain.
                String t = json.getString("t");
                if ("art".equals(t)) {
                    // For "art" the "v" value is passed on as the article id.
                    gotoSingleArticle(context, json.getString("v"));
                } else if ("url".equals(t)) {
                    // The url case gets the whole message because gotoUrl re-parses the payload
                    // and also needs the title.
                    gotoUrl(context, pushMessage);
                } else if ("topic_list".equals(t)) {
                    processTopicPushMessage(json, context);
                } else if ("msg".equals(t)) {
                    processIMPushMessage(json, context);
                } else if ("qsjx".equals(t)) {
                    processQsjxMessage(json, context);
                } else if ("checkin".equals(t)) {
                    processSignPushMessage(context);
                } else if ("live".equals(t)) {
                    processLiveMessage(json,context);
                } else {
                    //默认跳转到首页
                    gotoMain(context);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens PushMessageShow with the "v" value as the URL, plus a title, push flag, login flag,
     * message id and the "url" label. An empty title is replaced by a fixed fallback title.
     */
    private static void gotoUrl(Context context, QBPushMessage pushMessage) {
        Intent click = new Intent();
        click.setClass(context, PushMessageShow.class);
        String title = pushMessage.getTitle();
        if (TextUtils.isEmpty(title)) {
            title = "笑话集锦";
        }
        JSONObject json = null;
        // Stays 0 when the payload has no "i" key or "i" is JSON null.
        int msgid = 0;
        try {
            json = new JSONObject(pushMessage.getCustomJson());
            click.putExtra("url", json.getString("v"));
            // The "id" extra is whatever PushMessageShow.setOpenURL returns for the same URL.
            click.putExtra("id", PushMessageShow.setOpenURL(json.getString("v")));
            if (!json.isNull("i")) {
                msgid = json.getInt("i");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        click.putExtra("title", title);
        click.putExtra("push", true);
        // optString turns both the string "1" and the number 1 into "1", so either enables login;
        // a missing "n" gives "" and so false.
        click.putExtra("login", "1".equals(json.optString("n")));
        click.putExtra("msgid",msgid);
        click.putExtra(PUSH_LABEL,"url");
        click.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(click);
    }

    /**
     * Opens the article screen with only the id, a source marker and a from-push flag.
     * MULTIPLE_TASK together with NEW_TASK starts it in a new task even if one already exists.
     */
    private static void gotoSingleArticle(Context context, String id) {
        Intent intent = new Intent();
        intent.setClass(context, SingleArticle.class);
        intent.putExtra("article_id", id);
        intent.putExtra("source", "only_article_id");
        intent.putExtra("from_push", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Builds a minimal CircleTopic from "v" with empty content. A missing or empty "v" returns
     * before anything starts, and pic_index -1 is passed with the topic.
     */
    public static void processTopicPushMessage(JSONObject json, Context context) {
        CircleTopic topic = new CircleTopic();
        topic.id = json.optString("v");
        topic.content = "";//推送无内容
        if(TextUtils.isEmpty(topic.id)){
            return;//数据不正确
        }
        Intent intent = new Intent(context, CircleTopicActivity.class);
        intent.putExtra("topic", topic);
        intent.putExtra("pic_index", -1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void processIMPushMessage(JSONObject json, Context context) {
        // The whole payload goes to the IM notify manager singleton, which decides what to open.
        IMNotifyManager.instance().onPushNotify(json, context);
    }
    private static void gotoMain(Context context) {
        Intent toRedirect= new Intent();
        toRedirect.setClass(context, MainActivity.class);
        toRedirect.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(toRedirect);
    }

    /**
     * Fetches the article detail for articleId and stores its "article" object under
     * "qsjx_article". It then opens the main screen on the qiushi tab with the show flag. An empty
     * id returns at once, and a failed request opens nothing.
     */
    private static void preloadArticle(final Context context, String articleId) {
        if (TextUtils.isEmpty(articleId)) {
            return;
        }
        String url = Constants.ARTICLE_DETAIL + articleId;
        new SimpleHttpTask(url, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject article = response.getJSONObject("article");
                    // A response without "article" is ignored silently, and the main screen still
                    // opens with whatever the preference already holds.
                    SharePreferenceUtils.setSharePreferencesValue("qsjx_article", article.toString());
                } catch (JSONException e) {
                }
                Intent toRedirect = new Intent();
                toRedirect.setClass(context, MainActivity.class);
                toRedirect.putExtra("selected_tab", "tab_qiushi");
                toRedirect.putExtra("qsjx_article_need_show", true);
                toRedirect.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(toRedirect);
            }

            @Override
            public void onFailure(int statusCode, String exception) {

            }
        }).execute();
    }

    public static void processQsjxMessage(JSONObject json, Context context) {
        // "v" must be a JSON object; any other value or a missing key does nothing.
        JSONObject articles = json.optJSONObject("v");
        if (articles != null) {
            // The old set is removed before the new one is written, then the main screen is opened
            // on the qiushi tab with the flag that asks it to show these articles.
            SharePreferenceUtils.remove("qsjx_articles");
            SharePreferenceUtils.setSharePreferencesValue("qsjx_articles", articles.toString());
            Intent toRedirect = new Intent(context, MainActivity.class);
            toRedirect.putExtra("selected_tab", "tab_qiushi");
            toRedirect.putExtra("qsjx_articles_need_show", true);
            toRedirect.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(toRedirect);
        }
    }

    /**
     * Opens the main screen on the circle tab for check-in. CLEAR_TOP brings an existing
     * MainActivity to the top, and NEW_TASK is added only when the context is not an Activity,
     * because only Activity contexts may start activities without it.
     */
    public static void processSignPushMessage(Context context) {
        Intent tomain = new Intent();
        tomain.setClass(context, MainActivity.class);
        tomain.putExtra("selected_tab", "tab_qiuyoucircle");
        tomain.putExtra("fromSignUp", true);
        tomain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        tomain.putExtra(PUSH_LABEL,"checkin");
        if(!(context instanceof Activity)){
            tomain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(tomain);
    }

    private static void processLiveMessage(JSONObject json, Context context) {
        try {
            JSONObject v = json.optJSONObject("v");
            String userId = null, from = null;
            if (null != v) {
                userId = v.optString("id");
                from = v.optString("s");
            }
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(from)) {
                String url = new Uri.Builder().scheme("mqsbk").authority("liveRoom")
                        .appendQueryParameter("live_user_id", userId)
                        .appendQueryParameter("origin", from)
                        .build().toString();
                RedirectActivity.navigateToActivity(context, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
