package qsbk.app.ad.feedsad;

/**
 * Rules shared by the feed ads.
 */
public class FeedsAdUtils {

    /**
     * An app download from an ad starts without asking only on Wi-Fi.
     */
    public static boolean notNeedShowConfirm(String network) {
        return "WIFI".equals(network);
    }
}
