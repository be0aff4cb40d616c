/*
 * Fixed values for third-party login. There are short type codes for WeChat, Weibo and QQ, and the
 * app key, OAuth redirect URL and requested scope for Weibo and QQ.
 */
package qsbk.app.thirdparty;

public class ThirdPartyConstants {
    /**
     * 微信类型
     */
    public static final String THIRDPARTY_TYLE_WX = "wx";
    /**
     * 微博类型
     */
    public static final String THIRDPARTY_TYLE_SINA = "wb";

    /**
     * QQ类型
     */
    public static final String THIRDPARTY_TYLE_QQ = "qq";

    /**
     * 设置APP中微博参数
     */
    public static final String SINA_REDIRECT_URL = "http://sina.app.example";

    /**
     * A comma-separated list of Weibo permission names, joined into one string at compile time.
     */
    public static final String SINA_SCOPE = "email,direct_messages_read,direct_messages_write,"
        + "statuses_to_me_read,follow_app_official_microblog,"
        + "invitation_write";

    /**
     * 设置APP中的微博appkey
     */
    public static final String SINA_CONSUMER_KEY = "YOUR_SINA_APP_KEY";

    /**
     * 设置APP中的qq参数
     */
    public static final String QQ_CONSUMER_KEY = "YOUR_QQ_APP_ID";
    /**
     * The QQ app id and redirect URL sit together with the Weibo equivalents above.
     */
    public static final String QQ_REDIRECT_URL = "http://qq.app.example";
}
