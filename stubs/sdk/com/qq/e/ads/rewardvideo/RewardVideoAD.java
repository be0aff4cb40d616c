// Stand-in for the GDT ads SDK's reward video: loads one plain ad; showing it plays the video through, rewards, and closes.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoAD {
    private static final long EXPIRE_MILLIS = 30 * 60 * 1000L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final RewardVideoADListener mListener;
    private final Map<String, Object> mExts = new HashMap<>();
    private long mExpireTimestamp;
    private boolean mLoaded;
    private boolean mShown;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        mListener = listener;
    }

    public void loadAD() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoaded = true;
                mShown = false;
                mExpireTimestamp = SystemClock.elapsedRealtime() + EXPIRE_MILLIS;
                mListener.onADLoad();
                mListener.onVideoCached();
            }
        });
    }

    /**
     * Shows no video. On the next main-thread pass it fires show, expose, complete, reward and
     * close in a row, where the GDT SDK opens a full-screen player and waits for the user.
     */
    public void showAD() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mLoaded || mShown) {
                    mListener.onError(new AdError(4014, "no ad loaded"));
                    return;
                }
                mShown = true;
                mListener.onADShow();
                mListener.onADExpose();
                mListener.onVideoComplete();
                mListener.onReward();
                mListener.onADClose();
            }
        });
    }

    public boolean hasShown() {
        return mShown;
    }

    public long getExpireTimestamp() {
        return mExpireTimestamp;
    }

    public int getECPM() {
        return -1;
    }

    public String getECPMLevel() {
        return "";
    }

    public Map<String, Object> getExts() {
        return mExts;
    }
}
