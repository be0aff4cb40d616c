/*
 * Formats byte counts for display in 1024-based units.
 */
package com.netease.cg.filedownload.utils;

import java.util.Locale;

public class FriendProxyUtil {
    private static final long KB = 1024;
    private static final long MB = 1024 * KB;
    private static final long GB = 1024 * MB;

    /** Formats a byte count with the largest fitting unit, e.g. 1572864 gives "1.50MB". */
    public static String byte2FitMemorySize(long byteNum) {
        // A negative count gives "0B" and anything below 1024 gives whole bytes. Other values get
        // two decimals in Locale.US, so the separator is a dot: 1536 gives "1.50KB".
        if (byteNum < 0) {
            return "0B";
        } else if (byteNum < KB) {
            return String.format(Locale.US, "%dB", byteNum);
        } else if (byteNum < MB) {
            return String.format(Locale.US, "%.2fKB", (double) byteNum / KB);
        } else if (byteNum < GB) {
            return String.format(Locale.US, "%.2fMB", (double) byteNum / MB);
        } else {
            return String.format(Locale.US, "%.2fGB", (double) byteNum / GB);
        }
    }
}
