/*
 * Holds stateless helpers for clearing files in a cache directory, turning a URL into an MD5-based
 * name, making a timestamp file name, and rounding a view's corners through its outline on Android
 * 5.0 and later.
 */
package qsbk.app.live.utils;

import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewOutlineProvider;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    /**
     * Deletes only the direct children of path. listFiles returns null for a plain file, and a
     * subdirectory that still has content stays, because File.delete fails on a non-empty
     * directory; results of delete are ignored.
     */
    public static void clearCacheFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        File[] files = file.listFiles();
        if (null != files) {
            for (int i = 0; i < files.length; ++i) {
                files[i].delete();
            }
        }
    }

    public static String getFileName(String url) {
        // Null or empty input comes back unchanged, as does the URL itself when no MD5 digest can
        // be obtained.
        if (TextUtils.isEmpty(url)) return url;
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return url;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return url;
        } catch (Exception e) {
            e.printStackTrace();
            return url;
        }

        // getBytes uses the platform default charset.
        digest.update(url.getBytes());
        byte[] hash = digest.digest();
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < hash.length; i++) {
            // Each byte is masked with 0xFF to a value from 0 to 255 before hex conversion, so a
            // byte of -1 appends "ff" rather than the sign-extended "ffffffff".
            sb.append(Integer.toHexString(0xFF & hash[i]));
        }

        url = sb.toString();

        return url;

    }

    public static String getSaveFileName() {
        Date date = new Date();
        // Yields a 17-digit name with year, month, day, hour, minute, second and milliseconds run
        // together; two calls in the same millisecond get the same name.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String fileName = dateFormat.format(date);
        return fileName;
    }

    // 5.0以上才调用改方法，不然没有效果

    /**
     * Android5.0以上的view设置圆角默认直角
     *
     * @param view
     * @param cornerRadius
     */
    public static void setCornerAfterLollipop(View view, final int cornerRadius) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (view == null) {
            return;
        }
        // A zero or negative radius leaves the view's existing outline as it is.
        if (cornerRadius <= 0) return;
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                Rect rect = new Rect();
                view.getDrawingRect(rect);
                // The rect starts at 0,0 with the drawing rect's width and height, so it stays in
                // the view's own coordinates even when getDrawingRect is offset by scrolling.
                outline.setRoundRect(new Rect(
                                0,
                                0,
                                rect.right - rect.left - 0,
                                rect.bottom - rect.top - 0),
                        cornerRadius);
            }
        });
        // Without clipping, the outline would only shape the shadow; with it, the content itself
        // is drawn with rounded corners.
        view.setClipToOutline(true);
    }
}
