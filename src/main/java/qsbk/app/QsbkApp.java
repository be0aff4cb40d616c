package qsbk.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.connection.DownloadOkHttp3Connection;
import com.tencent.mmkv.MMKV;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.activity.base.ActivityLifecycleController;
import qsbk.app.business.game.ncg.NCG;
import qsbk.app.business.growingio.GrowingIOUtils;
import qsbk.app.business.mission.MissionManager;
import qsbk.app.business.service.ConfigService;
import qsbk.app.core.net.okhttp.OkHttpNetwork;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.model.me.UserInfo;
import qsbk.app.utils.HttpUtils;
import qsbk.app.utils.LoginPermissionClickDelegate;
import qsbk.app.utils.NetworkStateBroadcastReceiver;
import qsbk.app.utils.SharePreferenceUtils;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.TimeDelta;

public class QsbkApp extends Application {

    private static final String KEY_LOGIN_USER = "login_user";

    public static Context mContext;
    public static TimeDelta delta = new TimeDelta();
    public static boolean reportable;
    public static int loading_process = -1;
    public static List<String> allCollection = new ArrayList<>();
    /**
     * The list and item a list screen hands to the post detail screen it opens.
     */
    public static List currentDataSource;
    public static int currentSelectItem = -1;

    private static QsbkApp sInstance;
    private static UserInfo sLoginUserInfo;

    public final TimeDelta startTimeDelta = new TimeDelta();
    private int mAutoDisconnectTime;

    public static QsbkApp getInstance() {
        return sInstance;
    }

    public static boolean isUserLogin() {
        return sLoginUserInfo != null;
    }

    public static UserInfo getLoginUserInfo() {
        return sLoginUserInfo;
    }

    public static IndexConfig indexConfig() {
        return IndexConfig.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mContext = getApplicationContext();
        SharePreferenceUtils.init(this);
        MMKV.initialize(this);
        loadLocalUser();
        FrescoImageloader.init(this);
        // Downloads go through the app's client, so they follow the host setting as its requests do.
        OkDownload.setSingletonInstance(new OkDownload.Builder(this).connectionFactory(
                new DownloadOkHttp3Connection.Factory().setBuilder(OkHttpNetwork.getResDownloadOkHttpClient().newBuilder())).build());
        registerActivityLifecycleCallbacks(ActivityLifecycleController.INSTANCE);
        MissionManager.getInstance().init(this);
        GrowingIOUtils.init(this);
        NCG.init(this);
        new NetworkStateBroadcastReceiver(this, null).register(this);
        ConfigService.enqueueWork(this, new Intent(this, ConfigService.class));
        AppUtils.getInstance().init(this, new AppUserInfoProvider());
        ARouter.init(this);
    }

    private void loadLocalUser() {
        String json = SharePreferenceUtils.getSharePreferencesValue(KEY_LOGIN_USER);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            UserInfo userInfo = new UserInfo(new JSONObject(json));
            if (!TextUtils.isEmpty(userInfo.token)) {
                sLoginUserInfo = userInfo;
            }
        } catch (JSONException e) {
            SharePreferenceUtils.remove(KEY_LOGIN_USER);
        }
    }

    /**
     * Replaces the logged-in user with the one in a login answer: either the user object itself
     * or an answer holding "user" and "token". The second argument is the token, or a login-source
     * marker when the answer carries its own token.
     */
    public void updateCurrentUserInfo(JSONObject json, String token) {
        JSONObject user = json.optJSONObject("user") != null ? json.optJSONObject("user") : json;
        UserInfo userInfo = new UserInfo(user);
        userInfo.token = json.optString("token", token);
        sLoginUserInfo = userInfo;
        setCurrentUserToLocal();
    }

    /**
     * Saves the logged-in user so that the next start is logged in too; with nobody logged in it
     * clears the saved one.
     */
    public void setCurrentUserToLocal() {
        if (sLoginUserInfo == null) {
            SharePreferenceUtils.remove(KEY_LOGIN_USER);
        } else {
            SharePreferenceUtils.setSharePreferencesValue(KEY_LOGIN_USER, sLoginUserInfo.toJSONObject().toString());
        }
    }

    public static void clearLoginUser() {
        sLoginUserInfo = null;
        sInstance.setCurrentUserToLocal();
    }

    public void setAutoDisconnectTime(int autoDisconnectTime) {
        mAutoDisconnectTime = autoDisconnectTime;
    }

    /** The reading text size of posts, in sp (the "content_text_size" setting, 16 when unset). */
    public float getCurrentContentTextSize() {
        int size = SharePreferenceUtils.getSharePreferencesIntValue("content_text_size");
        return size > 0 ? size : 16f;
    }

    /**
     * Whether videos may play by themselves at all: the "auto_play_video" setting is 0 for Wi-Fi
     * only (the default), 1 for always and 2 for never.
     */
    public boolean isAutoPlayConfiged() {
        return SharePreferenceUtils.getSharePreferencesIntValue("auto_play_video") != 2;
    }

    /** Whether a video may play by itself now, on the current network. */
    public boolean isAutoPlayVideo() {
        int setting = SharePreferenceUtils.getSharePreferencesIntValue("auto_play_video");
        return setting == 1 || (setting == 0 && HttpUtils.isWifi(this));
    }

    /**
     * True when someone is logged in; otherwise it can say so and open the login screen.
     */
    public static boolean checkLogin(Context context, boolean showToast, boolean gotoLogin) {
        if (isUserLogin()) {
            return true;
        }
        if (showToast) {
            ToastAndDialog.makeNegativeToast(context, "请先登录").show();
        }
        if (gotoLogin) {
            LoginPermissionClickDelegate.startLoginActivity(context);
        }
        return false;
    }
}
