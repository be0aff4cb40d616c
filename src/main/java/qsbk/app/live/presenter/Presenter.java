/*
 * Two-call contract that binds a presenter to an activity and later releases it.
 */
package qsbk.app.live.presenter;

import android.app.Activity;

public interface Presenter {
    void attachActivity(Activity activity);

    void detachActivity();
}
