/*
 * Connects a web page's rewardVideo plugin call to a rewarded video ad helper that the hosting
 * activity supplies. exec sends the open action to openRewardVideo. On the first open, that method
 * gets the helper from the current activity and loads it. It then shows the ad and reports the
 * outcome to the web callback. The ad listener records whether a reward was granted. When the ad
 * closes, it posts a completion request to the backend, and if that succeeds it tells the page
 * through reqWeb that the video closed. onDestroy releases the cached helper.
 */
package qsbk.app.business.cafe.plugin;

import android.app.Activity;
import android.util.Log;

import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.activity.SimpleWebActivity;
import qsbk.app.ad.reward.GDTRewardVideoHelper;
import qsbk.app.common.http.EncryptHttpTask;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.core.AsyncTask;
import qsbk.app.core.utils.Md5Utils;
import qsbk.app.core.web.plugin.Callback;
import qsbk.app.core.web.plugin.Plugin;
import qsbk.app.core.web.route.IWebResponse;

public class RewardVideoPlugin extends Plugin {
    private static final String TAG = "RewardVideoPlugin";
    public static final String MODEL = "rewardVideo";
    public static final String ACTION_OPEN = "openRewardVideo";//打开广点通激励视频
    public static final String ACTION_CLOSE = "closed";//广点通激励视频关闭回调,通知web

    private GDTRewardVideoHelper mGdtRewardVideoHelper;
    @Override
    public void exec(String action, JSONObject data, Callback callback) throws JSONException {
        // Any other action is ignored, and its callback never receives a result.
        if (ACTION_OPEN.equals(action)){
            openRewardVideo(callback);
        }
    }

    private void openRewardVideo(Callback callback) {
        Activity activity = mContext.getCurActivity();
        // Only a SimpleWebActivity host can show the ad; with any other activity, nothing is sent
        // back through the callback.
        if (activity instanceof SimpleWebActivity){
            // The helper is cached in the field, so loadAD runs only on the first successful open
            // and later opens go straight to showAD.
            if (mGdtRewardVideoHelper == null){
                if (activity instanceof RewardVideoHelper){
                    mGdtRewardVideoHelper = ((RewardVideoHelper) activity).getGdtRewardVideoHelper(getGdtRewardVideoADListener(((SimpleWebActivity) activity)));
                }
                // This covers both an activity that lacks the interface and one that returns null;
                // either way the callback gets no result.
                if (mGdtRewardVideoHelper == null){
                    Log.e(TAG,"目标Activity 没有实现RewardVideoHelper 接口");
                    return;
                }
                mGdtRewardVideoHelper.loadAD();
            }

            GDTRewardVideoHelper.State showAD = mGdtRewardVideoHelper.showAD();
            // The page receives 0 for success, or 1 together with the helper's message.
            if (showAD.getCode() == GDTRewardVideoHelper.State.CODE_SUCCESS){
                callback.sendResult(0,null,"");
            } else {
                callback.sendResult(1, showAD.getMsg(),"");
            }

        }
    }

    private RewardVideoADListener getGdtRewardVideoADListener(final SimpleWebActivity activity) {
        return new RewardVideoADListener() {
            // Each listener keeps its own flag, which onReward sets and onADClose consumes.
            private boolean mRewarded;

            @Override
            public void onADLoad() {

            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onADShow() {

            }

            @Override
            public void onADExpose() {

            }

            @Override
            public void onReward() {
                mRewarded = true;
            }

            @Override
            public void onADClick() {

            }

            @Override
            public void onVideoComplete() {

            }

            @Override
            public void onADClose() { //在这里发完成广告
                // Closing an ad that never granted a reward sends no request.
                if (!mRewarded) {
                    return;
                }
                // Clearing the flag before sending means a repeated close without a fresh reward
                // cannot post a second completion.
                mRewarded = false;
                String backendURL = Constants.MISSION_REEARD_VIDEO_COMPLETE;
                EncryptHttpTask httpTask = new EncryptHttpTask(backendURL, backendURL, new HttpCallBack() {
                    @Override
                    public void onSuccess(String data, JSONObject jsonObject) {
                        Log.e(RewardVideoPlugin.class.getSimpleName(), "onSuccess " + jsonObject);
                        //通知web
                        if (activity != null && !activity.isFinishing()) {
                            // The strings match MODEL and ACTION_CLOSE. The page is told only
                            // after the backend succeeds and while the activity is not finishing,
                            // and its reply is ignored.
                            activity.reqWeb("rewardVideo", "closed", null, new IWebResponse() {
                                @Override
                                public void webResponse(JSONObject jsonObject) throws JSONException {
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMsg) {
                        Log.e(RewardVideoPlugin.class.getSimpleName(), "onFailure " + errorMsg);
                    }
                });
                HashMap<String, Object> mapParams = new HashMap<>();
                String userId = QsbkApp.getLoginUserInfo().userId;
                mapParams.put("user_id", userId);
                mapParams.put("reward_amount", 150);
                mapParams.put("reward_name", "QbCoin");
                mapParams.put("unit_id", "YOUR_UNIT_ID");
                // trans_id is the first 24 characters of the MD5 of the user id followed by the
                // current millisecond time, so repeated rewards for one user get different ids.
                mapParams.put("trans_id", Md5Utils.encryptMD5(userId + "" + System.currentTimeMillis()).substring(0, 24));
                httpTask.setMapParams(mapParams);
                // The request runs on the shared thread pool, and its callbacks report the backend
                // result.
                httpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onError(AdError adError) {
            }
        };
    }

    @Override
    public void onDestroy() {
        // The helper exists only after an open has obtained it, so this check covers pages that
        // never opened an ad.
        if (mGdtRewardVideoHelper != null){
            mGdtRewardVideoHelper.onDestroy();
        }
    }

    /**
     * The host activity builds the helper around the listener this plugin passes in.
     */
    public interface RewardVideoHelper{//目标Activity 需要实现此接口来创建GDTRewardVideoHelper
        GDTRewardVideoHelper getGdtRewardVideoHelper(RewardVideoADListener adListener);
    }
}
