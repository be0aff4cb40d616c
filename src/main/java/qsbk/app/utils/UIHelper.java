/*
 * UI helpers shared across screens: theme lookup, unit conversion, screen and resource access, and
 * resource ids for icons and empty states. Every theme-dependent choice goes through getTheme,
 * which reads the "theme" preference, so setTheme changes every later colour, placeholder and
 * filter. Helpers that take no Context use the QsbkApp instance, so they work only once that
 * instance exists.
 */
package qsbk.app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.business.ticker.TickerView;
import qsbk.app.image.FrescoImageloader;

public class UIHelper {

    public static void setActivityFullscreen(Activity activity, boolean fullscreen) {
        if (fullscreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static final String THEME_DAY = "day";
    public static final String THEME_NIGHT = "night";
    private static final String KEY_THEME = "theme";

    /**
     * The resource source for every helper that takes no Context.
     */
    private static Context context() {
        return QsbkApp.getInstance();
    }

    public static String getTheme() {
        // Until preferences are initialised the day theme is assumed, so the unset preferences
        // handle is never touched.
        if (!SharePreferenceUtils.isInit()) {
            return THEME_DAY;
        }
        String theme = SharePreferenceUtils.getSharePreferencesValue(KEY_THEME);
        // Any stored value other than "night" means day, including an unset key, which reads as
        // "".
        return THEME_NIGHT.equals(theme) ? THEME_NIGHT : THEME_DAY;
    }

    public static void setTheme(String theme) {
        // Not checked against the two constants, so any string can be stored; getTheme reads
        // anything but "night" as day.
        SharePreferenceUtils.setSharePreferencesValue(KEY_THEME, theme);
    }

    public static boolean isNightTheme() {
        return THEME_NIGHT.equals(getTheme());
    }

    public static int dip2px(Context context, float dp) {
        // Adds 0.5 before truncating, which rounds to the nearest pixel: 3dp at density 1.5 gives
        // 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(float dp) {
        return dip2px(context(), dp);
    }

    public static int sp2px(Context context, float sp) {
        // Applies the user's font scale as well as the density, then rounds the same way as
        // dip2px.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int getScreenWidth() {
        // Width in the current orientation, taken from the application's display metrics.
        return context().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Measured through the activity's window manager, unlike getScreenWidth.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getDimensionPixelSize(int resId) {
        return context().getResources().getDimensionPixelSize(resId);
    }

    public static int getColor(int resId) {
        return context().getResources().getColor(resId);
    }

    public static Drawable getDrawable(int resId) {
        return context().getResources().getDrawable(resId);
    }

    public static String getUriString(int resId) {
        return FrescoImageloader.getDrawableUri(resId);
    }

    public static int getTopicLinkColor() {
        // StringUtils also uses this colour when it highlights search terms.
        return getColor(isNightTheme() ? R.color.ui_topic_link_night : R.color.ui_topic_link);
    }

    /** Names whose nick is under review (status 1) are greyed. */
    public static int getNameColorForComment(int nickStatus) {
        // The review colour takes priority over the theme.
        if (nickStatus == 1) {
            return getColor(R.color.ui_name_reviewing);
        }
        return getColor(isNightTheme() ? R.color.ui_name_night : R.color.ui_name);
    }

    public static int getDefaultAvatar() {
        return R.drawable.ui_default_avatar;
    }

    public static int getIconRssAnonymousUser() {
        return R.drawable.ui_anonymous_user;
    }

    public static int getDefaultImageTileBackground() {
        // The same drawables TileBackground picks for the ARTICLE type, returned as ids.
        return isNightTheme() ? R.drawable.ui_image_tile_bg_night : R.drawable.ui_image_tile_bg;
    }

    public static int getDefaultImagePlaceHolder() {
        // The same drawables TileBackground picks for the AD type, returned as ids.
        return isNightTheme() ? R.drawable.ui_image_placeholder_night : R.drawable.ui_image_placeholder;
    }

    public static int getNetworkUnavailableImg() {
        return R.drawable.ui_network_unavailable;
    }

    public static int getEmptyAboutCommentImg() {
        return R.drawable.ui_empty_comment;
    }

    public static int getEmptyAboutContentImg() {
        return R.drawable.ui_empty_content;
    }

    public static int getEmptyAboutTradeImg() {
        return R.drawable.ui_empty_trade;
    }

    public static int getEmptyAboutImImg() {
        return R.drawable.ui_empty_im;
    }

    public static int getSendEmotionResource() {
        return R.drawable.ui_emotion_send;
    }

    public static int getSelectEmotionResource() {
        return R.drawable.ui_emotion_select;
    }

    public static int getWalletIcon() {
        return R.drawable.ui_icon_wallet;
    }

    public static int getMyMedalIcon() {
        return R.drawable.ui_icon_medal;
    }

    public static int getHistoryIcon() {
        return R.drawable.ui_icon_history;
    }

    public static int getAuthenticationIcon() {
        return R.drawable.ui_icon_auth;
    }

    public static int getMyAuditIcon() {
        return R.drawable.ui_icon_audit;
    }

    public static int getGameCenterIcon() {
        return R.drawable.ui_icon_game;
    }

    public static int getPunchIcon() {
        return R.drawable.ui_icon_punch;
    }

    public static int getBlackHouseIcon() {
        return R.drawable.ui_icon_black_house;
    }

    /** Darkens the picture a little in the night theme. */
    public static void imageViewFilter(ImageView imageView) {
        if (isNightTheme()) {
            ColorMatrix matrix = new ColorMatrix();
            // Scales red, green and blue to 60% and leaves alpha as it is: a channel value of 200
            // becomes 120.
            matrix.setScale(0.6f, 0.6f, 0.6f, 1f);
            imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            // Clearing in the day theme removes a filter left from an earlier night-theme call on
            // the same view.
            imageView.clearColorFilter();
        }
    }

    public static void setCornerAfterLollipop(View view, final int radius) {
        // Outline clipping needs API 21, so earlier versions keep square corners.
        if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                // The size is read each time the outline is built, not fixed when the provider is
                // set.
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        // Without clipping, the outline would shape only the shadow and not the drawn content.
        view.setClipToOutline(true);
    }

    public static void setSupportText(TickerView view, long count, boolean animate) {
        if (view != null) {
            // Negative counts show as "0".
            view.setText(String.valueOf(Math.max(count, 0)), animate);
        }
    }

    public static Rect getRectOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Covers the whole view in screen coordinates even when part of it is hidden, unlike
        // getViewVisibleRect.
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    public static Rect getViewVisibleRect(View view) {
        Rect rect = new Rect();
        // Whether any part is visible, returned by getGlobalVisibleRect, is dropped; callers get
        // only the rect.
        view.getGlobalVisibleRect(rect);
        return rect;
    }

    /** The first view under root (root included) whose tag under key equals tag. */
    public static View findViewWithTag(View root, int key, Object tag) {
        if (root == null) {
            return null;
        }
        // A null tag never matches, so searching for null returns null.
        if (tag != null && tag.equals(root.getTag(key))) {
            return root;
        }
        // Searches depth-first in child order, so the first match found wins.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findViewWithTag(group.getChildAt(i), key, tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // With nothing focused, the decor view's window token is used, so the keyboard can
            // still be hidden.
            imm.hideSoftInputFromWindow(focus != null ? focus.getWindowToken() : activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when no view has focus.
        if (imm != null && focus != null) {
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
