/*
 * Remembers which player widget was playing when the network change alert fires, then either opens
 * the alert activity or, if the user has turned the alert off in preferences, only shows a short
 * toast. The remembered widget is held weakly, so this process-wide singleton does not keep it
 * alive. After the user agrees to keep playing, resumeTheInterruptPlayer waits 200 ms on the main
 * thread, restarts that widget only if it is still on screen, and then forgets it.
 */
package qsbk.app.business.media.video;

import android.content.Context;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.lang.ref.WeakReference;

import qsbk.app.QsbkApp;
import qsbk.app.utils.HttpUtils;
import qsbk.app.utils.SchedulerUtils;
import qsbk.app.utils.SharePreferenceUtils;

/**
 * Description:This is a tool to begin {@link NetworkChangeAlertActivity} to alert the user ready to play that the net work is not WiFi
 * <p>
 * Usage:
 * AlertNetWorkChangedHelper.getInstance().alertNetWorkChanged(getContext());
 * AlertNetWorkChangedHelper.getInstance().resumeTheInterruptPlayer();
 * </p>
 */
public class AlertNetWorkChangedHelper {

    /**
     * Lazily created single instance handed out by getInstance.
     */
    private static AlertNetWorkChangedHelper sAlertNetWorkChangedHelper;
    /**
     * Widget that was playing when the last alert fired; weak so a destroyed widget can still be
     * collected, and cleared after each resume attempt.
     */
    WeakReference<PlayWidget> mInterruptrPlayWidget;

    public static AlertNetWorkChangedHelper getInstance() {
        // The outer test skips locking once the instance exists; the inner test stops two threads
        // that both passed the outer test from each creating an instance.
        if (sAlertNetWorkChangedHelper == null) {
            synchronized (AlertNetWorkChangedHelper.class) {
                if (sAlertNetWorkChangedHelper == null) {
                    sAlertNetWorkChangedHelper = new AlertNetWorkChangedHelper();
                }
            }
        }

        return sAlertNetWorkChangedHelper;
    }

    private AlertNetWorkChangedHelper() {
        /*No Op*/
    }

    /**
     * 检测到网络切换弹窗触发的动作
     */
    public void alertNetWorkChanged(Context context) {

        //if the last playerWidget is playing, remember it so it can be resumed later
        if (PlayWidgetManager.getLast() != null) {
            // Only a widget that is actually playing is recorded; if none is, the reference from
            // an earlier alert is left as it is.
            if (PlayWidgetManager.getLast().isPlaying()) {
                mInterruptrPlayWidget = new WeakReference<>(PlayWidgetManager.getLast());
            }
        }

        //如果非wifi环境不再进行拦截直接播放
        if (!SharePreferenceUtils.getSharePreferencesBoolValue("close_alert_network_change", false)) {
            if (HttpUtils.netIsAvailable()) {
                NetworkChangeAlertActivity.Companion.launch(context);
            }
        } else {
            Toast toast = Toast.makeText(QsbkApp.getInstance(), "当前为非WiFi环境", Toast.LENGTH_SHORT);
            toast.show();
            // Reports the shown toast to VdsAgent as well.
            VdsAgent.showToast(toast);
        }
    }

    /**
     * 当用户确定继续播放恢复上次播放的PlayWidget
     */
    public void resumeTheInterruptPlayer() {
        // The check runs 200 ms later on the main thread, so on-screen state is read at that
        // moment rather than at call time.
        SchedulerUtils.runInMainDelay(new Runnable() {
            @Override
            public void run() {
                if (mInterruptrPlayWidget != null) {
                    PlayWidget interruptWidget = mInterruptrPlayWidget.get();

                    if (interruptWidget != null) {
                        //如果恢复播放时已经展示在屏幕上，则需要继续播放
                        if (interruptWidget.isDisplayOnScreen()) {
                            interruptWidget.autoPlay();
                        }
                    }
                    // After clearing, get() returns null, so a second resume does nothing until
                    // the next alert records a widget.
                    mInterruptrPlayWidget.clear();
                }
            }
        }, 200);
    }
}
