/*
 * Holds a login outcome as a success flag and a token code, with plain getters and setters and a
 * toString that prints both fields.
 */
package com.netease.cg.center.sdk.model;

public class NCGLoginResult {

    private boolean mSuccess;
    private String mTokenCode;

    public boolean isSuccess() {
        return mSuccess;
    }

    public void setSuccess(boolean success) {
        mSuccess = success;
    }

    public String getTokenCode() {
        return mTokenCode;
    }

    public void setTokenCode(String tokenCode) {
        mTokenCode = tokenCode;
    }

    @Override
    public String toString() {
        return "NCGLoginResult{" +
                "mSuccess=" + mSuccess +
                ", mTokenCode=" + mTokenCode +
                '}';
    }
}
