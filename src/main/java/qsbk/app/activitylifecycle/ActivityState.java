/*
 * Read-only view of the app's activity state: foreground flag, tracked activity and activity
 * count.
 */
package qsbk.app.activitylifecycle;

import android.app.Activity;

public interface ActivityState {
    /**
     * 应用是否处于前台
     *
     * @return true-前台
     */
    boolean isFront();

    /**
     * 获取当前记录的activity
     */
    Activity current();

    /**
     * 当前激活的Activity数量
     */
    int activityCount();
}
