/*
 * Wraps one RewardVideoAD so that several listeners receive its callbacks, and so that showing is
 * allowed only when the ad has loaded, has not been shown and has not expired. init must run
 * first: it builds the listener wrapper, registers the first listener and creates the ad. Before
 * init, loadAD and listener add/remove do nothing, and showAD returns ERR_NOT_LOADED. The inner
 * wrapper is the only listener the ad gets. It sets the adLoaded and videoCached flags that showAD
 * reads, then passes every callback on to the registered listeners in the order they were added.
 */
package qsbk.app.ad.reward;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GDTRewardVideoHelper {
    public static final String APP_ID = "YOUR_GDT_APP_ID";
    public static final String POS_ID = "YOUR_GDT_POS_ID";
    private static final String TAG = "GDTRewardVideoHelper";


    private RewardVideoAD rewardVideoAD;
    private RewardVideoADListenerWrapper rewardVideoADListenerWrapper;
    private boolean adLoaded;
    private boolean videoCached;
    /**
     * Makes init run once per helper; a later init call keeps the first ad and context.
     */
    private boolean hasInited = false;

    public GDTRewardVideoHelper() {
    }

    public void init(Context context, RewardVideoADListener rewardVideoADListener) {
        // A listener passed to a second init is not registered here; use addRewardVideoADListener
        // for that.
        if (hasInited) {
            return;
        }
        rewardVideoADListenerWrapper = new RewardVideoADListenerWrapper();
        rewardVideoADListenerWrapper.addRewardVideoADListener(rewardVideoADListener);
        rewardVideoAD = new RewardVideoAD(context, APP_ID, POS_ID, rewardVideoADListenerWrapper);
        adLoaded = false;
        videoCached = false;
        hasInited = true;
    }

    /**
     * Null listeners are rejected here, and the wrapper drops duplicates.
     */
    public void addRewardVideoADListener(RewardVideoADListener listener){
        if (rewardVideoADListenerWrapper != null && listener!=null)
            rewardVideoADListenerWrapper.addRewardVideoADListener(listener);
    }

    public void removeRewardVideoADListener(RewardVideoADListener listener){
        if (rewardVideoADListenerWrapper != null)
            rewardVideoADListenerWrapper.removeRewardVideoADListener(listener);
    }

    /**
     * Outcomes come back through the wrapper's onADLoad, onVideoCached or onError, which set the
     * flags that showAD checks.
     */
    public void loadAD() {
        if (rewardVideoAD != null)
            rewardVideoAD.loadAD();
    }

    public boolean hasShown(){
        return rewardVideoAD != null && rewardVideoAD.hasShown();
    }

    public boolean isAdLoaded(){
        return adLoaded && rewardVideoAD != null;
    }

    public boolean isVideoCached(){
        return videoCached && rewardVideoAD != null;
    }


    /**
     * Empties the listener list, so later ad callbacks reach no caller listener, though the
     * wrapper still updates the flags.
     */
    public void onDestroy(){
        if (rewardVideoADListenerWrapper!=null){
            rewardVideoADListenerWrapper.wrappers.clear();
        }
    }

    public State showAD() {
        State state;
        // Either flag is enough to continue, so an ad that has loaded but whose video is not yet
        // cached can still be shown.
        if (!isAdLoaded() && !isVideoCached()) {
            state = State.ERR_NOT_LOADED;
        } else if (rewardVideoAD.hasShown()) {
            state = State.ERR_SHOWN;
        } else {
            long delta = 1000; // 距过期时间预留的余量，单位毫秒
            // The expiry timestamp is compared with SystemClock.elapsedRealtime, so it is on the
            // boot-relative clock; if the ad expires at elapsed 50000 ms, it can be shown only
            // while now is below 49000.
            if (SystemClock.elapsedRealtime() < rewardVideoAD.getExpireTimestamp() - delta) {
                rewardVideoAD.showAD();
                state = State.SUCCESS;
            } else {
                state = State.ERR_EXPIRE;
            }
        }
        // Every outcome, success included, is logged at error level with its State message.
        Log.e(TAG, state.getMsg());
        return state;
    }

    /**
     * Non-static so it can write the outer adLoaded and videoCached flags and read rewardVideoAD
     * for logging.
     */
    private class RewardVideoADListenerWrapper implements RewardVideoADListener {

        private List<RewardVideoADListener> wrappers;

        RewardVideoADListenerWrapper(){
            wrappers = new ArrayList<>();
        }

        public void addRewardVideoADListener(RewardVideoADListener listener){
            // contains uses equals, so adding the same listener twice still gives one callback per
            // event.
            if (!wrappers.contains(listener)){
                wrappers.add(listener);
            }
        }

        public void removeRewardVideoADListener(RewardVideoADListener listener){
            wrappers.remove(listener);
        }

        @Override
        public void onADLoad() {
            // The flag is set before listeners are called, so a listener that calls showAD from
            // onADLoad passes the load check.
            adLoaded = true;
            for (RewardVideoADListener listener: wrappers){
                if (listener!=null)
                    listener.onADLoad();
            }
            // Turns the boot-relative expiry into wall-clock time as now + (expire − elapsedNow);
            // an ad expiring 60000 ms after the current elapsed time logs a Date one minute ahead.
            String expireTips = "load ad success ! expireTime = " + new Date(System.currentTimeMillis() + rewardVideoAD.getExpireTimestamp() - SystemClock.elapsedRealtime());
            Log.d(TAG, expireTips + " , eCPM = " + rewardVideoAD.getECPM() + " , eCPMLevel = " + rewardVideoAD.getECPMLevel());
        }

        @Override
        public void onVideoCached() {
            // Set before the listeners run, for the same reason as adLoaded.
            videoCached = true;
            for (RewardVideoADListener listener: wrappers){
                if (listener!=null)
                    listener.onVideoCached();
            }
            Log.i(TAG, "onVideoCached");
        }


        @Override
        public void onADShow() {
            for (RewardVideoADListener listener: wrappers){
                if (listener!=null)
                    listener.onADShow();
            }
            Log.i(TAG, "onADShow");
        }

        @Override
        public void onADExpose() {
            for (RewardVideoADListener listener: wrappers){
                if (listener!=null)
                    listener.onADExpose();
            }
            Log.i(TAG, "onADExpose");
        }

        @Override
        public void onReward() {
            for (RewardVideoADListener listener: wrappers){
                if (listener!=null)
                    listener.onReward();
            }
            Log.i(TAG, "onReward");
        }

        @Override
        public void onADClick() {
            for (RewardVideoADListener listener: wrappers){
                if (listener!=null)
                    listener.onADClick();
            }
            Log.i(TAG, "onADClick clickUrl: " + (String) rewardVideoAD.getExts().get("clickUrl"));
        }

        @Override
        public void onVideoComplete() {
            for (RewardVideoADListener listener: wrappers){
                if (listener!=null)
                    listener.onVideoComplete();
            }
            Log.i(TAG, "onVideoComplete");
        }

        @Override
        public void onADClose() {
            for (RewardVideoADListener listener: wrappers){
                if (listener!=null)
                    listener.onADClose();
            }
            Log.i(TAG, "onADClose");
        }

        @Override
        public void onError(AdError adError) {
            // Listeners get the AdError unchanged before the code and message are logged.
            for (RewardVideoADListener listener: wrappers){
                if (listener!=null)
                    listener.onError(adError);
            }
            final String log = String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s",
                    adError.getErrorCode(), adError.getErrorMsg());
            Log.i(TAG, log);
        }
    }


    /**
     * 返回结果
     */
    public static class State implements Serializable {

        /**
         * Code 0 means success and each failure has its own negative code; showAD returns one of
         * these four shared instances.
         */
        public static int CODE_SUCCESS = 0;
        public static final State SUCCESS = new State(CODE_SUCCESS, "成功展示视频广告！");

        public static int CODE_ERR_EXPIRE = -1;
        public static final State ERR_EXPIRE = new State(CODE_ERR_EXPIRE, "视频广告已过期，请再次请求广告后进行广告展示！");

        public static int CODE_ERR_SHOWN = -2;
        public static final State ERR_SHOWN = new State(CODE_ERR_SHOWN, "此条广告已经展示过，请再次请求广告后进行广告展示！");

        public static int CODE_ERR_NOT_LOADED = -3;
        public static final State ERR_NOT_LOADED = new State(CODE_ERR_NOT_LOADED, "正在加载视频！");
        private final String msg;
        private final int code;

        /**
         * Private, so callers cannot build States of their own.
         */
        private State(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }

        public int getCode() {
            return code;
        }
    }


    /**
     * Implements every callback as a no-op, so a caller can subclass it and override only the
     * events it needs.
     */
    public static class SimpleRewardVideoADListener implements RewardVideoADListener{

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

        }

        @Override
        public void onADClick() {

        }

        @Override
        public void onVideoComplete() {

        }

        @Override
        public void onADClose() {

        }

        @Override
        public void onError(AdError adError) {

        }
    }



}
