/*
 * Binds an Article to a list-item video player. For a video or GIF article it sets the video URL,
 * the size limits, the preview image and, for portrait clips, a blurred backdrop; for any other
 * article it hides and resets the view. It then stores the article. If the article is non-null, it
 * gives the control view the article's duration and an end-or-reset state. A sound-switch listener
 * is only stored when set and is handed to the control view inside setArticle, so it must be
 * registered before setArticle to reach the current control view.
 */
package qsbk.app.business.media.video

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import com.facebook.imagepipeline.request.BasePostprocessor

import qsbk.app.QsbkApp
import qsbk.app.business.media.common.IQBPlayer
import qsbk.app.image.FrescoImageloader
import qsbk.app.image.ImageSizeHelper
import qsbk.app.image.ScalingBlurPostprocessor
import qsbk.app.model.qarticle.Article
import qsbk.app.utils.UIHelper

class QiushiListPlayerView2 : QBPlayerView {
    /**
     * The placeholder drawable is loaded once per view instance from the application's resources
     * and is reused for every preview image.
     */
    private val imageDefaultRes: Drawable = QsbkApp.getInstance().resources.getDrawable(UIHelper.getDefaultImagePlaceHolder())

    private var article: Article? = null
    private var mOnSoundSwitchClickListener: QiushiListVideoControlView.OnSoundSwitchClickListener? = null

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    fun setArticle(article: Article?) {
        if (article != null && (article.isVideoArticle || article.isGIFArticle)) {
            visibility = View.VISIBLE
            setVideo(article.videoUrl)
            val wh = ImageSizeHelper.getVideoWidthHeightMaxPix()
            val aspect = article.videoAspectratio
            // The height cap starts at the first element of the max size and shrinks only for
            // landscape or square clips. For example, 1080 with aspect 1.5 gives 720, while aspect
            // 0.75 keeps 1080.
            var maxHeight = wh[0]
            if (aspect >= 1) {
                maxHeight = (wh[0] / aspect).toInt()
            }
            // Mode 3 is chosen for aspect at or above 1 and mode 2 below it, using the same
            // threshold as the height cap and the backdrop.
            setVideoSizeMode(if (aspect >= 1) 3 else 2)
            setMaxHeight(maxHeight)
            setAspectRatio(aspect)
            setPreviewSizeAsVideo(true)
            val preView = previewView
            // The preview is loaded only when it is an ImageView, and it is requested at half the
            // screen width in both dimensions.
            if (preView != null && preView is ImageView) {
                FrescoImageloader.displayImage(preView, article.absPicPath, imageDefaultRes, false, UIHelper.getScreenWidth() / 2, UIHelper.getScreenWidth() / 2)
            }

            val backgroundView = backgroundView
            if (backgroundView != null) {
                // Only portrait clips (aspect below 1) show the backdrop: a blurred copy of the
                // cover behind the video. The backdrop is cast to ImageView without a check.
                if (article.videoAspectratio < 1) {
                    backgroundView.visibility = View.VISIBLE
                    //背景虚化
                    val blurProcessor = ScalingBlurPostprocessor(3, 32, 6)
                    val backgroundUrl = article.absPicPath
                    loadVideoImage(backgroundUrl, backgroundView as ImageView, blurProcessor)
                } else {
                    backgroundView.visibility = View.GONE
                }
            }
        } else {
            // This branch covers a null article and any article that is neither video nor GIF.
            visibility = View.GONE
            reset()
        }
        // The article is stored even when it is null or not playable, so a later call always
        // replaces the earlier binding.
        this.article = article
        val controlView = controlView
        if (controlView != null && article != null) {
            controlView.defaultDuration = article.videoDurationMs
            // If PlayWidgetManager reports this URL as finished, the controls open in the end
            // state; otherwise they open reset.
            controlView.updateState(if (PlayWidgetManager.isPlayComplete(article.videoUrl)) IQBPlayer.PlayState.STATE_END else IQBPlayer.PlayState.STATE_RESET)
            if (controlView is QiushiListVideoControlView && mOnSoundSwitchClickListener != null) {
                controlView.setOnSoundSwitchClickListener(mOnSoundSwitchClickListener!!)
            }
        }
    }

    private fun loadVideoImage(absImageUrl: String?, imageView: ImageView?, blurProcessor: BasePostprocessor) {
        // An empty URL or the literal text "null" in any case counts as missing. In that case the
        // image view is made INVISIBLE instead of loaded, so it keeps its layout space.
        if (!TextUtils.isEmpty(absImageUrl) && !"null".equals(absImageUrl!!, ignoreCase = true) && imageView != null) {
            FrescoImageloader.displayImage(imageView, absImageUrl, resources.getDrawable(UIHelper.getDefaultImagePlaceHolder()), null
                    , false, 9, blurProcessor
                    , false, UIHelper.getScreenWidth() / 3, UIHelper.getScreenWidth() / 3)
        } else if (imageView != null) {
            imageView.visibility = View.INVISIBLE
        }
    }

    /**
     * The listener only takes effect on the next setArticle call, which forwards it to a
     * QiushiListVideoControlView.
     */
    fun setOnSoundSwitchClickListener(listener: QiushiListVideoControlView.OnSoundSwitchClickListener) {
        this.mOnSoundSwitchClickListener = listener
    }

}
