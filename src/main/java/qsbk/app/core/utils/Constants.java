package qsbk.app.core.utils;

public class Constants {
    // 1 leaves purchases to customer service instead of the in-app payment
    public static final int APP_FLAG = 0;
}
