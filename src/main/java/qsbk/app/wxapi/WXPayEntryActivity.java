/*
 * Receives WeChat Pay results and rebroadcasts each one to the screen that started the payment.
 * The response's extData carries a source entry, which decodeInfo extracts. Wallet payments,
 * sources starting with univasual_buy, and everything else go to three different broadcast
 * actions, each carrying the error code and the raw extData.
 */
package qsbk.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import qsbk.app.Constants;
import qsbk.app.pay.ui.PayActivity;
import qsbk.app.pay.ui.PayConstants;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String TAG = WXPayEntryActivity.class.getSimpleName();

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		api = WXAPIFactory.createWXAPI(this, PayConstants.WECHAT_APP_ID);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		VdsAgent.onNewIntent(this, intent);
		super.onNewIntent(intent);
		setIntent(intent);
		// api is set in onCreate, which runs before any new intent reaches this instance.
		api.handleIntent(intent, this);
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			boolean isPayResp = resp instanceof PayResp;
            if (isPayResp) {
                PayResp payResp = (PayResp) resp;
                // extData holds &-separated key/value segments that decodeInfo searches.
                String json = payResp.extData;
                String source = decodeInfo(json, "source");
                if(TextUtils.equals(source, "qiubai_wallet")) {
                	Intent intent = new Intent(Constants.ACTION_LAISEE_PAY_DONE);
                	Bundle b = new Bundle();
                	b.putInt("errCode", resp.errCode);
                	if(isPayResp) {
                		b.putString("extData", payResp.extData);
                    }
                	intent.putExtras(b);
                	sendBroadcast(intent);
                } else if(!TextUtils.isEmpty(source) && source.startsWith("univasual_buy")) {
                	Intent intent = new Intent(Constants.ACTION_UNIVERSAL_PAY_DONE);
                	Bundle b = new Bundle();
                	b.putInt("errCode", resp.errCode);
                	if(isPayResp) {
                		b.putString("extData", payResp.extData);
                    }
                	intent.putExtras(b);
                	sendBroadcast(intent);
                }else {
                	Intent intent = new Intent(PayActivity.WX_STATE);
                    Bundle b = new Bundle();
                    b.putInt("errCode", resp.errCode);
                    if(isPayResp) {
                        b.putString("extData", payResp.extData);
                    }
                    intent.putExtras(b);
                    sendBroadcast(intent);
                }
                // Finish happens only for PayResp results; other response types leave the activity
                // open.
                finish();
            }
		}
	}
	
	/**
	 * Returns the value of the first &-separated segment that starts with key, or null when json
	 * is null or no segment matches. The slice skips key plus two characters and drops the last
	 * one, so for key source the segment source="qiubai_wallet" yields qiubai_wallet.
	 */
	private String decodeInfo(String json, String key) {
        if(json == null)
            return null;
        String[] temp = json.split("&");
        String value = null;
        for(int i = 0; i < temp.length; i++) {
            // Prefix test only, so a segment such as sourceType=... would also match the key
            // source if it came first.
            if(temp[i] == null || !temp[i].startsWith(key))
                continue;
            value = temp[i].substring(key.length() + 2, temp[i].length() - 1);
            break;
        }
        return value;
    }

	@Override
	public void onReq(BaseReq req) {
	}
}
