// Stand-in for the NetEase game-centre SDK's entry point: keeps what the app's module sets and hands out
// one JS bridge per activity.
package com.netease.cg.center.sdk;

import android.app.Activity;
import android.content.Context;

import com.netease.cg.center.sdk.api.NCGModule;
import com.netease.cg.center.sdk.auth.NCGAuth;
import com.netease.cg.center.sdk.config.NCGDownLoadConfig;
import com.netease.cg.center.sdk.gamemanager.NCGJSBridgeManager;
import com.netease.cg.center.sdk.imageloader.NCGImageLoader;

import java.util.Map;
import java.util.WeakHashMap;

public class NCGCenter {
    private static volatile NCGCenter sInstance;

    private final Context mContext;
    private final NCGImageLoader mImageLoader;
    private final NCGDownLoadConfig mConfig;
    private final NCGAuth mAuth;
    private final Map<Activity, NCGJSBridgeManager> mBridges = new WeakHashMap<>();

    private NCGCenter(Context context, NCGCenterBuilder builder) {
        mContext = context;
        mImageLoader = builder.mImageLoader;
        mConfig = builder.mConfig;
        mAuth = builder.mAuth;
    }

    public static synchronized void init(Context context, Class<? extends NCGModule> moduleClass) {
        Context appContext = context.getApplicationContext();
        GlobalInfo.init(appContext);
        NCGCenterBuilder builder = new NCGCenterBuilder();
        if (moduleClass != null) {
            try {
                moduleClass.newInstance().apply(appContext, builder);
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalArgumentException("cannot create " + moduleClass.getName(), e);
            }
        }
        sInstance = new NCGCenter(appContext, builder);
    }

    public static NCGCenter get() {
        if (sInstance == null) {
            throw new IllegalStateException("NCGCenter.init was not called");
        }
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public NCGDownLoadConfig getConfig() {
        return mConfig;
    }

    public NCGAuth getAuth() {
        return mAuth;
    }

    public NCGImageLoader getImageLoader() {
        return mImageLoader;
    }

    public synchronized NCGJSBridgeManager getBridgeManager(Activity activity) {
        NCGJSBridgeManager manager = mBridges.get(activity);
        if (manager == null) {
            manager = new NCGJSBridgeManager();
            mBridges.put(activity, manager);
        }
        return manager;
    }

    public static class NCGCenterBuilder {
        private NCGImageLoader mImageLoader;
        private NCGDownLoadConfig mConfig;
        private NCGAuth mAuth;

        public NCGCenterBuilder setImageLoader(NCGImageLoader imageLoader) {
            mImageLoader = imageLoader;
            return this;
        }

        public NCGCenterBuilder setConfig(NCGDownLoadConfig config) {
            mConfig = config;
            return this;
        }

        public NCGCenterBuilder setAuth(NCGAuth auth) {
            mAuth = auth;
            return this;
        }
    }
}
