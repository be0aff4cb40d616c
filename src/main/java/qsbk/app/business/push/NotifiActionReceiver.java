/*
 * Handles clicks on chat and push notifications that arrive as broadcasts. A chat click carries a
 * serialized ChatMsg. The click is recorded as a "pushClick" statistic, then the user is sent to
 * the message's deep link or, for type 10, to a conversation or the main screen. A push click
 * carries a parcelled QBPushMessage, which is handed to PushMessageWorker.
 */
package qsbk.app.business.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.QsbkApp;
import qsbk.app.activity.MainActivity;
import qsbk.app.activity.RedirectActivity;
import qsbk.app.im.ChatMsg;
import qsbk.app.im.ConversationActivity;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.Statistic;

public class NotifiActionReceiver extends BroadcastReceiver {
	public static final String TAG = NotifiActionReceiver.class.getSimpleName();
    public static final String KEY_CHAT_MSG = "chat_msg";
    public static final String ACTION_CHAT_NOTIFIACTION_CLICK = "qsbk.app.ACTION_CHAT_NOTIFI_CLICK";

    public static final String KEY_PUSH_MSG = "push_msg";
    public static final String ACTION_PUSH_NOTIFIACTION_CLICK = "qsbk.app.ACTION_PUSH_NOTIFI_CLICK";

    private static final String MY_APP_NAME = "qsbk.app";

	@Override
	public void onReceive(Context context, Intent intent) {
        VdsAgent.onBroadcastReceiver(this, context, intent);
        if(intent == null){
            return;
        }

        LogUtil.d("receive notification = " + intent.toString());

        if (ACTION_CHAT_NOTIFIACTION_CLICK.equals(intent.getAction())){
            ChatMsg message = (ChatMsg) intent.getSerializableExtra(KEY_CHAT_MSG);
            if (message != null){
                analyticNotifiClicked(context, new PushStat.Builder().msg(message).build());
                // A custom push section takes priority over the message type, and RedirectActivity
                // resolves its deep link.
                if(message.push_custom != null) {
                    RedirectActivity.navigateToActivity(context, message.push_custom.deepLink);
                }else if (message.type == 10){
                    // If the app has a running task, the conversation opens directly with the
                    // sender's id, icon and nick; otherwise the main screen starts. NEW_TASK is
                    // needed because a receiver's context is not an activity.
                    if(isAppRunning(context)){
                        Intent chatIntent = new Intent(context, ConversationActivity.class);
                        chatIntent.putExtra("user_id", QsbkApp.getLoginUserInfo().userId);
                        chatIntent.putExtra("to_id", message.uid);
                        chatIntent.putExtra("to_icon", message.getFromIcon());
                        chatIntent.putExtra("to_nick", message.getFromNick());
                        chatIntent.putExtra("user_type", 1);
                        chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(chatIntent);
                    }else{
                        Intent intent2 = new Intent(context, MainActivity.class);
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent2);
                    }
                }
            }
        }else if (ACTION_PUSH_NOTIFIACTION_CLICK.equals(intent.getAction())) {
            QBPushMessage pushMessage = intent.getParcelableExtra(KEY_PUSH_MSG);
            if(pushMessage != null) {
                PushMessageWorker.processPushClick(context, pushMessage);
            }
        }
    }


    /**
     * Scans at most 100 running tasks and returns true when any task's top activity belongs to the
     * package in MY_APP_NAME. A null context gives false.
     */
    private boolean isAppRunning(Context context) {
        if(context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
            for (ActivityManager.RunningTaskInfo info : list) {
                if (TextUtils.equals(MY_APP_NAME, info.topActivity.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Both overloads record the same "pushClick" event. This one takes its parameters from
     * PushStat.toMap; the other builds them from tag, title and content.
     */
    public static void analyticNotifiClicked(Context context, PushStat msg) {
        Statistic.getInstance().onEvent(context,"pushClick", msg.toMap());
    }

    public static void analyticNotifiClicked(Context context, String tag, String title, String content) {
        Statistic.getInstance().onEvent(context,"pushClick", Statistic.getPushParams(tag, title, content));
    }
}
