/*
 * Strips one trailing slash: "a/b//" becomes "a/b/", and null stays null.
 */
package qsbk.app.utils;

public class UriUtil {

    public static String withoutLastSlash(String url) {
        if (url == null) {
            return null;
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
