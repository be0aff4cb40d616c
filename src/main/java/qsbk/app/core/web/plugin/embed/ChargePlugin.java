/*
 * Starts a payment screen for the charge or vip_charge action and reports the outcome to the page
 * when the screen returns. The callback is held until onActivityResult sees one of the two request
 * codes. It is then cleared so a repeated result is not sent twice.
 */
package qsbk.app.core.web.plugin.embed;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.R;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.web.plugin.Callback;
import qsbk.app.core.web.plugin.Plugin;

public class ChargePlugin extends Plugin {
	public static final String MODEL = "charge";
	private static final String[] ACTION = { "charge", "vip_charge" };
	private Callback mChargeCallback = null;
	public final static int CHAREG_CODE = 199;
	public final static int VIP_CHAREG_CODE = 200;

	@Override
	public void exec(String action, JSONObject data, final Callback callback) throws JSONException {
		// Actions match case-insensitively; any other action is ignored and its callback is never
		// answered.
		if (ACTION[0].equalsIgnoreCase(action)) {
			Activity activity = mContext.getCurActivity();
			// A second call before the result arrives replaces the earlier callback, which then
			// never gets a reply.
			mChargeCallback = callback;
			AppUtils.getInstance().getUserInfoProvider().toPay(activity, CHAREG_CODE);
		} else if (ACTION[1].equalsIgnoreCase(action)) {
			Activity activity = mContext.getCurActivity();
			mChargeCallback = callback;
			AppUtils.getInstance().getUserInfoProvider().toVipPay(activity, VIP_CHAREG_CODE);
		}
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == CHAREG_CODE || requestCode == VIP_CHAREG_CODE) && mChargeCallback != null) {
			if (resultCode == Activity.RESULT_OK) {
				mChargeCallback.sendResult(0, "", mContext.getCurActivity().getString(R.string.charge_success));
			} else {
				mChargeCallback.sendResult(1, mContext.getCurActivity().getString(R.string.charge_fail), "");
			}
			mChargeCallback = null;
		}
	}
}
