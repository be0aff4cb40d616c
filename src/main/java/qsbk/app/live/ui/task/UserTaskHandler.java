/*
 * Acts on a tapped user task according to its status: status 1 sends the user to the screen the
 * task's jump target names, status 2 asks the server to pay out the task reward, and any other
 * status does nothing. Routing goes to a web page, a main-screen tab, phone binding, the top-up
 * page or a live room. When a live room is already running, gift and box targets act inside that
 * room instead of opening a new screen.
 */
package qsbk.app.live.ui.task;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.live.R;
import qsbk.app.live.model.UserTask;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.guard.GuardActivity;
import qsbk.app.live.ui.helper.LiveHelper;

public class UserTaskHandler {
    /**
     * callback is used only on the status-2 path, and runs only after the reward request succeeds.
     */
    public static void handle(final Activity activity, final UserTask task, final Runnable callback) {
        if (task.status == 1) {
            toCompleteUserTask(activity, task);
            return;
        }else if(task.status == 2){
            drawUserTaskReward(callback, task);
        }
    }

    /**
     * Sends a GET to the task-draw endpoint with the task's issue number, task type and cycle type
     * as parameters. On success it shows a toast built from the task description, then runs
     * callback if one was given. No failure handler is overridden here.
     */
    public static void drawUserTaskReward(final Runnable callback, final UserTask data) {
        NetRequest.getInstance().get(UrlConstants.LIVE_USER_TASK_DRAW, new Callback() {
            @Override
            public void onSuccess(JSONObject object) {
                ToastUtil.Short(AppUtils.getString(R.string.user_task_draw_success, data.desc));
                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("issueno", data.issueNo);
                params.put("taskTy", String.valueOf(data.type));
                params.put("cycleTy", String.valueOf(data.cycleType));
                return params;
            }
        });
    }

    public static void toCompleteUserTask(Activity activity, UserTask task) {
        // Read before any navigation, so the finish check at the end sees the live-room state from
        // the moment of the tap.
        boolean isInLiving = LiveHelper.hasLivingActivity();
        // A null jump skips all routing but still reaches the finish check at the end.
        if (task.jump == null) {
            //NO Action
        } else {
            String type = task.jump.type;
            String value = task.jump.url;

            if (TextUtils.equals(type, "web")) {
                WebActivity.launch(activity, value);
            } else if (TextUtils.equals(type, "videolist")) {
                AppUtils.getInstance().getUserInfoProvider().toMain(activity, "video");
            } else if (TextUtils.equals(type, "livelist")) {
                AppUtils.getInstance().getUserInfoProvider().toMain(activity,"live");
            } else if(TextUtils.equals(type,"audiolist")){
                AppUtils.getInstance().getUserInfoProvider().toMain(activity,"live","audiolist");
            } else if (TextUtils.equals(type, "bindPhone")) {
                AppUtils.getInstance().getUserInfoProvider().toMobileBind(activity);
            } else if (TextUtils.equals(type, "chargelist")) {
                AppUtils.getInstance().getUserInfoProvider().toPay(activity, 0);
            } else if (TextUtils.equals(type, "drawBox")) {
                // Inside a running live room this triggers game option 1024 there. Otherwise a
                // value made only of digits is opened as a live room with this type, and any other
                // value falls back to the live tab.
                LiveBaseActivity liveActivity = LiveHelper.getLivingActivity();
                if (liveActivity != null) {
                    liveActivity.doGameOption(1024L);
                } else {
                    if (TextUtils.isDigitsOnly(value)) {
                        AppUtils.getInstance().getUserInfoProvider().toLive(activity, value, 2L, type);
                    } else {
                        AppUtils.getInstance().getUserInfoProvider().toMain(activity,"live");
                    }
                }
            } else if (TextUtils.equals(type, "giftlist")
                    || TextUtils.equals(type, "giftlistv2")) {
                LiveBaseActivity liveActivity = LiveHelper.getLivingActivity();
                if (liveActivity != null) {
                    // A numeric value is parsed and passed on, e.g. "12" gives doGift(12L). An
                    // empty or non-numeric value calls doGift() with no argument.
                    if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                        liveActivity.doGift(Long.parseLong(value));
                    }else{
                        liveActivity.doGift();
                    }
                } else {
                    if (TextUtils.isDigitsOnly(value)) {
                        AppUtils.getInstance().getUserInfoProvider().toLive(activity, value, 2L, type);
                    } else {
                        AppUtils.getInstance().getUserInfoProvider().toMain(activity,"live");
                    }
                }
            } else if (TextUtils.equals(type, "live") ||
                    TextUtils.equals(type, "audio") ||
                    TextUtils.equals(type, "video")) {
                // A non-empty value is opened directly as a live room of this type. An empty value
                // falls back to the matching list: audio goes to the live tab with audiolist, live
                // goes to the live tab, video goes to the video tab.
                if (!TextUtils.isEmpty(value)) {
                    AppUtils.getInstance().getUserInfoProvider().toLive(activity, value, 2L, type);
                } else {
                    if(TextUtils.equals(type, "audio")) {
                        AppUtils.getInstance().getUserInfoProvider().toMain(activity, "live", "audiolist");
                    }else if(TextUtils.equals(type, "live")){
                        AppUtils.getInstance().getUserInfoProvider().toMain(activity,"live");
                    }else if(TextUtils.equals(type,"video")){
                        AppUtils.getInstance().getUserInfoProvider().toMain(activity,"video");
                    }
                }
            }

        }

        // Runs after every status-1 call, whichever branch was taken. It closes the calling screen
        // only if that screen is the task or guard screen and a live room was running at entry.
        if ((activity instanceof UserTaskActivity || activity instanceof GuardActivity) && isInLiving) {
            activity.finish();
        }
    }
}
