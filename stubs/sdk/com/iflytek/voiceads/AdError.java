// Stand-in for the iFLYTEK ads SDK's error value.
package com.iflytek.voiceads;

public class AdError {
    private final int mErrorCode;
    private final String mErrorDescription;

    public AdError(int errorCode, String errorDescription) {
        mErrorCode = errorCode;
        mErrorDescription = errorDescription;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorDescription() {
        return mErrorDescription;
    }
}
