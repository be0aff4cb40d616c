package com.cytatro.statsdk;

/**
 * Session settings: a resume within the session period after the last pause continues the same
 * session.
 */
public class SessionAnalyticsObj {
    private static final long DEFAULT_SESSION_PERIOD = 30 * 1000L;

    private long mSessionPeriod = DEFAULT_SESSION_PERIOD;

    public long getSessionPeriod() {
        return mSessionPeriod;
    }

    public void setSessionPeriod(long sessionPeriod) {
        mSessionPeriod = sessionPeriod;
    }
}
