/*
 * Wraps the GrowingIO analytics SDK behind static helpers. init starts the SDK unless the
 * configured channel is on an ignore list, then registers visitor attributes and, if someone is
 * logged in, the user id. The other methods pass evar, people, page variables and page names to
 * the GrowingIO singleton. The map overloads first copy their entries into a JSONObject and log
 * any exception rather than throw it. init is the only place in this class that starts the SDK.
 */
package qsbk.app.business.growingio;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import qsbk.app.ConfigManager;
import qsbk.app.QsbkApp;
import qsbk.app.utils.DeviceUtils;
import qsbk.app.utils.LogUtil;

public class GrowingIOUtils {

    //忽略统计的渠道id
    private static final String[] sIgnoreChannel = {"12"};

    /**
     * 初始化growingio
     */
    public static void init(Application application) {
        boolean ignoreChannel = false;
        String channel = ConfigManager.getInstance().getChannel();
        // TextUtils.equals treats null as equal only to null, so a null channel matches no entry
        // and the SDK still starts.
        for (String c : sIgnoreChannel) {
            if (TextUtils.equals(c, channel)) {
                ignoreChannel = true;
                break;
            }
        }

        // 忽略渠道不进行GrowingIO初始化
        if (ignoreChannel) {
            return;
        }

        // Tracks all fragments, tags events with the channel and keeps debug mode off.
        GrowingIO.startWithConfiguration(application, new Configuration()
                .trackAllFragments()
                .setChannel(channel)
                .setDebugMode(false));

        // Both values go through setVisitor, which stores each value's toString, so they reach the
        // SDK as strings.
        Map<String, Object> map = new HashMap<>();
        map.put("campaign_group", DeviceUtils.getUUIDLast());
        map.put("uuid", DeviceUtils.getAndroidId());

        setVisitor(map);

        // The user id is attached only if a login already exists when init runs.
        if (QsbkApp.isUserLogin()) {
            GrowingIO.getInstance().setUserId(QsbkApp.getLoginUserInfo().userId);
        }
    }

    /**
     * 设置转化变量 (evar)
     */
    public static void onEventVar(String key, Number value) {
        GrowingIO.getInstance().setEvar(key, value);
    }

    public static void onEventVar(String key, String value) {
        GrowingIO.getInstance().setEvar(key, value);
    }

    public static void onEventVar(String key, Boolean value) {
        GrowingIO.getInstance().setEvar(key, value);
    }

    /**
     * Builds the whole JSONObject before calling setEvar, so if put throws (for example a NaN
     * Double or a null key), the exception is logged and no evar from this map is sent. A null
     * value makes JSONObject.put remove the key instead of storing it.
     */
    public static void onEventVar(Map<String, Object> attributes) {
        GrowingIO growingIO = GrowingIO.getInstance();
        try {
            JSONObject jsonObject = new JSONObject();
            Set<Map.Entry<String, Object>> entries = attributes.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            growingIO.setEvar(jsonObject);
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * The single-value overloads forward directly, with no conversion or exception handling.
     */
    public static void setPeopleVariable(String key, Number value) {
        GrowingIO growingIO = GrowingIO.getInstance();
        growingIO.setPeopleVariable(key, value);
    }

    public static void setPeopleVariable(String key, String value) {
        GrowingIO growingIO = GrowingIO.getInstance();
        growingIO.setPeopleVariable(key, value);
    }

    public static void setPeopleVariable(String key, Boolean value) {
        GrowingIO growingIO = GrowingIO.getInstance();
        growingIO.setPeopleVariable(key, value);
    }

    /**
     * Same copy-then-send pattern as the map overload of onEventVar: on any exception nothing is
     * sent and the stack trace is logged.
     */
    public static void setPeopleVariable(Map<String, Object> attributes) {
        GrowingIO growingIO = GrowingIO.getInstance();
        try {
            JSONObject jsonObject = new JSONObject();
            Set<Map.Entry<String, Object>> entries = attributes.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            growingIO.setPeopleVariable(jsonObject);
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    public static void setPageVariable(Activity activity, String key, String value) {
        GrowingIO growingIO = GrowingIO.getInstance();
        growingIO.setPageVariable(activity, key, value);
    }

    public static void setPageVariable(Activity activity, String key, Number value) {
        GrowingIO growingIO = GrowingIO.getInstance();
        growingIO.setPageVariable(activity, key, value);
    }

    public static void setPageVariable(Activity activity, String key, Boolean value) {
        GrowingIO growingIO = GrowingIO.getInstance();
        growingIO.setPageVariable(activity, key, value);
    }

    /**
     * Takes a ready-made JSONObject, so no copying or catching happens here, unlike the Map-based
     * helpers.
     */
    public static void setPageVariable(Activity activity, JSONObject attributes) {
        GrowingIO growingIO = GrowingIO.getInstance();
        growingIO.setPageVariable(activity, attributes);
    }

    public static void setPageVariable(Fragment fragment, String key, String value) {
        GrowingIO growingIO = GrowingIO.getInstance();
        growingIO.setPageVariable(fragment, key, value);
    }

    public static void setPageVariable(Fragment fragment, String key, Number value) {
        GrowingIO growingIO = GrowingIO.getInstance();
        growingIO.setPageVariable(fragment, key, value);
    }

    public static void setPageVariable(Fragment fragment, String key, Boolean value) {
        GrowingIO growingIO = GrowingIO.getInstance();
        growingIO.setPageVariable(fragment, key, value);
    }

    public static void setPageVariable(Fragment fragment, JSONObject attributes) {
        GrowingIO growingIO = GrowingIO.getInstance();
        growingIO.setPageVariable(fragment, attributes);
    }

    public static void setPageName(Activity activity, String name) {
        GrowingIO growingIO = GrowingIO.getInstance();
        growingIO.setPageName(activity, name);
    }

    public static void setPageName(Fragment fragment, String name) {
        GrowingIO growingIO = GrowingIO.getInstance();
        growingIO.setPageName(fragment, name);
    }


    /**
     * Unlike the other map helpers, this stores each value as a string, so 42 is sent as "42". A
     * null value throws NullPointerException on toString; it is caught and logged, and no visitor
     * is set.
     */
    public static void setVisitor(Map<String, Object> map) {
        GrowingIO growingIO = GrowingIO.getInstance();
        try {
            JSONObject jsonObject = new JSONObject();
            Set<Map.Entry<String, Object>> entries = map.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                jsonObject.put(entry.getKey(), entry.getValue().toString());
            }
            growingIO.setVisitor(jsonObject);

            // Logs the final JSON only after setVisitor has returned without an exception.
            LogUtil.d("setVisitor：" + jsonObject);
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Wraps one pair in a single-entry map so it goes through the same string conversion and error
     * handling as the map overload.
     */
    public static void setVisitor(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        setVisitor(map);
    }
}
