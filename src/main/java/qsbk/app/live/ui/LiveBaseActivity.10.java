package qsbk.app.live.ui;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import com.growingio.android.sdk.autoburry.VdsAgent;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.NetworkUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.web.ui.WebInterface;
import qsbk.app.live.receiver.PhoneStateReceiver;
import qsbk.app.live.ui.helper.LiveMessageListener;
import qsbk.app.live.ui.mic.MicConnectBaseActivity;
import qsbk.app.live.widget.UserCardDialog;

public abstract class LiveBaseActivity extends MicConnectBaseActivity implements View.OnClickListener,
        View.OnTouchListener, UserCardDialog.OnUserCardBtnClickListener, LiveMessageListener, WebInterface, PhoneStateReceiver.OnPhoneStateListener {
    protected static final String TAG = LiveBaseActivity.class.getSimpleName();

    protected int mPCLiveChatHeight;
    public LinearLayout llAction;
    /**
     * Read once when the activity is created and not refreshed afterwards.
     */
    public int mScreenHeight = WindowUtils.getScreenExactHeight();

    public void onAutoAdjustChatRoomHeight() {
        int newHeight;
        if (isPCLive()) {
            if (isGameVisible()) {
                // A visible game panel shrinks the PC-live chat to a fixed 72dp.
                newHeight = WindowUtils.dp2Px(72);
            } else {
                newHeight = mPCLiveChatHeight - getNavigationHideHeight();
            }
        } else if (isInPkMode()) {
            // Uses llAction's measured height, which is 0 before layout, and subtracts the hidden
            // navigation height as well.
            newHeight = mScreenHeight - WindowUtils.dp2Px(430) - llAction.getHeight() - WindowUtils.getStatusBarHeight() - getNavigationHideHeight();
        } else {
            newHeight = WindowUtils.dp2Px(144);
        }
        setChatRoomHeight(newHeight);
    }

    //<editor-fold desc="override and function">
    protected class LiveReceiver extends BroadcastReceiver {
        /**
         * Seeded at construction, so a first broadcast matching the current state triggers
         * nothing.
         */
        private boolean mLastNetworkAvailable = NetworkUtils.getInstance().isNetworkAvailable();

        public LiveReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            LogUtils.e(TAG, "live receiver " + action);
            if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                boolean isNetworkAvailable = NetworkUtils.getInstance().isNetworkAvailable();
                // Only a change from the previous state is acted on, so repeated broadcasts
                // reporting the same state are ignored.
                if (isNetworkAvailable != mLastNetworkAvailable) {
                    // The connected callback fires only while resumed; any other change, including
                    // a regained network while not resumed, goes to onNetworkDisconnected.
                    if (isNetworkAvailable && isOnResume) {
                        onNetworkConnected();
                    } else {
                        onNetworkDisconnected();
                    }
                }
                // Updated on every connectivity broadcast, so the next comparison is against the
                // latest state.
                mLastNetworkAvailable = isNetworkAvailable;
            }
        }
    }

    protected void refreshLiveData() {
    }

    protected void doFilterAndBeauty(String filterflag, boolean isFilter) {
    }

    protected int getUserPosition(long userId) {
        // Default -1 means no position found.
        return -1;
    }

    protected void doLiveClose() {

    }

    protected void showBtnActions() {

    }

    public void doConfirm(boolean isAll) {
    }

    public abstract void doClose(Boolean fromView);

    public abstract void toStartLive();

    /**
     * 被动关闭直播
     **/
    public abstract void passiveCloseLive();

    protected void anchorSendExitMsgWhenPull() {

    }

    public abstract User getLiveUser();

    @Override
    public void doMicConnect(User applyUser) {

    }

    @Override
    public Activity getCurActivity() {
        return this;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    protected boolean isNeedImmersiveNavigationBar() {
        return true;
    }

    //</editor-fold>
}
