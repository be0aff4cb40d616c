package qsbk.app.core.utils;

public class Logger {
    private static final Logger sInstance = new Logger();

    public static Logger getInstance() {
        return sInstance;
    }

    public void debug(String tag, String method, String msg) {
        LogUtils.d(tag, method + ": " + msg);
    }
}
