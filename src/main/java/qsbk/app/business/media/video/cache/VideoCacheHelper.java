/*
 * Pre-caches the start of a video URL, but only when the current player is the ExoPlayer-based
 * one; other players get nothing cached.
 */
package qsbk.app.business.media.video.cache;

import qsbk.app.business.media.common.QBPlayerManager;
import qsbk.app.business.media.video.exo.ExoHelper;
import qsbk.app.business.media.video.exo.QBExoPlayer;

public class VideoCacheHelper {

    public static int DEFAULT_VIDEO_CACHE_SIZE = 1 * 1024 * 1024;

    public static void cache(String url) {
        // Zero makes ExoHelper fall back to DEFAULT_VIDEO_CACHE_SIZE, 1 MiB.
        cache(url, 0);
    }

    public static void cache(String url, int bytesCache) {
        if (QBPlayerManager.getInstance().getPlayer() instanceof QBExoPlayer) {
            ExoHelper.preCachePart(url, bytesCache);
        }
    }
}
