/*
 * Keeps an ordered list of live activities, adding each one when it is created and removing it
 * when it is destroyed, so the last element is the newest activity still alive. Other code can
 * read that top activity or finish every tracked activity, newest first.
 */
package qsbk.app.activity.base

import android.app.Activity
import android.app.Application
import android.os.Bundle

import java.util.concurrent.CopyOnWriteArrayList

object ActivityLifecycleController : Application.ActivityLifecycleCallbacks {
    /**
     * Copy-on-write, so reads and iteration work on a snapshot even while lifecycle callbacks add
     * or remove entries.
     */
    private val mActivityList = CopyOnWriteArrayList<Activity>()

    /**
     * 结束程序
     */
    fun terminateApp() {
        // reversed() copies the list, so each activity is finished from newest to oldest.
        for (activity in mActivityList.reversed()) {
            activity.finish()
        }
    }

    /**
     * 获取堆栈顶部的Activity
     *
     * @return stack top activity
     */
    fun getTopActivity(): Activity? {
        if (mActivityList.size > 0) {
            return mActivityList[mActivityList.size - 1]
        }
        return null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        mActivityList.add(activity)
    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle?) {

    }

    override fun onActivityDestroyed(activity: Activity) {
        mActivityList.remove(activity)
    }

}
