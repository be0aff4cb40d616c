/*
 * Batches watch reports per video id in memory before they are sent. stat rejects bad records and
 * merges a repeat id into the stored entry. It stores a new id, but once two ids are held, a new
 * id first evicts and sends the oldest. Sending goes through VideoRecommendStatService.start. The
 * init block subscribes to foreground changes, and each time the app leaves the foreground, every
 * held entry is sent and the map is emptied.
 */
package qsbk.app.business.media.video.stat

import android.content.Context

import java.util.HashMap
import java.util.LinkedHashMap

import qsbk.app.activitylifecycle.AppFrontActivityLifecycleCallbacks
import qsbk.app.utils.AppContext
import qsbk.app.utils.LogUtil

object VideoRecommendStatManager {

    /**
     * Number of distinct ids held before the oldest is sent to make room.
     */
    private const val STAT_THRESHOLDS = 2
    /**
     * This limit is checked by VideoRecommendStatService, not here.
     */
    const val STAT_VIDEO_MAX_THRESHOLDS = 1000000L  // 百万毫秒，观看时长大于此，按脏数据上报
    const val TAG = "qsbk.video"
    /**
     * Insertion order lets entries.iterator().next() in stat return the earliest-stored id.
     */
    private var videoDataMap = LinkedHashMap<String, VideoRecommondDataModel>()

    /**
     * Runs once, on first access to the object, so the foreground subscription starts with the
     * first use.
     */
    init {
        register()
    }

    /**
     * 小视频播放上报服务器和GrowingIO统计
     */
    fun stat(context: Context, data: VideoRecommondDataModel) {

        // Records with zero or negative watch time are dropped, not stored.
        if (data.videoTotalWatchMillis <= 0) {
            LogUtil.w("$TAG", "【视频上报-异常数据】总观看时长为：" + data.videoTotalWatchMillis + "")
            return //忽略异常数据
        }

        if (data.videoTotalDurationMillis <= 0) {
            LogUtil.w("$TAG", "【视频上报-异常数据】视频总时长为0：" + data.videoTotalDurationMillis + "")
            return //忽略异常数据
        }

        // Clamps the position. For example, position 12000 with total 10000 becomes 10000.
        if (data.videoCurDurationMillis > data.videoTotalDurationMillis) {
            LogUtil.w("$TAG", "【视频上报-异常数据】视频当前播放时长大于视频总时长，" +
                    "videoCurDurationMillis：${data.videoCurDurationMillis}," +
                    "videoTotalDurationMillis：${data.videoTotalDurationMillis}")
            //强制改为视频最后的时长
            data.videoCurDurationMillis = data.videoTotalDurationMillis
        }

        if (videoDataMap.containsKey(data.id)) {
            //已存在
            val videoData = videoDataMap[data.id]
            if (videoData != null) {
                // Watch times add up: 3000 ms stored plus 2000 ms incoming gives 5000 ms. The
                // position is replaced only by a positive value, so a zero does not erase the last
                // known position.
                videoData.videoTotalWatchMillis += data.videoTotalWatchMillis
                if (data.videoCurDurationMillis > 0) {
                    videoData.videoCurDurationMillis = data.videoCurDurationMillis
                }
                videoData.scene = data.scene
                LogUtil.e("$TAG", "【视频合并-已存在-叠加-" + videoData.content + "】新的观看时长：" + data.videoTotalWatchMillis + "ms，" +
                        "合并后总观看时长：" + videoData.videoTotalWatchMillis + "ms，当前观看结束位置：" + data.videoCurDurationMillis + "ms。" +
                        "【合并后】" + videoData)
            }

        } else {
            //新视频
            if (videoDataMap.size >= STAT_THRESHOLDS) {
                val firstMapData = videoDataMap.entries.iterator().next()
                LogUtil.w("$TAG", "【视频上报-不同id入库-上报】取出第一个视频数据上报，然后移除：" + data.toString())
                statVideo(context, videoDataMap.remove(firstMapData.key))
            }
            LogUtil.w("$TAG", "【视频初次入库】$data")

            // Stores the incoming object itself, so later merges change this same instance.
            videoDataMap[data.id] = data
        }

    }

    private fun statVideo(context: Context, videoData: VideoRecommondDataModel?) {
        videoData?.let {
            VideoRecommendStatService.start(context, it)
        }
    }

    /**
     * Sends each entry and then empties the given map. Passing videoDataMap resets the whole
     * batch.
     */
    internal fun statAll(context: Context, collection: HashMap<String, VideoRecommondDataModel>) {
        collection.entries.forEach { entry ->
            statVideo(context, entry.value)
        }
        collection.clear()
    }

    @JvmStatic
    fun getInstance() = VideoRecommendStatManager

    /**
     * APP在后台，强制上报
     */
    private fun register() {
        LogUtil.d("$TAG", this.javaClass.simpleName + "register AppFrontActivityLifecycleCallbacks")

        // Each time an emitted state is not front, every held entry is sent, however few there
        // are.
        AppFrontActivityLifecycleCallbacks.register(AppContext.getContext()).subscribe {
            //APP不在前台了
            if (!it.isFront) {
                LogUtil.e("$TAG", "【app不在前台了】视频推荐上报，需要上报的数量：" + videoDataMap.size)
                VideoRecommendStatManager.getInstance().statAll(AppContext.getContext(), videoDataMap)
            }
        }

    }


}
