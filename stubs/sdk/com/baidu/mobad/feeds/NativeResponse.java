// Stand-in for Baidu mobads' native ad response.
package com.baidu.mobad.feeds;

import android.content.Context;
import android.view.View;

public interface NativeResponse {
    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImageUrl();

    String getBrandName();

    String getVideoUrl();

    String getAdMaterialType();

    int getMainPicWidth();

    int getMainPicHeight();

    boolean isDownloadApp();

    void handleClick(View view);

    void recordImpression(View view);

    void onStart(Context context);

    void onComplete(Context context);

    void onError(Context context, int what, int extra);
}
