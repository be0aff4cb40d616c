/*
 * Receives callbacks that WeChat delivers to this activity and turns them into in-app navigation
 * or broadcasts, then closes itself. Each launching or new intent is handed to the IWXAPI
 * instance, which calls back onReq for requests coming from WeChat and onResp for the results of
 * share or login calls made elsewhere in the app.
 */
package qsbk.app.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import qsbk.app.activity.RedirectActivity;
import qsbk.app.business.share.weixin.WeiXinShareHelper;

public class WXEntryActivity extends FragmentActivity implements IWXAPIEventHandler {
	private static final String TAG = WXEntryActivity.class.getSimpleName();

	private IWXAPI api;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// Dispatches the launching intent to onReq or onResp on this activity.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		VdsAgent.onNewIntent(this, intent);
		super.onNewIntent(intent);
		setIntent(intent);
		// The instance is normally built in onCreate, so this only covers the case where it is
		// still unset when a new intent arrives.
		if(api == null) {
			api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		}
		api.handleIntent(intent, this);
	}

	public void onReq(BaseReq req) {
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
		// Finishes for every request type, handled or not, so the activity never stays on screen.
		finish();
	}

	public void onResp(BaseResp resp) {
		WeiXinShareHelper.onResp(resp);
		if(resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
			Intent intent = new Intent("qiubai_share");
			// Error codes other than success or cancel still send the broadcast, just without a
			// share_result extra.
			if(resp.errCode == BaseResp.ErrCode.ERR_OK)
				intent.putExtra("share_result", "success");
			else if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL)
				intent.putExtra("share_result", "cancel");
			sendBroadcast(intent);
		}
		//success
		if(resp.errCode == BaseResp.ErrCode.ERR_OK) {
			if(resp instanceof SendAuth.Resp) {
				SendAuth.Resp sendAuthResp = (SendAuth.Resp)resp;
				Intent intent = new Intent("qsbk_wechat_login");//send broadcast to login page
				// setPackage limits delivery of the authorization code to receivers in this app's
				// own package.
				intent.setPackage(getPackageName());
				intent.putExtra("code", sendAuthResp.code);
				intent.putExtra("state", sendAuthResp.state);
				intent.putExtra("url", sendAuthResp.url);
				sendBroadcast(intent);//send broadcast to login page
			}
		}
		finish();
	}

	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		WXMediaMessage wxMsg = showReq.message;
        // Assumes the message carries an app-extend object; its extInfo string decides where
        // RedirectActivity sends the user.
        WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
        RedirectActivity.navigateToActivity(this, obj.extInfo);
	}
}
