/*
 * Collects stateless helpers for screen metrics, view and context lookups, text truncation and
 * text-to-image rendering. Pixel values come from the system Resources, so they follow the device
 * display and not any app theme. Both public ellipseText overloads end in the private ellipse
 * method, which needs a Layout already built for the same text, paint and width; the overload
 * without a layout builds one first. textAsBitmap and bitmap2ByteArray can be chained to turn text
 * into JPEG bytes.
 */
package qsbk.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowInsets;

import java.io.ByteArrayOutputStream;
import java.util.List;

import qsbk.app.image.ImageSizeHelper;

public class Util {

    /**
     * Read once, when the class is initialised; 0 when the platform exposes no status_bar_height
     * dimension.
     */
    public static int statusBarHeight = readStatusBarHeight();

    private static int readStatusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * Rounds up, so any positive value gives at least one pixel: at density 2.75, dp(10) is
     * ceil(27.5) = 28.
     */
    public static int dp(float value) {
        return (int) Math.ceil(Resources.getSystem().getDisplayMetrics().density * value);
    }

    /** The Activity a view lives in, or its context when it has none. */
    public static Context getActivityOrContext(View view) {
        Context context = view.getContext();
        // Unwraps ContextWrapper layers until an Activity turns up; when the chain ends without
        // one, the original view context is returned, not the innermost base context.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return view.getContext();
    }

    /**
     * Height of the stable system window at the bottom of the view (the navigation bar). The
     * keyboard is left out, so that the size notifiers can measure it against the visible frame.
     */
    public static int getViewInset(View view) {
        // Root window insets exist only from API 23, and a detached view gives null insets; both
        // cases report 0.
        if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 0;
        }
        WindowInsets insets = view.getRootWindowInsets();
        return insets == null ? 0 : insets.getStableInsetBottom();
    }

    public static boolean canViewScrollUp(View view) {
        // Direction -1 asks whether the view can still scroll toward its top, that is, whether
        // content is hidden above.
        return ViewCompat.canScrollVertically(view, -1);
    }

    public static boolean isLongImage(int width, int height) {
        // The width check keeps zero or unknown sizes from counting as long; otherwise an image is
        // long when its height exceeds width times ImageSizeHelper.LONG_IMAGE_RATIO.
        return width > 0 && height > width * ImageSizeHelper.LONG_IMAGE_RATIO;
    }

    public static String md5(String text) {
        return Md5.MD5(text);
    }

    public static String getMd5Imei(Context context) {
        // Hashes the device's ANDROID_ID setting; a missing id is hashed as an empty string
        // instead of passing null on.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return md5(id == null ? "" : id);
    }

    public static boolean isQQClientAvailable(Context context) {
        // Scans every installed package for either of two fixed package names; flags 0 fetches
        // only basic package data.
        List<PackageInfo> infos = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : infos) {
            if ("com.tencent.mobileqq".equals(info.packageName) || "com.tencent.tim".equals(info.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cuts text to maxLine lines of width px, ending it with suffix. first tells whether it was cut.
     */
    @SuppressWarnings("unchecked")
    public static <T extends CharSequence> Pair<Boolean, T> ellipseText(String text, TextPaint paint, int width, int maxLine, String suffix) {
        // Empty text or a non-positive width comes back unchanged, with first false.
        if (TextUtils.isEmpty(text) || width <= 0) {
            return new Pair<>(false, (T) text);
        }
        // Multiplier 1, no extra spacing and includePad false; only the line breaks at this width
        // matter here.
        Layout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        return ellipse(text, paint, layout, width, maxLine, suffix);
    }

    public static <T extends CharSequence> Pair<Boolean, T> ellipseText(String text, TextPaint paint, Layout layout, int width, int maxLine, String suffix) {
        // Without a usable layout it builds one; a width of 0 or less still hits the other
        // overload's early return, so the text comes back uncut.
        if (layout == null || width <= 0) {
            return ellipseText(text, paint, width, maxLine, suffix);
        }
        return ellipse(text, paint, layout, width, maxLine, suffix);
    }

    public static Pair<Boolean, CharSequence> ellipseTextInAudio(String text, TextPaint paint, Layout layout, int width, int maxLine, String suffix) {
        // Same result as ellipseText, with the type fixed to CharSequence so callers need no type
        // argument.
        return ellipseText(text, paint, layout, width, maxLine, suffix);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CharSequence> Pair<Boolean, T> ellipse(String text, TextPaint paint, Layout layout, int width, int maxLine, String suffix) {
        // Text that already fits in maxLine lines, or a maxLine of 0 or less, is left as is.
        if (layout.getLineCount() <= maxLine || maxLine <= 0) {
            return new Pair<>(false, (T) text);
        }
        // Keeps the whole lines before line maxLine and trims only that last kept line. Example:
        // maxLine 3 on a 5-line layout takes line index 2, and chars are dropped from its end
        // until that prefix plus the suffix fits in width.
        int start = layout.getLineStart(maxLine - 1);
        int end = layout.getLineEnd(maxLine - 1);
        float room = width - paint.measureText(suffix);
        String last = text.substring(start, end);
        int keep = last.length();
        // Measures the first keep chars; if the suffix alone is wider than width, room is negative
        // and keep falls to 0, leaving only the suffix on that line.
        while (keep > 0 && paint.measureText(last, 0, keep) > room) {
            keep--;
        }
        // A newline ending the trimmed line is removed so the suffix stays on the same line.
        String cut = text.substring(0, start) + last.substring(0, keep).replace("\n", "") + suffix;
        return new Pair<>(true, (T) cut);
    }

    /**
     * Draws text on a width x height card (background -1 means white), with footer in the bottom corner.
     */
    public static Bitmap textAsBitmap(String text, int textSize, int textColor, int backgroundColor, int width, int height, String footer) {
        // Empty text or a zero-sized card gives null instead of a bitmap.
        if (TextUtils.isEmpty(text) || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor == -1 ? Color.WHITE : backgroundColor);
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        // The text size doubles as the margin: with width 720 and textSize 40, text wraps at 640
        // px and starts 40 px in from the top-left corner.
        int padding = textSize;
        StaticLayout layout = new StaticLayout(text, paint, width - 2 * padding, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0f, false);
        canvas.save();
        canvas.translate(padding, padding);
        // The origin is already shifted by one padding, so the clip ends two paddings above the
        // bottom edge; overflowing lines are cut there and leave room for the footer.
        canvas.clipRect(new Rect(0, 0, width - 2 * padding, height - 3 * padding));
        layout.draw(canvas);
        // Restoring drops the translation and clip, so the footer is placed in full-card
        // coordinates.
        canvas.restore();
        if (!TextUtils.isEmpty(footer)) {
            paint.setTextSize(textSize * 0.7f);
            paint.setColor(Color.GRAY);
            // Right-aligned one padding in from the right edge, with its baseline one padding
            // above the bottom, in grey at 70% of the text size.
            canvas.drawText(footer, width - padding - paint.measureText(footer), height - padding, paint);
        }
        return bitmap;
    }

    public static byte[] bitmap2ByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 85; transparency is not kept, since JPEG has no alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }
}
