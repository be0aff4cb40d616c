/*
 * Caches the live-stream noble configuration and the current user's noble status, both fetched
 * over the network, behind one shared instance. updateNobleInfo parses the config and starts medal
 * image loads for levels that have no drawable yet. It keeps the parsed config only when the raw
 * response text differs from the last accepted text. updateNobleStatus replaces the status map and
 * copies an active level into the stored user. The getters only read these caches, so they return
 * null until the matching update has succeeded.
 */
package qsbk.app.core.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import qsbk.app.core.model.NobleData;
import qsbk.app.core.model.NoblePrivilege;
import qsbk.app.core.model.NobleStatus;
import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.NobleResponse;
import qsbk.app.core.provider.ImageProvider;

public class NobleUtil {
    private static NobleUtil mInstance;

    private NobleResponse mNobleCache;
    private String mNobleRawCache;
    private Map<Long, NobleStatus> mNobleStatus;

    /**
     * Medal drawables keyed by noble level, filled later by image-load callbacks, so a level can
     * have config data before its medal appears here.
     */
    private Map<Long,Drawable> mNobleMedalDrawables;

    private NobleUtil(){
        mNobleMedalDrawables = new ConcurrentHashMap<>();
    }

    /**
     * Creates the instance lazily; synchronized so two first calls cannot build two instances.
     */
    public static synchronized NobleUtil instance() {
        if (mInstance == null)
            mInstance = new NobleUtil();
        return mInstance;
    }

    public void updateNobleInfo() {
        updateNobleInfo(null);
    }

    public void updateNobleInfo(final Callback callback) {
        NetRequest.getInstance().get(UrlConstants.LIVE_NOBLE_CONFIG, new Callback() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                NobleResponse response = baseResponse.getResponse(new TypeToken<NobleResponse>(){});

                if (response != null) {
                    Collection<NobleData> nobles = response.noble_map != null ? response.noble_map.values() : Collections.<NobleData>emptyList();
                    for (final NobleData nobleData : nobles) {
                        // Only levels with no drawable yet start a load, so repeated updates do
                        // not reload medals; a failed load leaves the slot empty and the next
                        // update retries it.
                        if (mNobleMedalDrawables.get(nobleData.level) == null) {
                            AppUtils.getInstance().getImageProvider().getCacheBitmap(AppUtils.getInstance().getAppContext(), nobleData.medal, new ImageProvider.BitmapCallback() {
                                @Override
                                public void call(Bitmap bitmap) {
                                    mNobleMedalDrawables.put(nobleData.level,new BitmapDrawable(AppUtils.getInstance().getAppContext().getResources(),bitmap));
                                }

                                @Override
                                public void fail() {

                                }
                            });
                        }
                    }

                    // An identical payload keeps the current cache and skips the caller's
                    // onSuccess, so callers hear only about changed config; medal loads above were
                    // already requested either way. A response that fails to parse reaches neither
                    // callback.
                    if (!TextUtils.equals(baseResponse.response, mNobleRawCache)) {
                        mNobleRawCache = baseResponse.response;
                        mNobleCache = response;
                        if (callback != null)
                            callback.onSuccess(baseResponse);
                    }
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                if (callback != null)
                    callback.onFailed(errorCode, errorMessage);
            }
        }, "noble_config", callback == null);
    }


    /**
     * Returns the cached map object itself, so callers see the same instance the getters below
     * read from.
     */
    public Map<Long, NobleData> getNobleMap() {
        if (mNobleCache == null || mNobleCache.noble_map == null)
            return null;
        return mNobleCache.noble_map;
    }

    public NobleData getNobleData(long level) {
        if (mNobleCache == null || mNobleCache.noble_map == null)
            return null;
        return mNobleCache.noble_map.get(level);
    }

    public Drawable getNobleMedal(long level){
        return mNobleMedalDrawables.get(level);
    }

    /**
     * Looks up the level's list in noble_light; null when no config is loaded or the level has no
     * entry.
     */
    public List<Long> getNobleLight(long level) {
        if (mNobleCache == null || mNobleCache.noble_light == null)
            return null;
        return mNobleCache.noble_light.get(level);
    }

    public List<NoblePrivilege> getNoblePrivileges() {
        if (mNobleCache == null || mNobleCache.noble_privilege == null)
            return null;
        return mNobleCache.noble_privilege;
    }

    public void updateNobleStatus() {
        updateNobleStatus(null);
    }

    public void updateNobleStatus(final Callback callback) {
        NetRequest.getInstance().get(UrlConstants.LIVE_NOBLE_STATUS, new Callback() {
            @Override
            public void onSuccess(BaseResponse baseResponse) {
                Map<Long, NobleStatus> response = baseResponse.getResponse(new TypeToken<Map<Long, NobleStatus>>() {
                });
                // Unlike updateNobleInfo, a response that fails to parse leaves the old status in
                // place but still reports onSuccess to the caller below.
                if (response != null) {
                    mNobleStatus = response;
                    // Each active level whose value differs from the user's nl is written and
                    // saved. If several levels are active, whichever is visited last ends up in
                    // the user.
                    for(long nobleLevel:mNobleStatus.keySet()){
                        NobleStatus nobleStatus = mNobleStatus.get(nobleLevel);
                        if(nobleStatus!=null && nobleStatus.active){
                            User user = AppUtils.getInstance().getUserInfoProvider().getUser();
                            if(user!=null && user.nl!=nobleLevel){
                                user.nl = nobleLevel;
                                AppUtils.getInstance().getUserInfoProvider().setUser(user);
                            }
                        }
                    }
                }
                if (callback != null) callback.onSuccess(baseResponse);
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                if (callback != null) callback.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Null until the first status response parses.
     */
    public Map<Long, NobleStatus> getNobleStatus() {
        return mNobleStatus;
    }

    public NobleStatus getNobleStatus(long nobleLevel) {
        if (mNobleStatus != null) {
            return mNobleStatus.get(nobleLevel);
        }
        return null;
    }
}
