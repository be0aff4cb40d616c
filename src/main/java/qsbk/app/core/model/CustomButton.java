/*
 * Describes a custom button: image, url, a numeric param, a tab type and a raw JSON object m. It
 * also defines string constants for the event types a button can stand for.
 */
package qsbk.app.core.model;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * 自定义按钮
 */

public class CustomButton implements Serializable {
    public String image;
    public String url;
    public long param;
    public String tabtype;
    /**
     * Kept as a raw Gson JsonObject, so its contents are not bound to any typed class when it is
     * deserialized.
     */
    public JsonObject m;

    /**
     * EVENT_TYPE_MENU has the value "task", not "menu", so compare against the value and not the
     * constant's name.
     */
    public static final String EVENT_TYPE_MENU = "task";
    public static final String EVENT_TYPE_GIFT = "gift";
    public static final String EVENT_TYPE_GIFT_PAY = "gift_pay"; // 付费礼物
    public static final String EVENT_TYPE_WEB = "web";
    public static final String EVENT_TYPE_LOVE = "love";
    public static final String EVENT_TYPE_CHARGE = "charge";
    public static final String EVENT_TYPE_MARKET = "market";
    public static final String EVENT_TYPE_SHARE = "share";
    public static final String EVENT_TYPE_PLAY= "play";
    public static final String EVENT_TYPE_DRAW = "draw";
    public static final String EVENT_TYPE_GIFT_ID = "gift_id";
    public static final String EVENT_TYPE_BAO = "bao";
}
