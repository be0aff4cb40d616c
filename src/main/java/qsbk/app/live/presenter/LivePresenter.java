/*
 * Base for live-room presenters: keeps the activity as LiveBaseActivity for room state and gives a
 * message filter that handles nothing.
 */
package qsbk.app.live.presenter;

import android.app.Activity;

import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.LiveBaseActivity;

public abstract class LivePresenter extends BasePresenter {
    protected LiveBaseActivity mActivity;

    public LivePresenter(Activity activity) {
        super(activity);
        // The cast throws if the activity is not a LiveBaseActivity.
        this.mActivity = (LiveBaseActivity) activity;
    }

    protected boolean isAnchor() {
        return mActivity != null && mActivity.isAnchor();
    }

    /*
    * 过滤消息，如果返回true自行处理消息。
    * */
    public boolean filterMessage(LiveMessage lm) {
        return false;
    }
}
