/*
 * Parses the live config, one JSON object, with Gson into the Config holder and serves typed reads
 * of its gifts, animations, barrages, widgets, levels and flags. getConfig builds the holder on
 * first use from the JSON cached in preferences under mCacheKey, or an empty Config when there is
 * none; every getter goes through it. updateConfigInfo fetches from mUrl, sending the current ver,
 * and a usable response replaces the holder and overwrites the cache. setConfig keeps mGiftMap, an
 * id index of gift and express entries, in step with the holder, while free-gift counts in
 * mGiftCount are kept apart from the config.
 */
package qsbk.app.core.utils;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;

import qsbk.app.core.model.BarrageData;
import qsbk.app.core.model.BarrageDecorData;
import qsbk.app.core.model.EnterAnimateAttr;
import qsbk.app.core.model.FrameAnimationData;
import qsbk.app.core.model.GiftBanner;
import qsbk.app.core.model.GiftCategory;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.GiftSendCount;
import qsbk.app.core.model.LevelData;
import qsbk.app.core.model.LiveDecoration;
import qsbk.app.core.model.LiveWidgetData;
import qsbk.app.core.model.MarketData;
import qsbk.app.core.model.RedEnvelopesConfig;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.UrlConstants;

/**
 * The live config the server hands out (gifts, animations, barrages, templates, ...), cached in
 * the preferences and refreshed on demand.
 */
public class ConfigInfoUtil {
    private static final String TAG = ConfigInfoUtil.class.getSimpleName();
    public static final String CONFIG_URL = UrlConstants.LIVE_DOMAIN + "/live/config";

    /**
     * The shared instance. The constructor is protected, so a subclass can reuse this logic with
     * its own key and URL.
     */
    private static final ConfigInfoUtil sInstance = new ConfigInfoUtil("live_config", CONFIG_URL);

    /**
     * Used both as the preferences key and as an argument to NetRequest.get.
     */
    private final String mCacheKey;
    private final String mUrl;
    private Config mConfig;
    /**
     * Set before a request and cleared in onFinished, so a second updateConfigInfo call while one
     * is in flight returns at once.
     */
    private boolean mUpdating;
    private UpdateConfigCallback mUpdateConfigCallback;
    /**
     * Not part of Config: setConfig never clears it, so counts survive a config refresh.
     */
    private final Map<Long, Integer> mGiftCount = new ConcurrentHashMap<>();
    /**
     * Index of gift and express entries by id, rebuilt by setConfig whenever the config changes.
     */
    private final Map<Long, GiftData> mGiftMap = new ConcurrentHashMap<>();

    public static ConfigInfoUtil instance() {
        return sInstance;
    }

    protected ConfigInfoUtil(String cacheKey, String url) {
        mCacheKey = cacheKey;
        mUrl = url;
    }

    public abstract static class UpdateConfigCallback {
        public abstract void onSuccess();

        /**
         * Empty by default, so a callback only needs to override it when failures matter.
         */
        public void onFailed(int errorCode) {
        }
    }

    /**
     * The json shape of the config.
     */
    protected static class Config {
        /**
         * Gson fills these fields by their exact names, so each name must match its JSON key; a
         * renamed field is silently left at its default. Fields absent from the JSON stay null, 0
         * or false.
         */
        String ver;
        List<GiftData> gift;
        List<GiftData> anim_effect;
        List<GiftData> express;
        List<GiftCategory> category;
        List<GiftCategory> audio_category;
        Map<String, String> template;
        Map<Long, FrameAnimationData> frame_anim;
        Map<Long, FrameAnimationData> alpha_video;
        Map<Long, FrameAnimationData> combo_anim;
        Map<Long, FrameAnimationData> express_anim;
        List<BarrageData> barrage;
        Map<String, BarrageDecorData> barrage_decor;
        Map<String, List<LiveWidgetData>> live_widget;
        Map<String, LiveDecoration> decoration;
        Map<String, LevelData> scene;
        Map<Long, MarketData> market;
        Map<Integer, EnterAnimateAttr> enter;
        Map<String, List<Long>> game_gift;
        Map<String, String> game_explain;
        List<GiftSendCount> send_count;
        RedEnvelopesConfig red_envelopes;
        GiftBanner gift_box_banner;
        String gift_box_bg;
        boolean first_charge;
        String first_charge_guide;
        String first_charge_banner;
        String exit_live_text;
        /**
         * 0 when absent, which getWechatPayMax reads as no limit.
         */
        long wechat_pay_max;
        int enter_marquee_min_level;
        int super_user_min_level;
        int qba_percent;
        int min_doodle_count;
        int max_doodle_count;
        boolean jiaming_spec;
    }

    public void setUpdateConfigCallback(UpdateConfigCallback callback) {
        mUpdateConfigCallback = callback;
    }

    protected synchronized Config getConfig() {
        // Runs once, or again after deleteConfigAndUpdate clears mConfig. The method is
        // synchronized so two threads cannot both parse and set the config.
        if (mConfig == null) {
            String json = PreferenceUtils.instance().getString(mCacheKey, null);
            // A missing, empty or unparsable cache gives an empty Config, so mConfig is never null
            // after this and getters only need to check its fields for null.
            Config config = TextUtils.isEmpty(json) ? null : AppUtils.fromJson(json, new TypeToken<Config>() {
            });
            setConfig(config != null ? config : new Config());
        }
        return mConfig;
    }

    private void setConfig(Config config) {
        mConfig = config;
        // Cleared first so gifts missing from the new config do not linger.
        mGiftMap.clear();
        addGifts(config.gift);
        // Express entries go in second, so an express entry that shares an id with a gift replaces
        // it in the map.
        addGifts(config.express);
    }

    private void addGifts(List<GiftData> gifts) {
        if (gifts != null) {
            for (GiftData gift : gifts) {
                mGiftMap.put(gift.getId(), gift);
            }
        }
    }

    /**
     * Fetches the config; without force only when none is cached yet.
     */
    public void updateConfigInfo(boolean force) {
        // Without force, a cached config is enough to skip the fetch; with force, only a request
        // already in flight blocks it.
        if (mUpdating || (!force && PreferenceUtils.instance().contains(mCacheKey))) {
            return;
        }
        mUpdating = true;
        NetRequest.getInstance().get(mUrl, new NetworkCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Reads the current config, so after deleteConfigAndUpdate this is the empty one
                // and no ver is sent.
                String ver = getConfig().ver;
                if (!TextUtils.isEmpty(ver)) {
                    params.put("ver", ver);
                }
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                // Only the "config" object is parsed and cached; other fields of the response are
                // ignored.
                JSONObject data = response.optJSONObject("config");
                if (data != null) {
                    Config config = AppUtils.fromJson(data.toString(), new TypeToken<Config>() {
                    });
                    // An absent or unparsable config keeps the current one and its cache, yet
                    // onSuccess below is still called.
                    if (config != null) {
                        synchronized (ConfigInfoUtil.this) {
                            // Locked on the same monitor as getConfig, so swapping the config and
                            // rebuilding mGiftMap cannot interleave with a first load.
                            setConfig(config);
                        }
                        // Stored as raw JSON after the in-memory swap, so getConfig in a later
                        // process parses the same data.
                        PreferenceUtils.instance().putString(mCacheKey, data.toString());
                    }
                }
                if (mUpdateConfigCallback != null) {
                    mUpdateConfigCallback.onSuccess();
                }
            }

            @Override
            public void onFailed(int code, String error) {
                LogUtils.e(TAG, "update config failed " + code + " " + error);
                if (mUpdateConfigCallback != null) {
                    mUpdateConfigCallback.onFailed(code);
                }
            }

            @Override
            public void onFinished() {
                // Cleared here rather than in onSuccess or onFailed, so a later update can run
                // however this one ended.
                mUpdating = false;
            }
        }, mCacheKey, true);
    }

    public void deleteConfigAndUpdate() {
        // Removing the cache before mConfig is nulled means the next getConfig finds nothing and
        // builds an empty Config instead of reloading the old data.
        PreferenceUtils.instance().removeKey(mCacheKey);
        synchronized (this) {
            mConfig = null;
        }
        updateConfigInfo(true);
    }

    public GiftData getGiftDataById(long id) {
        // Called only for its side effect: it makes sure mGiftMap has been built from the cache
        // before the lookup.
        getConfig();
        return mGiftMap.get(id);
    }

    public GiftData getGiftDataById(Long id) {
        // Checks for null before unboxing, which would throw on a null Long.
        return id == null ? null : getGiftDataById(id.longValue());
    }

    public GiftData getAnimEffectById(long id) {
        // A linear search, since anim_effect entries are not indexed in mGiftMap.
        List<GiftData> effects = getConfig().anim_effect;
        if (effects != null) {
            for (GiftData data : effects) {
                if (data.getId() == id) {
                    return data;
                }
            }
        }
        return null;
    }

    public String getGiftUrlById(long id) {
        GiftData gift = getGiftDataById(id);
        return gift != null ? gift.ig : null;
    }

    /**
     * Free gifts left, as the server last reported them.
     */
    public int getGiftCountById(long id) {
        Integer count = mGiftCount.get(id);
        // Ids that were never set report 0.
        return count != null ? count : 0;
    }

    public void setGiftCountById(long id, int count) {
        mGiftCount.put(id, count);
    }

    public LinkedBlockingDeque<GiftData> getGiftList() {
        List<GiftData> gifts = getConfig().gift;
        // Returns a copy, so changes to the deque leave the config untouched.
        return gifts != null ? new LinkedBlockingDeque<>(gifts) : new LinkedBlockingDeque<GiftData>();
    }

    public List<GiftData> getExpressList() {
        // Unlike getGiftList, this returns the config's own list, or a shared immutable empty list
        // when the field is null.
        return nonNull(getConfig().express);
    }

    public List<GiftCategory> getGiftCategories() {
        return nonNull(getConfig().category);
    }

    public List<GiftCategory> getAudioGiftCategories() {
        return nonNull(getConfig().audio_category);
    }

    public List<GiftData> getGameGiftList(String gameId) {
        List<GiftData> list = new ArrayList<>();
        Map<String, List<Long>> gameGifts = getConfig().game_gift;
        List<Long> ids = gameGifts != null ? gameGifts.get(gameId) : null;
        if (ids != null) {
            // Ids unknown to mGiftMap are skipped, so the list can be shorter than the configured
            // ids.
            for (Long id : ids) {
                GiftData gift = getGiftDataById(id);
                if (gift != null) {
                    list.add(gift);
                }
            }
        }
        return list;
    }

    public String getGameExplainText(String gameId) {
        Map<String, String> explains = getConfig().game_explain;
        return explains != null ? explains.get(gameId) : null;
    }

    public Map<String, String> getTemplate() {
        // Can be null, since it is not passed through nonNull.
        return getConfig().template;
    }

    public Map<Long, FrameAnimationData> getFrameAnimations() {
        return nonNull(getConfig().frame_anim);
    }

    public Map<Long, FrameAnimationData> getAlphaVideos() {
        return nonNull(getConfig().alpha_video);
    }

    public Map<Long, FrameAnimationData> getComboAnimations() {
        return nonNull(getConfig().combo_anim);
    }

    public Map<Long, FrameAnimationData> getExpressAnimations() {
        return nonNull(getConfig().express_anim);
    }

    public List<BarrageData> getBarrageList() {
        return nonNull(getConfig().barrage);
    }

    public Map<String, BarrageData> getBarrageMap() {
        Map<String, BarrageData> map = new LinkedHashMap<>();
        for (BarrageData data : getBarrageList()) {
            // Keyed by the t field. For a repeated t the later entry's value wins, while the
            // LinkedHashMap keeps the position of the first.
            map.put(data.t, data);
        }
        return map;
    }

    public long getBarragePrice(String type) {
        // Builds the whole map on each call; an unknown type costs 0.
        BarrageData data = getBarrageMap().get(type);
        return data != null ? data.p : 0;
    }

    /**
     * Replaces the text shown in the input of a barrage type.
     */
    public void updateBarrageMap(String type, String hint) {
        for (BarrageData data : getBarrageList()) {
            if (TextUtils.equals(data.t, type)) {
                // Changes the objects inside the cached config in place. The change is not written
                // to preferences and is lost when setConfig installs a new config.
                data.h = hint;
            }
        }
    }

    public BarrageDecorData getBarrageDecorData(String key) {
        Map<String, BarrageDecorData> decor = getConfig().barrage_decor;
        // A null key returns null instead of reaching the map.
        return decor != null && key != null ? decor.get(key) : null;
    }

    public List<LiveWidgetData> getLiveWidgetList(String key) {
        Map<String, List<LiveWidgetData>> widgets = getConfig().live_widget;
        List<LiveWidgetData> list = widgets != null ? widgets.get(key) : null;
        // A fresh copy on each call, empty when the key or the map is missing.
        return list != null ? new ArrayList<>(list) : new ArrayList<LiveWidgetData>();
    }

    public LiveDecoration getLiveDecoration(String key) {
        Map<String, LiveDecoration> decorations = getConfig().decoration;
        return decorations != null && key != null ? decorations.get(key) : null;
    }

    public Map<String, LevelData> getSceneDataMap() {
        return nonNull(getConfig().scene);
    }

    public Map<Long, MarketData> getMarketDataMap() {
        return nonNull(getConfig().market);
    }

    public EnterAnimateAttr getEnterConfigByLevel(int level) {
        Map<Integer, EnterAnimateAttr> enter = getConfig().enter;
        // The int level is boxed to an Integer key; a level absent from the map gives null.
        return enter != null ? enter.get(level) : null;
    }

    public List<GiftSendCount> getSendGiftCount() {
        return nonNull(getConfig().send_count);
    }

    public RedEnvelopesConfig getRedEnvelopesConfig() {
        return getConfig().red_envelopes;
    }

    public GiftBanner getGiftBoxBanner() {
        return getConfig().gift_box_banner;
    }

    public String getGiftBoxBackground() {
        return getConfig().gift_box_bg;
    }

    public boolean isFirstCharge() {
        return getConfig().first_charge;
    }

    public String getFirstChargeGuide() {
        return getConfig().first_charge_guide;
    }

    public String getFirstChargeBanner() {
        return getConfig().first_charge_banner;
    }

    public String getExitLiveRoomText() {
        return getConfig().exit_live_text;
    }

    public long getWechatPayMax() {
        long max = getConfig().wechat_pay_max;
        // A value of 0 or below means unset and becomes no limit. For example, a wechat_pay_max of
        // 0 gives Long.MAX_VALUE, while 5000 stays 5000.
        return max > 0 ? max : Long.MAX_VALUE;
    }

    public int getEnterMarqueeMinLevel() {
        return getConfig().enter_marquee_min_level;
    }

    public int getSuperUserMinLevel() {
        return getConfig().super_user_min_level;
    }

    public int getQbaPercent() {
        return getConfig().qba_percent;
    }

    public int getMinDoodleGiftCount() {
        return getConfig().min_doodle_count;
    }

    public int getMaxDoodleGiftCount() {
        return getConfig().max_doodle_count;
    }

    public boolean isJiaMingSpecOn() {
        return getConfig().jiaming_spec;
    }

    private static <T> List<T> nonNull(List<T> list) {
        // The empty fallbacks are immutable, so callers must not add to a list or map returned for
        // a missing field.
        return list != null ? list : Collections.<T>emptyList();
    }

    private static <K, V> Map<K, V> nonNull(Map<K, V> map) {
        return map != null ? map : Collections.<K, V>emptyMap();
    }
}
