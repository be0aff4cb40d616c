/*
 * On every broadcast it receives, reports the event to VdsAgent, then builds a WeChat API client
 * for the context and registers the app's ID with WeChat.
 */
package qsbk.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 将app注册到微信
 */
public class AppRegister extends BroadcastReceiver {


	public void onReceive(Context context, Intent intent) {
		VdsAgent.onBroadcastReceiver(this, context, intent);
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		//注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");
	}
}
