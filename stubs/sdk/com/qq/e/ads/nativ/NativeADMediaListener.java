// Stand-in for the GDT ads SDK's video event listener.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

public interface NativeADMediaListener {
    void onVideoInit();

    void onVideoLoading();

    void onVideoReady();

    void onVideoLoaded(int videoDuration);

    void onVideoStart();

    void onVideoPause();

    void onVideoStop();

    void onVideoClicked();

    void onVideoResume();

    void onVideoCompleted();

    void onVideoError(AdError error);
}
