/*
 * Builds the app's storage directory strings from one mutable root, by default a Remix folder on
 * external storage; each sub-path getter appends a fixed subfolder ending in a slash, so callers
 * can append a file name directly.
 */
package qsbk.app.core.utils;

import android.os.Environment;
import android.text.TextUtils;

public class CachePath {

    /**
     * Evaluated once at class load; public and static, so a later setRootPath changes the paths
     * returned by later calls but not strings already built.
     */
    public static String mRootPath = Environment.getExternalStorageDirectory() + "/Remix";

    /**
     * Null or empty input is ignored and the previous root is kept.
     */
    public static void setRootPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            mRootPath = path;
        }
    }

    public static String getRootPath() {
        return mRootPath;
    }

    public static String getDownloadTempPath() {
        return mRootPath + "/.Temp/";
    }

    public static String getGiftPath() {
        return mRootPath + "/.Animation/";
    }

    public static String getVideoGiftPath() {
        return mRootPath + "/.VideoAnimation/";
    }

    public static String getAlphaVideoPath() {
        return mRootPath + "/.AlphaVideo/";
    }

    public static String getVideoAlphaVideoPath() {
        return mRootPath + "/.VideoAlphaVideo/";
    }

    public static String getComboPath() {
        return mRootPath + "/.Combo/";
    }

    public static String getExpressPath() {
        return mRootPath + "/.Express/";
    }

    public static String getMarketPath() {
        return mRootPath + "/.Market/";
    }

    public static String getScenePath() {
        return mRootPath + "/.Scene/";
    }

    public static String getBeautyBundlePath() {
        return mRootPath + "/.BUNDLE/";
    }

    public static String getLogPath() {
        return mRootPath + "/Log/";
    }

    public static String getSavePath() {
        return mRootPath + "/Save/";
    }
}
