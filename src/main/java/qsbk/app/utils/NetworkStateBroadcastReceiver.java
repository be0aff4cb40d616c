/*
 * Listens for connectivity-change broadcasts and records the network type in HttpUtils: 0 when
 * there is no connection, 1 on Wi-Fi, 2 for any other connection. When connectivity is lost it
 * also calls the listener and destroys the logged-in user's chat connection, at most once every 10
 * seconds. The timestamp behind that limit is static, so it is shared by every instance. Callers
 * attach the receiver with register(Context) and detach it with unregister on the same context.
 */
package qsbk.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.QsbkApp;
import qsbk.app.im.UserChatManager;

public class NetworkStateBroadcastReceiver extends BroadcastReceiver {

	private static final long INTERVAL = 10*1000;
	/**
	 * Holds SystemClock.elapsedRealtime() in ms from the last notified loss. Starting at 0, the
	 * first loss notifies once the device has been up at least 10 s.
	 */
	private static long sLastNotifyUnavailable = 0;

	public static interface NetworkStateListener {
		public void onNetworkUnavaliable();
	}
	
	private final NetworkStateListener mNetworkStateListener;

	public NetworkStateBroadcastReceiver(Context context, NetworkStateListener networkStateListener) {
		mNetworkStateListener = networkStateListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		VdsAgent.onBroadcastReceiver(this, context, intent);
		boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		// A no-connectivity broadcast inside the 10 s window is recorded as offline without
		// notifying the listener again.
		if (noConnectivity && SystemClock.elapsedRealtime() - sLastNotifyUnavailable >= INTERVAL) {
			sLastNotifyUnavailable = SystemClock.elapsedRealtime();
			HttpUtils.setNetworkState(0);
			if (mNetworkStateListener != null) {
				mNetworkStateListener.onNetworkUnavaliable();
			}
			if(QsbkApp.isUserLogin()) {// 无网络时断开聊天连接
				UserChatManager.getUserChatManager(QsbkApp.getLoginUserInfo().userId, QsbkApp.getLoginUserInfo().token).destroy(false);
			}
		} else if (noConnectivity) {
			HttpUtils.setNetworkState(0);
		} else {
			// Any connected state that HttpUtils does not report as Wi-Fi is recorded as 2.
			if (HttpUtils.isWifi(AppContext.getContext())) {
				HttpUtils.setNetworkState(1);
			} else {
				HttpUtils.setNetworkState(2);
			}
		}
	}
	
	public void register(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(this, filter);
	}
	
	public void unregister(Context context) {
		context.unregisterReceiver(this);
	}
}
