/*
 * Gson model of one guard plan; most fields accept a long and a short JSON key. month and
 * rewardMonth drive the displayed duration and expiry preview, price drives the balance check, and
 * payId is sent when paying.
 */
package qsbk.app.live.ui.guard;

import com.google.gson.annotations.SerializedName;

/**
 * Feature: 守护的支付项
 */
public class GuardPayItem {
    @SerializedName(value = "payId", alternate = "pid")
    public int payId;
    @SerializedName(value = "month", alternate = "m")
    public int month;//月数

    @SerializedName(value = "price", alternate = "p")
    public int price;//售价

    @SerializedName(value = "desc", alternate = "des")
    public String desc;

    @SerializedName(value = "monthAverage", alternate = "pm")
    public int monthAverage;//每月的价格

    @SerializedName(value = "rewardMonth", alternate = "rm")
    public int rewardMonth;//奖励月数

    public int d;//天数

    public int rd;//奖励的时间
}
