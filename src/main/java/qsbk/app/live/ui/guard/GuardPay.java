/*
 * Gson model of a guard response's payment section: plans under "payItems" or "priceIts", plus
 * privilege entries.
 */
package qsbk.app.live.ui.guard;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import qsbk.app.core.model.NoblePrivilege;

/**
 * Feature: 守护的支付数据
 */

public class GuardPay {
    @SerializedName(value = "payItems", alternate = "priceIts")
    public List<GuardPayItem> payItems;
    //特权
    public List<NoblePrivilege> privileges;
}
