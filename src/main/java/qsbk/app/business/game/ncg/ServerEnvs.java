/*
 * Supplies the game-center base URL and channel; all three stored URLs are identical, only the
 * online one is returned, and the channel is empty.
 */
package qsbk.app.business.game.ncg;

public class ServerEnvs {
    private static final String sBaseUrlOnline = "http://open.game.163.com/dp-sdk/webview";
    private static final String sBaseUrlPre = "http://open.game.163.com/dp-sdk/webview";
    private static final String sBaseUrlDev = "http://open.game.163.com/dp-sdk/webview";

    public static String getAppBaseUrl(){
        return sBaseUrlOnline;
    }

    public static String getChannel(){
        return "";
    }
}
