// Stand-in for the NetEase game-centre SDK's setup module.
package com.netease.cg.center.sdk.api;

import android.content.Context;

import com.netease.cg.center.sdk.NCGCenter;

public interface NCGModule {
    void apply(Context context, NCGCenter.NCGCenterBuilder builder);
}
