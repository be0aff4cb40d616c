// Stand-in for xCrash (its native handlers cannot load on the JVM): init only records the settings and the
// tombstone folder; no crash handler is installed.
package xcrash;

import android.content.Context;

public final class XCrash {
    static volatile String sLogDir;
    private static InitParameters sParameters;

    private XCrash() {
    }

    /**
     * Each call here records the settings and returns 0; xCrash sets up only on its first call and
     * answers a null context with an error code, where this stub may throw.
     */
    public static synchronized int init(Context context, InitParameters params) {
        sParameters = params == null ? new InitParameters() : params;
        sLogDir = params != null && params.mLogDir != null ? params.mLogDir : context.getFilesDir() + "/tombstones";
        return 0;
    }

    public static class InitParameters {
        String mAppVersion;
        String mLogDir;
        String[] mJavaDumpAllThreadsWhiteList;
        int mJavaDumpAllThreadsCountMax;
        boolean mEnableJavaCrashHandler = true;
        String[] mNativeDumpAllThreadsWhiteList;
        int mNativeDumpAllThreadsCountMax;
        ICrashCallback mNativeCallback;

        public InitParameters setAppVersion(String appVersion) {
            mAppVersion = appVersion;
            return this;
        }

        public InitParameters setJavaDumpAllThreadsWhiteList(String[] whiteList) {
            mJavaDumpAllThreadsWhiteList = whiteList;
            return this;
        }

        public InitParameters setJavaDumpAllThreadsCountMax(int countMax) {
            mJavaDumpAllThreadsCountMax = countMax;
            return this;
        }

        public InitParameters disableJavaCrashHandler() {
            mEnableJavaCrashHandler = false;
            return this;
        }

        public InitParameters setNativeDumpAllThreadsWhiteList(String[] whiteList) {
            mNativeDumpAllThreadsWhiteList = whiteList;
            return this;
        }

        public InitParameters setNativeDumpAllThreadsCountMax(int countMax) {
            mNativeDumpAllThreadsCountMax = countMax;
            return this;
        }

        public InitParameters setNativeCallback(ICrashCallback callback) {
            mNativeCallback = callback;
            return this;
        }
    }
}
