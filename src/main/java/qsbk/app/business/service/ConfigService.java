/*
 * Background job that refreshes the remote app configuration at most once per server-given
 * interval. onHandleWork compares the stored last-fetch time, interval and app version to decide
 * whether to fetch. getConfig records the current version, then on its own thread downloads the
 * config JSON and writes flags into shared preferences, report reasons, recommendation switches
 * and list-fragment statics. It then stamps the fetch time and posts a config-changed bus event.
 * In every case the thread ends by messaging the handler, which stops the service.
 */
package qsbk.app.business.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.SafeJobIntentService;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.IndexConfig;
import qsbk.app.QsbkApp;
import qsbk.app.business.report.ReportUtils;
import qsbk.app.business.share.shared.RecommendUtil;
import qsbk.app.common.exception.CytatroException;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.qarticle.QiushiListFragment;
import qsbk.app.utils.HttpClient;
import qsbk.app.utils.SharePreferenceUtils;

public class ConfigService extends SafeJobIntentService {
    /**
     * Preference keys; the stored time and interval are both in seconds.
     */
    private static String LAST_VERIFY_CONFIG_TIME = "lastVerifyConfigTime";
    private static String CONFIG_INTERVAL = "config_interval";
    private static String VERSION_UPDATE = "config_version_update";
    public static final String AD_VIDEO_CLICK_TYPE = "video_rsp_type";
    public static final int AD_VIDEO_CLICK_BOTTOM = 0;
    public static final int AD_VIDEO_CLICK_FULL = 1;
    public static final int AD_VIDEO_CLICK_BUTTON = 2;
    /**
     * Created with no Looper argument, so it runs on the thread that constructs the service;
     * stopSelf is called there once the fetch thread is done.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ConfigService.this.stopSelf();
        }
    };

    public static boolean openVimmersiveComment() {
        // Only a stored value of 1 turns the feature on; getConfig writes 0 when the server omits
        // the key.
        return SharePreferenceUtils.getSharePreferencesIntValue("immersive_comment_view") == 1;
    }
    public static boolean openNewUserShowAd() {
        return SharePreferenceUtils.getSharePreferencesIntValue("ad_view") == 1;
    }

    /**
     * Every enqueueWork call for this service passes this same job id.
     */
    static final int JOB_ID = 1;

    static public void enqueueWork(Context context, Intent work) throws IllegalArgumentException {
        enqueueWork(context, (Class)ConfigService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        String lastUpdate = SharePreferenceUtils.getSharePreferencesValue(LAST_VERIFY_CONFIG_TIME);
        String interval = SharePreferenceUtils.getSharePreferencesValue(CONFIG_INTERVAL);
        boolean update = false;
        String versionName = SharePreferenceUtils.getSharePreferencesValue(VERSION_UPDATE);
        // A missing time or interval forces a fetch. Otherwise a fetch happens when the elapsed
        // seconds exceed the interval or the app version changed: last 1000, interval 3600, now
        // 5000 gives 4000 > 3600, so it fetches. A non-numeric stored value makes Long.valueOf
        // throw.
        if (!TextUtils.isEmpty(lastUpdate) && !TextUtils.isEmpty(interval)) {
            long lasttime = Long.valueOf(lastUpdate);
            long intervalInt = Long.valueOf(interval);
            update = System.currentTimeMillis() / 1000 - lasttime > intervalInt || !TextUtils.equals(versionName, Constants.localVersionName);
        } else {
            update = true;
        }
        // Test mode fetches on every run regardless of timing.
        if (update || Constants.isTestMode) {
            getConfig();
        } else {
            stopSelf();
        }
    }



    private void getConfig() {
        // The version is recorded before the request, so after an upgrade a failed fetch no longer
        // triggers a refresh by version; only the interval or a missing timestamp will.
        SharePreferenceUtils.setSharePreferencesValue(VERSION_UPDATE, Constants.localVersionName);
        new Thread("qbk-ConfigSrv") {
            @Override
            public void run() {
                try {
                    String r = HttpClient.getIntentce().get(Constants.CONFIG);
                    JSONObject result = new JSONObject(r);
                    // A missing "ol" object throws JSONException and skips every later step, so
                    // nothing below is written and the timestamp is not advanced.
                    JSONObject ol = result.getJSONObject("ol");
                    String lastVer = SharePreferenceUtils.getSharePreferencesValue("version");
                    // The server's duration is stored as seconds, matching the seconds-based check
                    // in onHandleWork.
                    SharePreferenceUtils.setSharePreferencesValue(CONFIG_INTERVAL, String.valueOf(ol.getInt("duration")));
                    // When the key is absent the stored flag resets to "0", but QsbkApp.reportable
                    // is only updated when the key is present.
                    if (!result.isNull("image-reportable")) {// for image reportable
                        String reportable = result.getString("image-reportable");
                        SharePreferenceUtils.setSharePreferencesValue("image-reportable", reportable);
                        QsbkApp.reportable = reportable.equals("1");
                    } else {
                        SharePreferenceUtils.setSharePreferencesValue("image-reportable", "0");
                    }
                    if (!result.isNull("report_card_show")) {// for show report card list
                        SharePreferenceUtils.setSharePreferencesValue("report_card_show", result.getInt("report_card_show"));
                    } else {
                        SharePreferenceUtils.setSharePreferencesValue("report_card_show", 0);
                    }
                    // An absent gray_config resets all three values to 0. Within it, optInt gives
                    // 0 for a missing click type, which is AD_VIDEO_CLICK_BOTTOM.
                    if(!result.isNull("gray_config")) {
                        JSONObject grayConfig = result.getJSONObject("gray_config");
                        if(!grayConfig.isNull("list_comment_view")) {
                            SharePreferenceUtils.setSharePreferencesValue("list_comment_view", grayConfig.getInt("list_comment_view"));
                        } else {
                            SharePreferenceUtils.setSharePreferencesValue("list_comment_view", 0);
                        }
                        if(!grayConfig.isNull("immersive_comment_view")) {
                            SharePreferenceUtils.setSharePreferencesValue("immersive_comment_view", grayConfig.getInt("immersive_comment_view"));
                        } else {
                            SharePreferenceUtils.setSharePreferencesValue("immersive_comment_view", 0);
                        }
                        SharePreferenceUtils.setSharePreferencesValue(AD_VIDEO_CLICK_TYPE, grayConfig.optInt(AD_VIDEO_CLICK_TYPE));
                    } else {
                        SharePreferenceUtils.setSharePreferencesValue("list_comment_view", 0);
                        SharePreferenceUtils.setSharePreferencesValue("immersive_comment_view", 0);
                        SharePreferenceUtils.setSharePreferencesValue(AD_VIDEO_CLICK_TYPE, 0);
                    }


                    // Unlike the flags above, these keys are applied only when present; otherwise
                    // the old stored values stay.
                    if (!result.isNull("report-article")) {
                        String rep = result.getString("report-article");
                        SharePreferenceUtils.setSharePreferencesValue("report-article", rep);
                        ReportUtils.reset(rep);
                    }
                    if (!result.isNull("auto_disconnect_time")) {
                        // The server sends seconds: 30 becomes 30000 ms.
                        int disconnectTime = result.getInt("auto_disconnect_time") * 1000;//转换为毫秒
                        QsbkApp.getInstance().setAutoDisconnectTime(disconnectTime);
                    }
                    if (!result.isNull("promote_inform")) {
                        JSONArray promote = result.getJSONArray("promote_inform");
                        SharePreferenceUtils.setSharePreferencesValue("promote_inform", promote.toString());
                    }
                    if (!result.isNull("ns_splash_ad")) {
                        boolean splashAd = result.getBoolean("ns_splash_ad");
                        SharePreferenceUtils.setSharePreferencesValue("ns_splash_ad", splashAd);
                    }

                    // has is true even for a JSON null, in which case optInt passes 0.
                    if (result.has("rcmd_g")) {
                        RecommendUtil.setHasGroup(result.optInt("rcmd_g"));
                    }
                    if (result.has("rcmd_ct")) {
                        RecommendUtil.setHasCircleTopic(result.optInt("rcmd_ct"));
                    }
                    if (result.has("rcmd_l")) {
                        RecommendUtil.setHasLive(result.optInt("rcmd_l"));
                    }
                    // Circle videos mixed into the video feed: on or off, and every how many posts.
                    if (result.has("circle_video")) {
                        JSONObject circleVideo = result.getJSONObject("circle_video");
                        QiushiListFragment.showCircleVideo = circleVideo.optInt("show") == 1;
                        // Missing intervals keep the fragment's current values.
                        QiushiListFragment.circleWifiPosition = circleVideo.optInt("wifi_interval", QiushiListFragment.circleWifiPosition);
                        QiushiListFragment.circle4GPosition = circleVideo.optInt("mobile_interval", QiushiListFragment.circle4GPosition);
                    }
                    if(!result.isNull("ad_view")) {
                        SharePreferenceUtils.setSharePreferencesValue("ad_view", result.optInt("ad_view"));
                    } else {
                        SharePreferenceUtils.setSharePreferencesValue("ad_view", 0);
                    }

                    // The whole response is also handed to IndexConfig to store its own keys.
                    IndexConfig.getInstance().writeJson2kv(result);
                    // Written only after every step above succeeded, so a parse or request failure
                    // leaves the previous timestamp in place.
                    SharePreferenceUtils.setSharePreferencesValue(LAST_VERIFY_CONFIG_TIME, "" + System
                            .currentTimeMillis() / 1000);
                    // Listeners are notified only after all new values are stored.
                    RxBusUtils.post(RxBusUtils.Tag.BUS_EVENT_CONFIG_CHANGED, new Object());
                } catch (CytatroException | JSONException e) {

                } finally {
                    // Runs on success and on failure, so the service is always stopped on the
                    // handler's thread.
                    handler.obtainMessage().sendToTarget();
                }
            }
        }.start();
    }
}
