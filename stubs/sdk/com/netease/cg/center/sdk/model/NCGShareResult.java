// Stand-in for the NetEase game-centre SDK's share result value.
package com.netease.cg.center.sdk.model;

public class NCGShareResult {
    private final String mSource;
    private final boolean mSuccess;

    public NCGShareResult(String source, boolean success) {
        mSource = source;
        mSuccess = success;
    }

    public String getSource() {
        return mSource;
    }

    public boolean isSuccess() {
        return mSuccess;
    }
}
