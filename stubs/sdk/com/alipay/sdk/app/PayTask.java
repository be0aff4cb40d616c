// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android, which no registry here serves):
// there is no Alipay app or pay page, so a payment answers "6001" (cancelled, unpaid), unless a test
// has called payNext(): then that one payment answers "9000" (paid).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean sPayNext;

    public PayTask(Activity activity) {
    }

    /** Test hook: the next payment is paid. */
    public static synchronized void payNext() {
        sPayNext = true;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        boolean paid;
        synchronized (PayTask.class) {
            paid = sPayNext;
            sPayNext = false;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", paid ? orderInfo : "");
        result.put("memo", paid ? "" : "用户取消");
        return result;
    }
}
