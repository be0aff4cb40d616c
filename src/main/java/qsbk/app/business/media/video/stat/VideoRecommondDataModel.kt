/*
 * Holds one video-watch record (item id, watched time, full length, stop position, autoplay flag,
 * scene) and turns it into strings for stat reporting. e1 gives a comma-joined line of the login
 * user id, the item id and the three times in seconds, e2 gives the scene, and content and
 * toString give a labelled dump. Records come from the primary constructor, a Boolean constructor
 * or the three build overloads, which default autoplay to 0 and scene to SCENE_LIST.
 */
package qsbk.app.business.media.video.stat

import qsbk.app.QsbkApp
import java.io.Serializable

/**
 * 视频播放时长进度
 */
data class VideoRecommondDataModel @JvmOverloads constructor(
    var id: String,
    var videoTotalWatchMillis: Long,
    var videoTotalDurationMillis: Long,
    var videoCurDurationMillis: Long,
    var autoPlay: Int = 0,
    @SCENE var scene: String = SCENE_LIST
) : Serializable {
    /**
     * Declared outside the constructor, so copy() does not carry it and equals and hashCode ignore
     * it; toString prints it, as "null" when unset.
     */
    var content: String? = null

    /**
     * Maps isAutoPlay to 1 or 0 and always uses SCENE_LIST as the scene.
     */
    constructor(
        id: String,
        videoTotalWatchMillis: Long,
        videoTotalDurationMillis: Long,
        videoCurDurationMillis: Long,
        isAutoPlay: Boolean
    ) : this(
        id,
        videoTotalWatchMillis,
        videoTotalDurationMillis,
        videoCurDurationMillis,
        if (isAutoPlay) 1 else 0,
        SCENE_LIST
    )

    // user id, item id and the three durations in seconds
    fun e1(): String {
        // Order is full length, watched time, then stop position, which is not the constructor
        // order; each is divided by 1000 and shown with one decimal. Example: id "a", watch 30000,
        // length 60000, stop 12345, no login gives "0,a, 60.0,30.0,12.3".
        return "${userid()}," +
            "$id, " +
            "${String.format("%.1f", videoTotalDurationMillis / 1000.0f)}," +
            "${String.format("%.1f", videoTotalWatchMillis / 1000.0f)}," +
            "${String.format("%.1f", videoCurDurationMillis / 1000.0f)}"
    }

    fun e2(): String = scene

    fun content(): String = toString()

    /**
     * Falls back to "0" when there is no logged-in user info.
     */
    fun userid(): String = QsbkApp.getLoginUserInfo()?.userId ?: "0"

    override fun toString(): String {
        var value = ""
        value += "用户ID(" + userid() + "),"
        value += "糗事ID(" + id + "),"
        value += "Content(" + content + "),"
        value += "视频总时长(" + videoTotalDurationMillis + "ms),"
        value += "视频观看总时长(" + videoTotalWatchMillis + "ms),"
        value += "视频观看结束位置(" + videoCurDurationMillis + "ms),"
        value += "是否自动播放(" + autoPlay + "),"
        value += "播放场景(" + scene + ")"
        return value
    }

    @Retention
    annotation class SCENE

    @Deprecated(
        "v11.4.0，先不加，确认后再加入",
        replaceWith = ReplaceWith("暂时不加，默认为空")
    )
    /**
     * Always returns an empty string.
     */
    fun e3(): String = ""

    /**
     * Compares the six constructor fields only, so two records that differ only in content are
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VideoRecommondDataModel) return false
        return id == other.id &&
            videoTotalWatchMillis == other.videoTotalWatchMillis &&
            videoTotalDurationMillis == other.videoTotalDurationMillis &&
            videoCurDurationMillis == other.videoCurDurationMillis &&
            autoPlay == other.autoPlay &&
            scene == other.scene
    }

    /**
     * Mixes the same six fields as equals with multiplier 31, so equal records get equal hashes.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + videoTotalWatchMillis.hashCode()
        result = 31 * result + videoTotalDurationMillis.hashCode()
        result = 31 * result + videoCurDurationMillis.hashCode()
        result = 31 * result + autoPlay.hashCode()
        result = 31 * result + scene.hashCode()
        return result
    }

    companion object {
        const val VIDEO_EVENT_KEY = "watch_video"
        const val VIDEO_EVENT_BEHAVIOR = "qiushi"

        /**
         * SCENE_LIST is the scene used whenever a caller gives none.
         */
        const val SCENE_LIST = "list"
        const val SCENE_DETAIL = "detail"
        const val SCENE_VIDEO = "video"
        const val SCENE_IMMERSION = "immersive"
        const val SCENE_FULL_TEXT = "fulltext"
        const val SCENE_IMAGE_SHOT = "imageshot"
        const val SCENE_SUGGEST = "suggest"
        const val SCENE_SEARCH_RESULT = "search_result"
        const val SCENE_FOLLOW = "follow"
        const val SCENE_QIUSHI_TOPIC = "qiushi_topic"
        const val SCENE_DAY = "day"

        /**
         * Turns isAutoPlay into 1 or 0 and keeps the given scene.
         */
        @JvmStatic
        fun build(
            id: String,
            videoTotalWatchMillis: Long,
            videoTotalDurationMillis: Long,
            videoCurDurationMillis: Long,
            isAutoPlay: Boolean,
            scene: String
        ): VideoRecommondDataModel {
            return VideoRecommondDataModel(
                id,
                videoTotalWatchMillis,
                videoTotalDurationMillis,
                videoCurDurationMillis,
                if (isAutoPlay) 1 else 0,
                scene
            )
        }

        @JvmStatic
        fun build(
            id: String,
            videoTotalWatchMillis: Long,
            videoTotalDurationMillis: Long,
            videoCurDurationMillis: Long,
            isAutoPlay: Boolean
        ): VideoRecommondDataModel {
            return VideoRecommondDataModel(
                id,
                videoTotalWatchMillis,
                videoTotalDurationMillis,
                videoCurDurationMillis,
                if (isAutoPlay) 1 else 0,
                SCENE_LIST
            )
        }

        @JvmStatic
        fun build(
            id: String,
            videoTotalWatchMillis: Long,
            videoTotalDurationMillis: Long,
            videoCurDurationMillis: Long
        ): VideoRecommondDataModel {
            // Uses autoplay 0 and scene SCENE_LIST.
            return VideoRecommondDataModel(
                id,
                videoTotalWatchMillis,
                videoTotalDurationMillis,
                videoCurDurationMillis,
                0,
                SCENE_LIST
            )
        }
    }
}
