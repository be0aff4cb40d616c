/*
 * Wrappers that choose the right Android API for the running SDK level and read app resources
 * through QsbkApp's application context. The background, clipboard, ABI and HTML methods branch on
 * Build.VERSION.SDK_INT. The resource getters take no Context argument and resolve against the
 * application context rather than an Activity's, so Activity themes do not apply to them.
 */
package qsbk.app.utils;

import android.content.ClipData;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import qsbk.app.QsbkApp;

@SuppressWarnings("deprecation")
public final class CompatUtil {
    /**
     * Loads the drawable through getDrawable below, then applies it as the Drawable overload does.
     */
    public static void setBackground(View view, @DrawableRes int drawableId) {
        setBackground(view, getDrawable(drawableId));
    }

    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            // setBackground exists only from Jelly Bean on, so older devices use the deprecated
            // setBackgroundDrawable; a null view is ignored.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackgroundDrawable(drawable);
            } else {
                view.setBackground(drawable);
            }
        }
    }

    public static void copyToClipboard(String msg) {
        // Null or empty text leaves the clipboard unchanged. Before Honeycomb only
        // android.text.ClipboardManager exists; later the text goes in as a plain-text ClipData
        // whose label is also msg.
        if (!TextUtils.isEmpty(msg)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager cm = (ClipboardManager) QsbkApp.getInstance().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(msg);
            } else {
                android.content.ClipboardManager cm = (android.content.ClipboardManager) QsbkApp.getInstance().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(msg, msg);
                cm.setPrimaryClip(clip);
            }
        }
    }

    @NonNull
    public static List<String> getSupportedABIS() {
        // Never returns null; an empty list means the device reported no ABI.
        List<String> abis = new ArrayList<>();
        // Before Lollipop only CPU_ABI and CPU_ABI2 exist, and empty values are skipped; later,
        // SUPPORTED_ABIS is copied in its own order, preferred ABI first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            String cpuAbi1 = Build.CPU_ABI;
            String cpuAbi2 = Build.CPU_ABI2;
            if (!TextUtils.isEmpty(cpuAbi1)) {
                abis.add(cpuAbi1);
            }
            if (!TextUtils.isEmpty(cpuAbi2)) {
                abis.add(cpuAbi2);
            }
        } else {
            abis.addAll(Arrays.asList(Build.SUPPORTED_ABIS));
        }
        return abis;
    }

    public static boolean canNotify() {
        // Reflects the user's app-level notification switch as reported by
        // NotificationManagerCompat.
        return NotificationManagerCompat.from(QsbkApp.getInstance().getApplicationContext()).areNotificationsEnabled();
    }

    /**
     * 字符串转换成html样式处理
     * @param source 需要处理的字符串
     */
    public static CharSequence fromHtml(String source) {
        // The flags overload exists only from Nougat on; FROM_HTML_MODE_LEGACY is 0, so the OR
        // yields compact mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source,
                Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }

    /**
     * 获取手机应用中的drawable资源
     * @param drawableId 需要获取的drawable资源的id
     */
    public static Drawable getDrawable(@DrawableRes int drawableId) {
        return ContextCompat
                .getDrawable(QsbkApp.getInstance().getApplicationContext(), drawableId);
    }

    /**
     * 获取手机应用中的color资源
     * @param colorResId 需要获取的color资源的id
     * */
    public static int getColor(@ColorRes int colorResId) {
        return ContextCompat
                .getColor(QsbkApp.getInstance().getApplicationContext(), colorResId);
    }

    /**
     * 获取手机应用中的字符串列表资源
     * @param strArrayId 需要获取的字符串列表资源的id
     */
    public static String[] getStrArray(int strArrayId) {
        return QsbkApp.getInstance().getApplicationContext().getResources().getStringArray(strArrayId);
    }

    /**
     * 获取手机应用中的字符串资源
     * @param strId 需要获取的字符串资源的id
     */
    public static String getStr(@StringRes int strId) {
        return QsbkApp.getInstance().getApplicationContext().getResources().getString(strId);
    }

    /**
     * 获取手机应用中的尺寸资源
     * @param dimenId 需要获取的尺寸资源的id
     * */
    public static int getDimen(@DimenRes int dimenId) {
        // getDimensionPixelSize rounds to whole pixels and gives at least 1 for a nonzero size,
        // unlike the truncating getDimensionPixelOffset.
        return QsbkApp.getInstance().getApplicationContext().getResources().getDimensionPixelSize(dimenId);
    }

    /**
     * 获取手机应用中的状态变化列表颜色资源
     * @param colorListId 需要获取状态变化列表颜色资源的id
     * */
    public static ColorStateList getColorStateList(@ColorRes int colorListId) {
        return ContextCompat.getColorStateList(QsbkApp.getInstance().getApplicationContext(), colorListId);
    }

    /**
     * 获取手机应用中的Bitmap资源
     * @param bitmapId 需要获取Bitmap资源的id
     * */
    public static Bitmap getBitmap(@DrawableRes int bitmapId) {
        // decodeResource returns null when the resource cannot be decoded as a bitmap, such as an
        // XML drawable.
        return BitmapFactory.decodeResource(QsbkApp.getInstance().getApplicationContext().getResources(), bitmapId);
    }
}
