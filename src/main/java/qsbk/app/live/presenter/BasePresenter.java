/*
 * Base for presenters bound to one activity. It keeps that activity as a FragmentActivity, and
 * also as a BaseActivity when it is one. Through them it offers view and string lookup, finishing
 * state and delayed runnables. Posting, removing and the resume check go through the BaseActivity,
 * and without one they do nothing or report false.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import qsbk.app.core.ui.base.BaseActivity;

public abstract class BasePresenter implements Presenter {

    protected BaseActivity mBaseActivity;
    protected FragmentActivity mParentActivity;

    public BasePresenter(Activity activity) {
        attachActivity(activity);
    }

    @Override
    public void attachActivity(Activity activity) {
        // The cast throws ClassCastException for an activity that is not a FragmentActivity; for
        // one that is not a BaseActivity, mBaseActivity is left unchanged.
        mParentActivity = (FragmentActivity) activity;
        if (activity instanceof BaseActivity)
            mBaseActivity = (BaseActivity) activity;
    }

    @Override
    public void detachActivity() {

    }



    /**
     * Unchecked cast: T is not verified here, so a wrong view type fails where the caller assigns
     * the result.
     */
    public <T extends View> T findViewById(int id){
        return (T) mParentActivity.findViewById(id);
    }
    protected  <T extends View> T $(int id){
        return findViewById(id);
    }

    /**
     * Zero delay: the action is queued rather than run inline.
     */
    public void postDelayed(Runnable action) {
        postDelayed(action, 0);
    }

    public void postDelayed(Runnable action, long delayMillis) {
        if (mBaseActivity != null)
            mBaseActivity.postDelayed(action, delayMillis);
    }

    public void removeDelayed(Runnable action) {
        if (mBaseActivity != null)
            mBaseActivity.removeDelayed(action);
    }

    public String getString(int id){
        return mParentActivity.getString(id);
    }

    public BaseActivity getBaseActivity() {
        return mBaseActivity;
    }

    public FragmentActivity getActivity() {
        return mParentActivity;
    }

    public boolean isOnResume() {
        // False when the activity is not a BaseActivity.
        return mBaseActivity != null ? mBaseActivity.isOnResume : false;
    }

    public void finish() {
        mParentActivity.finish();
    }

    public boolean isFinishing() {
        return mParentActivity.isFinishing();
    }

}
