/*
 * Video player view for circle list items that takes its configuration from a CircleArticle.
 * Assigning circle triggers updateCircle, which picks a size mode, applies a 230px width/height
 * cap and the aspect ratio, sets the video URL, and loads the preview image. The video's duration
 * is pushed into the control view both after each circle update and after each player change, so
 * it is shown whichever happens last.
 */
package qsbk.app.business.media.video

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

import qsbk.app.R
import qsbk.app.business.media.common.QBBasePlayer
import qsbk.app.common.widget.AspectRatioImageView
import qsbk.app.image.FrescoImageloader
import qsbk.app.model.qycircle.CircleArticle
import qsbk.app.utils.UIHelper

/**
 * Describe：秋园列表视频播放控件
 */
open class CircleListPlayerView : QBPlayerView {

    /**
     * Assigning here, including null, immediately reconfigures the view.
     */
    var circle: CircleArticle? = null
        set(value) {
            field = value
            updateCircle()
        }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun init(attrs: AttributeSet?, defStyleAttr: Int) {
        super.init(attrs, defStyleAttr)
        minWidth = 0
    }

    open fun updateCircle() {
        if (circle != null) {
            if (circle!!.video != null) {
                // Ratios above 1 (wider than tall) use mode 3, otherwise mode 2. A 16:9 video,
                // about 1.78, gets mode 3, and a square 1.0 gets mode 2.
                videoSizeMode = when (circle!!.video!!.aspectRatio > 1) {
                    true -> 3 //横视频
                    else -> 2 //竖视频
                }
                heightLimitMode = 2

                maxWidth = UIHelper.getDimensionPixelSize(R.dimen.qb_px_230)
                maxHeight = UIHelper.getDimensionPixelSize(R.dimen.qb_px_230)

                val ratio =  circle?.video?.aspectRatio//get aspect ratio
                setAspectRatio(ratio!!.toFloat())

                val source = circle?.video?.highUrl
                setVideo(source)
            } else {
                // With no video, an empty URL is set instead of keeping the previous item's
                // source.
                setVideo("")
            }
        } else {
            setVideo("")
        }
        // The preview is loaded only when it is an AspectRatioImageView. A null URL, from a
        // missing circle or video, leaves the placeholder drawable.
        if (previewView is AspectRatioImageView) {
            FrescoImageloader.displayImage((previewView as AspectRatioImageView) as ImageView, when (circle != null) {
                true -> circle?.video?.picUrl
                else -> null
            }, resources.getDrawable(UIHelper.getDefaultImagePlaceHolder()))
        }
        updateWildDuration()
    }

    /**
     * Sets the control view's default duration from the video and refreshes its position display.
     * It does nothing when the circle, video or control view is missing.
     */
    fun updateWildDuration() {
        if (circle != null) {
            if (circle!!.video != null) {
                if (controlView != null) {
                    controlView!!.defaultDuration = circle!!.video!!.duration
                }
                if (controlView != null) {
                    controlView!!.updatePosition()
                }
            }
        }
    }

    /**
     * The duration is applied again after every player change so the control view shows it for the
     * new player as well.
     */
    override fun setPlayer(newPlayer: QBBasePlayer?) {
        super.setPlayer(newPlayer)
        updateWildDuration()
    }

}
