// Stand-in for the NetEase game-centre SDK's result callback.
package com.netease.cg.center.sdk.api;

public interface NCGCallback<T> {
    void callback(T result);
}
