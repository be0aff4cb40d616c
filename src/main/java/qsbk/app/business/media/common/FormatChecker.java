/*
 * Static checks on media source strings: a live-stream test wanting an http prefix and an flv
 * suffix, and a network test on the http prefix alone.
 */
package qsbk.app.business.media.common;

import android.text.TextUtils;

public class FormatChecker {
    public static boolean isQbLiveStream(String inputStream) {
        if(TextUtils.isEmpty(inputStream)) {
            return false;
        }
        String url = inputStream.trim();
        if(url.startsWith("http") && url.endsWith("flv")) {
            return true;
        }
        return false;
    }

    public static boolean isNetWorkUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith("http");
    }
}
