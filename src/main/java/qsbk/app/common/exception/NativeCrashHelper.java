/*
 * Sets up native crash capture and reports each crash's backtrace as a statistics event. init
 * registers a callback for live native crashes and starts a background thread that handles
 * tombstone files already on disk. Both paths go through sendThenDeleteCrashLog, which parses the
 * log, sends a shortened backtrace, copies the file elsewhere and deletes the original.
 */
package qsbk.app.common.exception;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cytatro.statsdk.StatSDK;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.utils.FileUtils;
import qsbk.app.utils.Statistic;

import xcrash.ICrashCallback;
import xcrash.TombstoneManager;
import xcrash.TombstoneParser;
import xcrash.XCrash;

public class NativeCrashHelper {

    private static final String TAG = "crash_native";

    public static void init(final Context context) {
        ICrashCallback callback = new ICrashCallback() {
            @Override
            public void onCrash(String logPath, String emergency) {
                // Only crashes that come with emergency text are reported from this callback.
                if (emergency != null) {
                    sendThenDeleteCrashLog(context, logPath, emergency);
                }
            }
        };

        // Java crash handling is disabled, so only native crashes reach the callback, and thread
        // dumps stop at 10 threads that match the whitelists.
        XCrash.init(context, new XCrash.InitParameters()
            .setAppVersion(Constants.localVersionName)
            .setJavaDumpAllThreadsWhiteList(new String[]{
                "^main$",
                "^Binder:.*",
                ".*Finalizer.*"})
            .setJavaDumpAllThreadsCountMax(10)
            .disableJavaCrashHandler()
            .setNativeDumpAllThreadsWhiteList(new String[]{
                "^xcrash\\.sample$",
                "^Signal Catcher$", "^Jit thread pool$",
                ".*(R|r)ender.*"
            })
            .setNativeDumpAllThreadsCountMax(10)
            .setNativeCallback(callback));

        // Report and clean up tombstones left over from earlier runs
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (File crashFile : TombstoneManager.getAllTombstones()) {
                    sendThenDeleteCrashLog(context, crashFile.getAbsolutePath(), null);
                }
            }
        }).start();
    }

    private static void sendThenDeleteCrashLog(Context context, String logPath, String logMessage) {
        Log.i(TAG, "sendThenDeleteCrashLog");

        Map<String, String> map = TombstoneParser.parse(logPath, logMessage);
        JSONObject json = new JSONObject(map);
        try {
            // getString throws when the key is absent; the catch below lets the copy and delete
            // steps still run.
            String backtrace = json.getString("backtrace");
            if (!TextUtils.isEmpty(backtrace)) {
                // A 350-character backtrace, for example, is sent as its first 200 characters.
                if (backtrace.length() > 200) {
                    backtrace = backtrace.substring(0, 200);
                }
                StatSDK.onEvent(context, TAG, backtrace);
                Statistic.getInstance().onEvent(context, TAG, backtrace);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        File logFile = new File(logPath);
        File sdcardFile = FileUtils.getNativeCrashFile(context, "crash-native-" + System.currentTimeMillis() + ".log");
        // With no destination file the original log is kept; otherwise it is deleted even when the
        // copy fails.
        if (sdcardFile != null) {
            if (!FileUtils.copyFile(logFile, sdcardFile)) {
                Log.i(TAG, "rename fail");
            }
            logFile.delete();
        }
    }
}
