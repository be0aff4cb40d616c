/*
 * Base for video ad items, adding the video source, its width-to-height ratio, and callbacks for
 * playback start, errors, progress and completion.
 */
package qsbk.app.ad.feedsad;

import android.content.Context;

public abstract class BaseVideoAdItemData extends BaseAdItemData {

    public abstract String getVideo();

    /**
     * 视频宽高比
     *
     * @return 宽/高
     */
    public abstract float getVideoAspectRatio();

    public abstract void onStart(Context context);

    public abstract void onError(Context context, int i, int count);

    public abstract void onVideoProgress(int count);

    public abstract void onVideoPlayComplete(Context context);
}
