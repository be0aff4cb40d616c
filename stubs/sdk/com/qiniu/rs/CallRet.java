// Stand-in for the old Qiniu 6.x SDK's call result.
package com.qiniu.rs;

public class CallRet {
    private final int mStatusCode;
    private final String mReqId;
    private final String mResponse;
    private Exception mException;

    public CallRet(int statusCode, String reqId, String response) {
        mStatusCode = statusCode;
        mReqId = reqId;
        mResponse = response;
    }

    public CallRet(int statusCode, String reqId, Exception e) {
        this(statusCode, reqId, e == null ? "" : String.valueOf(e.getMessage()));
        mException = e;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getResponse() {
        return mResponse;
    }

    public Exception getException() {
        return mException;
    }
}
