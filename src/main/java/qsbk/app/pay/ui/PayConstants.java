package qsbk.app.pay.ui;

import qsbk.app.core.net.UrlConstants;

public class PayConstants {
    /**
     * WeChat open platform id of the app; the same placeholder the login and share entries use.
     */
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    public static final String AUTH_ABROAD = UrlConstants.API_DOMAIN + "/auth/abroad";
    public static final String CHARGE_DIAMONDS = UrlConstants.PAY_DOMAIN + "/charge/diamonds";
    public static final String CHARGE_ORDER = UrlConstants.PAY_DOMAIN + "/charge/order";
    public static final String WITHDRAW_HELP = UrlConstants.STATIC_DOMAIN + "/withdraw/help.html";
}
