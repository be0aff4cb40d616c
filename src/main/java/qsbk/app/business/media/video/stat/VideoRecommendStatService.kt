/*
 * Sends one merged watch record from the background. start puts the record and its e1, e2, e3 and
 * content strings into an Intent and starts the service, ignoring any exception. onHandleIntent
 * needs all five extras. A record whose watch time is at or below the manager's limit goes to
 * StatSDK as "watch_video" and to Statistic as "videoDuration". A record over the limit, or a DATA
 * extra of another type, goes to StatSDK as "watch_video_dirty" only. Each StatSDK event is
 * followed by forceReport.
 */
package qsbk.app.business.media.video.stat

import android.app.IntentService
import android.content.Context
import android.content.Intent

import com.growingio.android.sdk.autoburry.VdsAgent
import com.cytatro.statsdk.StatSDK

import qsbk.app.utils.DebugUtil
import qsbk.app.utils.LogUtil
import qsbk.app.utils.Statistic

class VideoRecommendStatService(name: String) : IntentService(name) {

    /**
     * The no-argument constructor is needed because Android creates the service by reflection.
     */
    constructor() : this("视频推荐上报service")

    companion object {
        const val TAG = "qsbk.video"
        const val DATA = "data"
        const val E1 = "e1"
        const val E2 = "e2"
        const val E3 = "e3"
        const val CONTENT = "content"

        fun start(context: Context, data: VideoRecommondDataModel) {
            // If building or starting the Intent throws, the record is dropped with nothing
            // logged.
            try {
                val intent = Intent(context, VideoRecommendStatService::class.java)
                intent.putExtra(DATA, data)
                intent.putExtra(E1, data.e1())
                intent.putExtra(E2, data.e2())
                intent.putExtra(E3, data.e3())
                intent.putExtra(CONTENT, data.content())
                context.startService(intent)
            } catch (ignore: Exception) {
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Passes the start call to VdsAgent before IntentService queues the intent.
        VdsAgent.onServiceStartCommand(this, intent, flags, startId)
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) {
            DebugUtil.error("$TAG", "上报推荐系统失败，intent为null")
            return
        }

        val e1 = intent.getStringExtra(E1)
        val e2 = intent.getStringExtra(E2)
        val e3 = intent.getStringExtra(E3)
        val content = intent.getStringExtra(CONTENT)
        val data = intent.getSerializableExtra(DATA)

        // If any extra is missing, nothing is reported or logged.
        if (e1 != null && e2 != null && e3 != null && content != null && data != null) {
            if (data is VideoRecommondDataModel) {
                // The limit is inclusive: 1000000 ms is sent as normal, and 1000001 ms is sent as
                // dirty.
                if (data.videoTotalWatchMillis <= VideoRecommendStatManager.STAT_VIDEO_MAX_THRESHOLDS) {
                    statVideoData(e1, e2, e3, content)
                    gioStatVideo(data)
                    return
                }
            }
            // Also reached when DATA is not a VideoRecommondDataModel.
            statVideoDataDirty(e1, e2, e3, content)
            LogUtil.e("$TAG", "上报视频播放到growingio失败，大于STAT_VIDEO_MAX_THRESHOLDS：" + data.toString())

        }
    }

    private fun statVideoDataDirty(e1: String, e2: String, e3: String, content: String) {
        LogUtil.e("$TAG", "上报脏数据推荐系统：$e1 -> $e2 -> $e3 ($content)")
        StatSDK.onEvent(applicationContext, "watch_video_dirty", "qiushi", e1, e2, e3)
        StatSDK.forceReport(applicationContext)
    }

    private fun statVideoData(e1: String, e2: String, e3: String, content: String) {
        LogUtil.e("$TAG", "上报推荐系统：$e1 -> $e2 -> $e3 ($content)")
        StatSDK.onEvent(applicationContext, "watch_video", "qiushi", e1, e2, e3)
        StatSDK.forceReport(applicationContext)
    }

    private fun gioStatVideo(data: VideoRecommondDataModel) {
        LogUtil.e("$TAG", "上报视频播放到growingio：" + data.toString())
        // Builds the parameters from the id, scene, total duration, summed watch time and final
        // position.
        val params = Statistic.getVideoPlayDurationParams(
                data.id, data.scene, data.videoTotalDurationMillis, data.videoTotalWatchMillis, data.videoCurDurationMillis
        )
        Statistic.getInstance().onEvent(applicationContext, "videoDuration", params)
    }

}
