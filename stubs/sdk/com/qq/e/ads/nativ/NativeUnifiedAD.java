// Stand-in for the GDT ads SDK's unified native ad loader: every load hands back one plain picture ad.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.Collections;
import java.util.List;

public class NativeUnifiedAD {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final NativeADUnifiedListener mListener;

    public NativeUnifiedAD(Context context, String appId, String posId, NativeADUnifiedListener listener) {
        mListener = listener;
    }

    /**
     * Ignores count and the ids passed to the constructor, and never calls onNoAD. Each call
     * delivers one fixed picture ad on the main thread, whereas the GDT SDK fetches up to count
     * ads from its server.
     */
    public void loadData(int count) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onADLoaded(Collections.<NativeUnifiedADData>singletonList(new PlainAd()));
            }
        });
    }

    private static class PlainAd implements NativeUnifiedADData {
        private NativeADEventListener mEventListener;
        private boolean mExposed;

        public String getTitle() {
            return "推广";
        }

        public String getDesc() {
            return "推广内容";
        }

        public String getImgUrl() {
            return "https://static.host.example/ad/image.jpg";
        }

        public String getIconUrl() {
            return "https://static.host.example/ad/icon.png";
        }

        public boolean isAppAd() {
            return false;
        }

        public int getAppStatus() {
            return 0;
        }

        public int getProgress() {
            return 0;
        }

        // 1: one picture with two texts
        public int getAdPatternType() {
            return 1;
        }

        public void resume() {
        }

        public void destroy() {
            mEventListener = null;
        }

        public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams, List<View> clickableViews) {
            if (clickableViews != null) {
                for (View view : clickableViews) {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mEventListener != null) {
                                mEventListener.onADClicked();
                            }
                        }
                    });
                }
            }
            // Reports exposure once, on the container's next message-queue pass, without the
            // on-screen visibility check the real SDK makes.
            container.post(new Runnable() {
                @Override
                public void run() {
                    if (!mExposed && mEventListener != null) {
                        mExposed = true;
                        mEventListener.onADExposed();
                    }
                }
            });
        }

        public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener) {
        }

        public void setNativeAdEventListener(NativeADEventListener listener) {
            mEventListener = listener;
        }
    }
}
