// Stand-in for Baidu mobads' native ad loader: every request hands back one plain picture ad.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Collections;

public class BaiduNative {

    public interface BaiduNativeNetworkListener {
        void onNativeLoad(java.util.List<NativeResponse> responses);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mAdId;
    private BaiduNativeNetworkListener mListener;

    public BaiduNative(Context context, String adId, BaiduNativeNetworkListener listener) {
        mAdId = adId;
        mListener = listener;
    }

    public void makeRequest(final RequestParameters parameters) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                // The picture size just echoes the request (640x480 without parameters), where
                // Baidu's comes from the served ad.
                NativeResponse ad = new PlainAd(parameters == null ? 640 : parameters.getWidth(), parameters == null ? 480 : parameters.getHeight());
                mListener.onNativeLoad(Collections.singletonList(ad));
            }
        });
    }

    public void destroy() {
        mListener = null;
    }

    private static class PlainAd implements NativeResponse {
        private final int mWidth;
        private final int mHeight;

        PlainAd(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        public String getTitle() {
            return "推广";
        }

        public String getDesc() {
            return "推广内容";
        }

        public String getIconUrl() {
            return "https://static.host.example/ad/icon.png";
        }

        public String getImageUrl() {
            return "https://static.host.example/ad/image.jpg";
        }

        public String getBrandName() {
            return "推广";
        }

        public String getVideoUrl() {
            return null;
        }

        public String getAdMaterialType() {
            return "normal";
        }

        public int getMainPicWidth() {
            return mWidth;
        }

        public int getMainPicHeight() {
            return mHeight;
        }

        public boolean isDownloadApp() {
            return false;
        }

        /**
         * Clicks and impressions do nothing here; in Baidu's SDK handleClick opens the ad and
         * recordImpression reports the view.
         */
        public void handleClick(View view) {
        }

        public void recordImpression(View view) {
        }

        public void onStart(Context context) {
        }

        public void onComplete(Context context) {
        }

        public void onError(Context context, int what, int extra) {
        }
    }
}
