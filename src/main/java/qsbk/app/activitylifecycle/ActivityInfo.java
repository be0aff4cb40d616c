/*
 * Holds a snapshot of one activity taken at a lifecycle transition. It keeps the activity only
 * through a weak reference, so the snapshot does not keep it alive, and records its simple class
 * name, whether the app was going to the foreground, and whether a splash should show. The splash
 * flag is worked out once, in the constructor, by checking the class name against a shared static
 * exclusion list. Later changes to that list therefore do not affect snapshots that already exist.
 */
package qsbk.app.activitylifecycle;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 当前Activity信息
 */

public class ActivityInfo {

    /**
     * Simple class names of activities for which no splash is shown; the list is shared by all
     * instances.
     */
    static List<String> mNoSplashClassNames = new ArrayList<String>();
    /**
     * 当前Activity
     */
    WeakReference<Activity> activityRef;

    /**
     * 当前Activity类名
     */
    String activityClassName;

    /**
     * 是否在前台
     */
    boolean isFront;

    /**
     * 是否需要显示插屏
     */
    boolean isNeedShowSplash;

    public ActivityInfo(Activity activity) {
        this(activity, false);
    }

    public ActivityInfo(Activity activity, boolean isFront) {
        WeakReference<Activity> activityRef = new WeakReference<>(activity);
        this.activityClassName = activity.getClass().getSimpleName();
        this.activityRef = activityRef;
        this.isFront = isFront;
        this.isNeedShowSplash = handleIsNeedSplash(activityRef);
    }

    private boolean handleIsNeedSplash(WeakReference<Activity> activityRef) {
        Activity activity = activityRef.get();
        if (activity == null) {
            return false;
        }
        return !mNoSplashClassNames.contains(activity.getClass().getSimpleName());
    }

    public Activity getActivity() {
        // Returns null once the activity has been garbage-collected.
        if (activityRef == null || activityRef.get() == null) {
            return null;
        }
        return activityRef.get();
    }

    public boolean isFront() {
        return isFront;
    }

    public boolean isNeedShowSplash() {
        return isNeedShowSplash;
    }

    public String getActivityClassName() {
        return activityClassName;
    }

    public static final long DEFAULT_BACK2FONT_INTERVAL_MILLIS = 20000;


    @Override
    public String toString() {
        return "Activity:" + (activityRef.get() == null ? "null" : activityRef.get()) + "\n" +
                "isFront：" + isFront + "\n" +
                "isNeedShowSplash：" + isNeedShowSplash + "\n";
    }
}
