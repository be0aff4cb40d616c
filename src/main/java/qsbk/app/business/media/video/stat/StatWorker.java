/*
 * Measures how long one article's video is actually watched and reports that time when the player
 * stops or a different article is bound. Player callbacks drive the flow. Playing starts a timed
 * segment from elapsedRealtime. Buffering, pause and error add the open segment to the running
 * total. Reset (when something is pending) and end add the segment and then report through
 * statVideo, which clears the counters. The watch time, segment start and position fields are
 * shared by all callbacks, and article() reports the old article before switching, so it should be
 * called before the new article starts playing.
 */
package qsbk.app.business.media.video.stat;

import android.os.SystemClock;

import qsbk.app.QsbkApp;
import qsbk.app.business.media.common.IQBPlayer;
import qsbk.app.business.media.common.exception.IQBPlayException;
import qsbk.app.business.media.video.QBPlayerView;
import qsbk.app.business.media.video.VideoLoopStatistics;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.model.qarticle.Article;
import qsbk.app.utils.Statistic;

/**
 * 针对某个Article维度的“码点”收集器
 *
 * <pre>
 *     StatWorker
 *         .article
 *         .autoPlay
 * </pre>
 */
public class StatWorker extends QBPlayerView.OnMinutiaListener {
    private static final String TAG = StatWorker.class.getSimpleName();

    private String statTag;
    private Article article;
    private boolean isAutoPlay;

    /**
     * Sum of closed play segments in milliseconds; it only grows through increaseTotalTimillis and
     * only returns to 0 in resetVideoStat.
     */
    private long totalWatchMillis = 0L;                     // 总共播放时长
    /**
     * Zero means no segment is being timed; any positive value is an elapsedRealtime timestamp.
     */
    private long mElapsedRealtimeStart;                     // 本段播放开始的时间戳

    // ===========部分状态存储===========
    private long videoCurDuration = 0;
    private long videoTotalDuration = 0;

    public StatWorker(String statTag) {
        this.statTag = statTag;
    }

    public StatWorker article(Article article) {
        // Compares references, so binding the same instance again reports nothing; passing null
        // reports the current article and unbinds it.
        if (this.article != article) {
            statVideo(); // 上报视频
            this.article = article;
        }
        return this;
    }

    public StatWorker autoPlay(boolean autoPlay) {
        // Only read when the report is built, so the value at report time is what gets sent.
        this.isAutoPlay = autoPlay;
        return this;
    }

    @Override
    public void onPositionUpdate(long curDuration, long totalDuration) {
        super.onPositionUpdate(curDuration, totalDuration);
        // Non-positive updates are ignored, so the last positive position and duration survive a
        // reset of the player's position to 0.
        if (curDuration > 0) {
            this.videoCurDuration = curDuration;
        }

        if (totalDuration > 0) {
            this.videoTotalDuration = totalDuration;
        }
    }

    @Override
    public void onPlayStateChanged(IQBPlayer player, int oldState, int playState) {
        super.onPlayStateChanged(player, oldState, playState);
        switch (playState) {
            // State 0 only stops and reports when a play segment is being timed or watch time
            // is still unreported.
            case IQBPlayer.PlayState.STATE_RESET: {
                if (mElapsedRealtimeStart > 0 || totalWatchMillis > 0) {
                    onPlayStop();
                }
                break;
            }

            case IQBPlayer.PlayState.STATE_BUFFERING: {
                onPlayPause();
                break;
            }

            case IQBPlayer.PlayState.STATE_PLAYING: {
                onPlay();
                break;
            }

            case IQBPlayer.PlayState.STATE_PAUSE: {
                onPlayPause();
                break;
            }

            case IQBPlayer.PlayState.STATE_END: {
                onPlayStop();
                // The stop report runs first; the loop is counted only if the player still reports
                // the end state afterwards.
                if (player != null && player.getPlayState() == IQBPlayer.PlayState.STATE_END) {
                    onPlayEnd();
                }
                break;
            }
        }
    }

    @Override
    public void onFirstFrameRendered(IQBPlayer player) {
        super.onFirstFrameRendered(player);
        // Clears the counters and starts a segment at the first frame, so time before rendering is
        // not counted.
        resetVideoStat();
    }

    @Override
    public void onError(IQBPlayException eIn) {
        super.onError(eIn);
        onPlayPause();
    }

    /**
     * Adds the time since the segment start to the total. The start is cleared here, so a
     * second pause without a new play adds nothing.
     */
    private void increaseTotalTimillis() {
        if (mElapsedRealtimeStart > 0) {
            long mPlayTempMillis = SystemClock.elapsedRealtime() - mElapsedRealtimeStart;
            totalWatchMillis += mPlayTempMillis;
            mElapsedRealtimeStart = 0;
        }
    }

    private void statVideo() {
        if (article == null) return;
        String article_id = article.id;
        String content = article.getContentWithoutLabel();

        // An empty total means nothing was watched, so no report is sent and the counters are
        // kept.
        if (totalWatchMillis <= 0) {
            LogUtils.w(TAG, "上报视频，totalWatchMillis为空：" + totalWatchMillis);
            return; // 这种回调并不是有用的事件

        } else if (videoTotalDuration == 0) {
            // Falls back to the article's own duration when no positive total has come from
            // position updates.
            if (article != null && article.getVideoDurationMs() > 0) {
                videoTotalDuration = article.getVideoDurationMs();
            }
        }

        // Example: a total of 12000 against a duration of 10000 is replaced by the last position,
        // for instance 9500. If the duration is still 0, any positive total is replaced by the
        // last position.
        if (totalWatchMillis > videoTotalDuration) {
            LogUtils.w(TAG, "上报视频，播放时长超过总时长");
            totalWatchMillis = videoCurDuration;
        }

        if (statTag == null) statTag = "unknow";


        VideoRecommondDataModel model = VideoRecommondDataModel.build(article_id, totalWatchMillis,
                videoTotalDuration, videoCurDuration, isAutoPlay, statTag);
        model.setContent(content);
        VideoRecommendStatManager.getInstance().stat(QsbkApp.getInstance(), model);

        // Resetting also sets the segment start to now, so a later pause or stop counts time from
        // this report; videoTotalDuration is not cleared.
        resetVideoStat();
    }

    private void resetVideoStat() {
        this.totalWatchMillis = 0;
        this.videoCurDuration = 0;
        this.mElapsedRealtimeStart = SystemClock.elapsedRealtime();
    }

    private void logwVideo(String msg) {
        logVideo(msg, true);
    }

    private void logVideo(String msg) {
        logVideo(msg, true);
    }

    private void logVideo(String msg, boolean isLineStart) {
    }

    void onPlay() {
        // 开始统计本段播放时长
        mElapsedRealtimeStart = SystemClock.elapsedRealtime();
        logwVideo("onVideoPlaying");

        if (article != null) {
            // The play event is sent on every change into the playing state, including a resume
            // after buffering or pause.
            Statistic.getInstance().onEvent(QsbkApp.getInstance(), "videoPlay",
                    Statistic.getVideoPlayCountParams(article.id, statTag));
        }
    }

    private void onPlayPause() {
        increaseTotalTimillis();
        logwVideo("onVideoPaused");
    }

    private void onPlayStop() {
        increaseTotalTimillis();
        logwVideo("onVideoStop");

        statVideo();
    }

    /**
     * 视频播放结束：循环次数加一并上报循环播放统计
     */
    private void onPlayEnd() {
        // Mutates the shared Article, so the loop count persists on that object for any other user
        // of it.
        if (article != null) {
            article.loop++;
            int maxCount = article.generatePlayNumber();
            VideoLoopStatistics.getInstance().loopBatch(article.id, maxCount);
        }
    }

}
