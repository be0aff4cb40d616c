// Stand-in for the NetEase game-centre SDK's image loader hook.
package com.netease.cg.center.sdk.imageloader;

import android.content.Context;
import android.widget.ImageView;

public interface NCGImageLoader {
    void showImage(Context context, ImageView imageView, String url);
}
