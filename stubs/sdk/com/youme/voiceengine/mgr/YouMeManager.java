// Stand-in for the YouMe voice SDK's native library loader: there is no native engine to load.
package com.youme.voiceengine.mgr;

import android.content.Context;

public class YouMeManager {
    private static Context sContext;

    public static boolean Init(Context context) {
        sContext = context;
        return true;
    }

    public static void Uninit() {
        sContext = null;
    }
}
