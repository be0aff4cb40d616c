/*
 * Tracks every activity in the process through application-wide lifecycle callbacks and turns them
 * into foreground and background events. Created activities are queued in creation order and
 * removed on destroy. Resumed activities are added on resume and removed on stop. When an activity
 * resumes while the app is flagged as background, an ActivityInfo with isFront true goes to the
 * subscribed observer. When a stop leaves no resumed activity, one with isFront false is sent.
 * Events reach an observer only after it has subscribed.
 */
package qsbk.app.activitylifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import io.reactivex.Observable;
import io.reactivex.Observer;

import java.util.LinkedList;

import qsbk.app.activity.MainActivity;
import qsbk.app.immersion.OSUtils;

public class AppFrontActivityLifecycleCallbacks extends Observable<ActivityInfo> implements Application.ActivityLifecycleCallbacks, ActivityState {


    public AppFrontActivityLifecycleCallbacks() {
    }

    /**
     * 注册上层Activity生命周期回调
     */
    public static AppFrontActivityLifecycleCallbacks register(Context context) {
        // Registers against the application rather than the passed context, so the callbacks fire
        // for every activity in the process.
        AppFrontActivityLifecycleCallbacks callbacks = new AppFrontActivityLifecycleCallbacks();
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(callbacks);
        return callbacks;
    }

    public void unRegister(Application application) {
        application.unregisterActivityLifecycleCallbacks(this);
    }

    public void removeAll() {
        // Finishes each tracked activity that is not already finishing, then clears the list at
        // once instead of waiting for the destroy callbacks to remove each entry.
        for (Activity activity : createActivityLinkedList) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        createActivityLinkedList.clear();
    }

    private boolean isAppOnForeground;// 该标记可以判断应用处于前台还是后台

    private LinkedList<Activity> createActivityLinkedList = new LinkedList<Activity>();
    private LinkedList<Activity> resumeActivityLinkedList = new LinkedList<>();

    /**
     * Application是否处于前台（至少一个Activity可见）
     *
     * @return true 前台
     */
    @Override
    public boolean isFront() {
        // Both conditions must hold: at least one activity between resume and stop, and the
        // foreground flag set by the last transition.
        return resumeActivityLinkedList.size() > 0 && isAppOnForeground;
    }

    /**
     * 获取最早创建且尚未销毁的Activity
     */
    @Override
    public Activity current() {
        return createActivityLinkedList.size() > 0 ? createActivityLinkedList.peek() : null;
    }

    /**
     * 活动的Activity数量
     */
    @Override
    public int activityCount() {
        return createActivityLinkedList.size();
    }

    private boolean isMainActivityLaunched;

    /**
     * 判断MainActivity是否启动过了
     *
     * @return true 启动过
     */
    public boolean isMainActivityLaunched() {
        return isMainActivityLaunched;
    }

    /**
     * Only the latest subscriber is kept; a new subscribe replaces the previous observer.
     */
    private Observer<? super ActivityInfo> observer;

    @Override
    protected void subscribeActual(Observer<? super ActivityInfo> observer) {
        this.observer = observer;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        if (activity instanceof MainActivity) {
            isMainActivityLaunched = true;
        }
        // Appending to the tail keeps creation order, so peek in current() returns the earliest
        // activity still alive.
        createActivityLinkedList.offer(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The contains check stops an activity that resumes again without stopping from being
        // queued twice.
        if (!resumeActivityLinkedList.contains(activity)) {
            resumeActivityLinkedList.offer(activity);
            if (!resumeActivityLinkedList.isEmpty() && !isAppOnForeground) { // 判断应用处于前台的情况
                try {
                    // The flag is set before emitting, so the app stays marked as foreground even
                    // if onNext throws.
                    isAppOnForeground = true;
                    ActivityInfo activityInfo = new ActivityInfo(activity, true);
                    observer.onNext(activityInfo);
                } catch (Throwable throwable) {
                }
            }
        }
    }


    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Entries are removed on stop rather than on pause, so a paused but not yet stopped
        // activity still counts as visible.
        resumeActivityLinkedList.remove(activity);
        if (resumeActivityLinkedList.isEmpty()) {// 应用处于后台
            try {
                isAppOnForeground = false;
                ActivityInfo activityInfo = new ActivityInfo(activity, false);
                observer.onNext(activityInfo);
            } catch (Throwable throwable) {
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            // Exceptions from the removal or the leak check are swallowed, so destroy handling
            // never propagates an error.
            createActivityLinkedList.remove(activity);
            OSUtils.findInputMethodManagerLeak(activity);
        } catch (Throwable throwable) {
        }
    }
}
