package qsbk.app.business.share.utils;

/**
 * The authorize page that WeiboAuthorizeActivity opens, set for the platform being bound.
 */
public class ShareUrl {
    public static String weiboUrl;
}
