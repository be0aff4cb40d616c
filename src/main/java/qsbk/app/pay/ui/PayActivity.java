/*
 * Each pay screen registers a receiver for the WX_STATE broadcast in onCreate and unregisters it
 * in onDestroy; the broadcast's errCode becomes the WeChat result. Alipay runs on a worker thread,
 * whose result map is posted to a main-looper handler, so doAliPayCallback runs on the main
 * thread. Subclasses override the two callbacks and call super to keep the logging. onDestroy
 * drops any handler messages still queued at that point.
 */
package qsbk.app.pay.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.r0adkll.slidr.Slidr;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.util.Map;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;

/**
 * Base of the pay screens: starts a WeChat or Alipay payment for an order the server made and
 * hands the result to doWechatCallback / doAliPayCallback.
 */
public abstract class PayActivity extends BaseActivity {
    public static final String WX_STATE = "qsbk.app.pay.WX_STATE";
    public static final int MSG_ALI_PAY = 1;
    private static final String TAG = "PayActivity";

    private final Handler mPayHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ALI_PAY) {
                doAliPayCallback(msg);
            }
        }
    };

    private final BroadcastReceiver mWechatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing errCode extra defaults to -2, the same code callWechatPay reports when
            // WeChat is not installed.
            int errCode = intent.getIntExtra("errCode", -2);
            doWechatCallback(String.valueOf(errCode));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachSlidr();
        // Registered before any payment can start, so a WX_STATE broadcast sent while this screen
        // lives reaches doWechatCallback.
        registerReceiver(mWechatReceiver, new IntentFilter(WX_STATE));
    }

    protected void attachSlidr() {
        Slidr.attach(this, AppUtils.getEdgeSlidrConfig());
    }

    /**
     * @param orderInfo the signed order string from the server
     */
    protected void callAliPay(final int type, final String orderInfo, String url) {
        LogUtils.d(TAG, "alipay order from " + url);
        // The SDK's pay call blocks until the payment ends, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(PayActivity.this).payV2(orderInfo, true);
                // arg1 carries the caller's type so a callback can tell payments apart, and obj
                // holds the SDK's result map.
                Message msg = mPayHandler.obtainMessage(MSG_ALI_PAY, type, 0);
                msg.obj = result;
                // Posting to the main-looper handler moves the result back to the UI thread before
                // doAliPayCallback runs.
                mPayHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * @param order the WeChat pay request fields from the server
     */
    protected void callWechatPay(int type, JSONObject order, String url) {
        // A missing order is reported at once as code -1, without touching the SDK.
        if (order == null) {
            doWechatCallback("-1");
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(this, order.optString("appid"));
        if (!api.isWXAppInstalled()) {
            // When WeChat is not installed, the result is reported as -2 right away and no request
            // is sent.
            doWechatCallback("-2");
            return;
        }
        // The app id from the order is registered before sending, and each request field is copied
        // as a string from the matching order key.
        api.registerApp(order.optString("appid"));
        PayReq req = new PayReq();
        req.appId = order.optString("appid");
        req.partnerId = order.optString("partnerid");
        req.prepayId = order.optString("prepayid");
        req.nonceStr = order.optString("noncestr");
        req.timeStamp = order.optString("timestamp");
        req.packageValue = order.optString("package");
        req.sign = order.optString("sign");
        // extData carries the order url along with the request.
        req.extData = url;
        api.sendReq(req);
    }

    protected void doAliPayCallback(Message msg) {
        LogUtils.d(TAG, "alipay result " + msg.obj);
    }

    protected void doWechatCallback(String error) {
        LogUtils.d(TAG, "wechat pay result " + error);
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. It is caught so the rest of onDestroy still runs.
        try {
            unregisterReceiver(mWechatReceiver);
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, "unregister wechat receiver failed", e);
        }
        // Passing null removes every queued message and callback of this handler.
        mPayHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
