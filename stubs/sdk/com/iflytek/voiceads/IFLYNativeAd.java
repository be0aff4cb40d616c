// Stand-in for the iFLYTEK ads SDK's native ad loader: every load hands back one plain picture ad.
package com.iflytek.voiceads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Collections;

public class IFLYNativeAd {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final IFLYNativeListener mListener;

    public IFLYNativeAd(Context context, String adId, IFLYNativeListener listener) {
        mListener = listener;
    }

    /**
     * The count and ad id are ignored: the listener always gets a one-item list on the main
     * thread, and onAdFailed is never called.
     */
    public void loadAd(int count) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onADLoaded(Collections.<NativeADDataRef>singletonList(new PlainAd()));
            }
        });
    }

    private static class PlainAd extends NativeADDataRef {
        private boolean mExposed;

        public String getTitle() {
            return "推广";
        }

        public String getSubTitle() {
            return "推广内容";
        }

        public String getImage() {
            return "https://static.host.example/ad/image.jpg";
        }

        public String getIcon() {
            return "https://static.host.example/ad/icon.png";
        }

        public String getAdtype() {
            return "redirect";
        }

        public boolean onClicked(View view) {
            return true;
        }

        // True only for the first exposure, as the SDK reports each ad once.
        public boolean onExposured(View view) {
            if (mExposed) {
                return false;
            }
            mExposed = true;
            return true;
        }
    }
}
