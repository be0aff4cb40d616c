/*
 * Keeps one process-wide instance holding the application context, a main-thread Handler, the
 * host's UserInfoProvider and the ImageProvider, plus static helpers for strings, JSON, double
 * clicks, the clipboard, dialogs, status-bar insets, RecyclerView animations and Slidr configs.
 * init stores the application context and provider. Until then, getAppContext and
 * getUserInfoProvider fall back to the running application, and getImageProvider builds a default
 * on first use. The static string helpers and the low-spec check go through getAppContext, so they
 * depend on a context being found. The mutable fields are plain fields read and written without
 * locking.
 */
package qsbk.app.core.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.r0adkll.slidr.model.SlidrConfig;

import java.util.List;
import java.util.Map;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.Gallery;
import qsbk.app.core.model.User;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.provider.ImageProvider;
import qsbk.app.core.service.StatService;
import qsbk.app.core.widget.DialogFragment;

/**
 * Holds the application context and what the host app provides to the core part: the signed-in
 * user and the screens outside core ({@link UserInfoProvider}) and the image loader.
 */
public class AppUtils {
    /**
     * Created eagerly at class load, so getInstance never returns null and every caller shares the
     * same fields.
     */
    private static final AppUtils sInstance = new AppUtils();
    /**
     * Milliseconds: two taps closer together than this count as a double click in
     * isFastDoubleClick.
     */
    private static final long DOUBLE_CLICK_INTERVAL = 500;
    /**
     * Static, so one timestamp is shared by every caller of isFastDoubleClick, across all views.
     */
    private static long sLastClickTime;
    /**
     * One Gson reused by fromJson and toJson, and through them by ConfigInfoUtil.
     */
    private static final Gson sGson = new Gson();

    private Context mAppContext;
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread, whichever thread
     * posts it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private UserInfoProvider mUserInfoProvider;
    private ImageProvider mImageProvider;
    private boolean mSpecialApp;
    private boolean mTestOnlyChannel;

    public static AppUtils getInstance() {
        return sInstance;
    }

    public void init(Context context, UserInfoProvider userInfoProvider) {
        // Only the application context is kept, so passing an Activity does not keep that Activity
        // alive.
        mAppContext = context.getApplicationContext();
        mUserInfoProvider = userInfoProvider;
    }

    /**
     * The application context; before init, the running application's.
     */
    public Context getAppContext() {
        if (mAppContext == null) {
            try {
                // Calls the platform's static ActivityThread.currentApplication() by reflection.
                // Any failure is caught and leaves the context null, so callers must allow a null
                // return.
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                if (app instanceof Context) {
                    // Cached, so after one success the reflective lookup is not repeated; a failed
                    // lookup is tried again on the next call.
                    mAppContext = (Context) app;
                }
            } catch (Exception e) {
                LogUtils.e("AppUtils", "no application " + e);
            }
        }
        return mAppContext;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * The provider set by the host app, or the application itself when it is one.
     */
    public UserInfoProvider getUserInfoProvider() {
        // Filled in only when nothing was set, so a provider passed to init or setUserInfoProvider
        // wins over the application. The result is still null when neither applies.
        if (mUserInfoProvider == null && getAppContext() instanceof UserInfoProvider) {
            mUserInfoProvider = (UserInfoProvider) getAppContext();
        }
        return mUserInfoProvider;
    }

    public void setUserInfoProvider(UserInfoProvider userInfoProvider) {
        mUserInfoProvider = userInfoProvider;
    }

    public ImageProvider getImageProvider() {
        if (mImageProvider == null) {
            // A default built lazily and used until setImageProvider replaces it. Setting null
            // makes the next call build a fresh default.
            mImageProvider = new ImageProvider();
        }
        return mImageProvider;
    }

    public void setImageProvider(ImageProvider imageProvider) {
        mImageProvider = imageProvider;
    }

    /**
     * Whether the core part runs inside a host app of its own kind, which hides some offers.
     */
    public boolean isSpecialApp() {
        return mSpecialApp;
    }

    public void setSpecialApp(boolean specialApp) {
        mSpecialApp = specialApp;
    }

    public boolean isTestOnlyChannel() {
        return mTestOnlyChannel;
    }

    public void setTestOnlyChannel(boolean testOnlyChannel) {
        mTestOnlyChannel = testOnlyChannel;
    }

    public boolean isLowSpecificationDevice() {
        // Without a context the device is treated as normal, not low-spec.
        if (getAppContext() == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) mAppContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // The system's low-RAM flag decides first; the memory size check only runs when the flag
        // is false.
        if (am.isLowRamDevice()) {
            return true;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // The 2L makes the product a long, since 2*1024*1024*1024 is 2^31 and would overflow an
        // int. For example, a totalMem of 1.5 GiB gives true, 3 GiB gives false, and an unreported
        // 0 gives false.
        return info.totalMem > 0 && info.totalMem < 2L * 1024 * 1024 * 1024;
    }

    public String getAppVersionName() {
        try {
            PackageInfo info = getAppContext().getPackageManager().getPackageInfo(getAppContext().getPackageName(), 0);
            // Returns an empty string, not null, both when versionName is unset and when the
            // lookup throws.
            return info.versionName != null ? info.versionName : "";
        } catch (Exception e) {
            return "";
        }
    }

    public void cancelNotification(int id) {
        NotificationManager nm = (NotificationManager) getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(id);
        }
    }

    public static String getString(int resId) {
        // Goes through getAppContext, so it works before init as long as the reflective fallback
        // finds the application.
        return sInstance.getAppContext().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return sInstance.getAppContext().getString(resId, formatArgs);
    }

    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        try {
            // Malformed JSON or a type mismatch is logged and turned into null instead of being
            // thrown, so callers must check for null.
            return sGson.fromJson(json, typeToken.getType());
        } catch (Exception e) {
            LogUtils.e("AppUtils", "fromJson " + e);
            return null;
        }
    }

    public static String toJson(Object object) {
        return sGson.toJson(object);
    }

    public static boolean isFastDoubleClick() {
        // elapsedRealtime is monotonic, so changing the wall clock cannot fake or hide a double
        // click.
        long now = SystemClock.elapsedRealtime();
        // For example, taps at 1000 ms and 1400 ms are 400 apart, which is under 500, so the
        // second tap is fast. The timestamp is updated on every call, fast or not, so steady taps
        // 400 ms apart all count as fast.
        boolean fast = now - sLastClickTime < DOUBLE_CLICK_INTERVAL;
        sLastClickTime = now;
        return fast;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            // The clip label is null; only the text is set.
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    public static void copyToClipboard(Context context, String text, int toastResId) {
        copyToClipboard(context, text);
        ToastUtil.Short(toastResId);
    }

    public static void showDialogFragment(FragmentActivity activity, DialogFragment.Builder builder) {
        showDialogFragment(activity, builder, null);
    }

    public static void showDialogFragment(FragmentActivity activity, DialogFragment.Builder builder, String tag) {
        // For a null or finishing activity, nothing is shown and no error is raised.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        // Showing the dialog commits a fragment transaction, which throws IllegalStateException
        // once state is saved, so the dialog is dropped instead.
        if (fm.isStateSaved()) {
            return;
        }
        DialogFragment.newInstance(builder).show(fm, tag);
    }

    public static boolean isSupportForTransparentStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Pads the view by the status bar height, for screens drawn under a transparent status bar.
     */
    public static void addSupportForTransparentStatusBar(View view) {
        if (view == null || !isSupportForTransparentStatusBar()) return;
        // Adds to the existing top padding, so calling this twice on one view pads it by twice the
        // status bar height.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + WindowUtils.getStatusBarHeight(),
                view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void addSupportForTransparentStatusBarMargin(View view) {
        if (view == null || !isSupportForTransparentStatusBar()) return;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only views whose layout params carry margins are changed; other views are left as they
        // are.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).topMargin += WindowUtils.getStatusBarHeight();
            // Setting the params back makes the view apply the changed margin on its next layout.
            view.setLayoutParams(lp);
        }
    }

    public static void weakenRecyclerViewAnimations(RecyclerView recyclerView) {
        if (recyclerView == null) return;
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Turning off change animations stops a rebound row from cross-fading.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        if (animator != null) {
            // Applied to any animator, not only a SimpleItemAnimator, so change animations take no
            // time either way.
            animator.setChangeDuration(0);
        }
    }

    public static SlidrConfig.Builder getSlidrConfigBuilder() {
        // Returns a new builder on each call, so callers can add options without affecting each
        // other. The scrim fades from 0.6 alpha to fully clear as the screen slides away.
        return new SlidrConfig.Builder().sensitivity(0.5f).scrimStartAlpha(0.6f).scrimEndAlpha(0f);
    }

    public static SlidrConfig getSlidrConfig() {
        return getSlidrConfigBuilder().build();
    }

    public static SlidrConfig getEdgeSlidrConfig() {
        // Same settings, but the slide can start only from the screen edge.
        return getSlidrConfigBuilder().edge(true).build();
    }

    /**
     * What the host app provides: the signed-in user, the balance, and the screens outside core.
     */
    public interface UserInfoProvider {
        boolean isLogin();

        User getUser();

        void setUser(User user);

        long getUserId();

        long getUserOrigin();

        String getPlatformId();

        String getUserPlatformId();

        String getToken();

        int getLevel();

        void setLevel(int level);

        long getBalance();

        long getPackageCoin();

        /**
         * Balance and package coin are set together in one call, though they have separate
         * getters.
         */
        void setBalance(long balance, long packageCoin);

        Map<Long, Boolean> getFollowCache();

        void updateFollowCache(User user);

        StatService getStatService();

        void networkRequest(String name, Map<String, String> params, NetworkCallback callback);

        void toLogin(Activity activity, int requestCode);

        void toMain(Activity activity);

        void toMain(Activity activity, String tab);

        void toMain(Activity activity, String tab, String subTab);

        void toLive(Activity activity, CommonVideo video);

        void toLive(Activity activity, CommonVideo video, String tabIndex, int position, int from);

        void toLive(Activity activity, String uid, long origin);

        void toLive(Activity activity, String uid, long origin, String type);

        void toLive(Activity activity, String uid, String platformId, long origin, String type);

        void toLive(Activity activity, long uid, long platformId, long origin, String type);

        void toUserPage(Activity activity, User user);

        void toUserGiftRank(Activity activity, User user, boolean isAnchor, long giftCount);

        void toShare(Activity activity, CommonVideo video);

        void toShare(Activity activity, CommonVideo video, int requestCode);

        void toShare(Activity activity, CommonVideo video, String type);

        void shareImage(Activity activity, String path, int platform, String extra);

        void toPay(Activity activity, int requestCode);

        void toVipPay(Activity activity, int requestCode);

        void toWithdraw(Activity activity);

        void toMobileBind(Activity activity);

        void toMobileBind(Activity activity, int from);

        void toAuth(Activity activity);

        void toEdit(Activity activity);

        void toPrevieImage(Activity activity, List<Gallery> pics, int x, int y);

        void toDynamicForAnchor(Activity activity, int from);
    }
}
