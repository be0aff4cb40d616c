/*
 * Keeps one process-wide refresh type: one caller stores it with setRefreshType and another reads
 * it back, starting from Unknown. Each RefreshType carries the string reported for it, e.g.
 * PullDown gives "pull_down".
 */
package qsbk.app.utils;

import android.support.annotation.NonNull;

public class StatisticParams {
    private static StatisticParams sInstance;
    public static StatisticParams getInstance() {
        if (sInstance == null) {
            synchronized (StatisticParams.class) {
                if (sInstance == null) {
                    sInstance = new StatisticParams();
                }
            }
        }

        return sInstance;
    }

    private StatisticParams() {}


    /**
     * Holds the last value set and is not reset after being read.
     */
    private RefreshType refreshType = RefreshType.Unknown;

    public void setRefreshType(RefreshType type) {
        this.refreshType = type;
    }
    public RefreshType getRefreshType() { return this.refreshType; }

    /**
     * getValue returns the label passed to the constructor; name() returns the constant's own
     * name.
     */
    public static enum RefreshType {
        HeaderTab("click_head_tab_name"),
        BottomTab("tabbar_item"),
        FloatButton("refresh_button"),
        PullDown("pull_down"),
        AutoRefresh("app_auto_refresh"),
        Unknown("unknown");

        private String value;
        RefreshType(@NonNull String val) {
            this.value = val;
        }
        public String getValue() { return this.value; }
    }
}
