/*
 * Sets up a small floating player view from an article. For a video or GIF article it sets the
 * video URL and caps the width and height. It picks a size mode from the aspect ratio, loads a
 * preview image and, for clips narrower than they are tall, a blurred backdrop. Any other article,
 * or null, calls reset(). After either branch, a non-null article sets the control bar's duration
 * and an end or reset state, based on PlayWidgetManager's record for the URL.
 */
package qsbk.app.business.media.video

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import com.facebook.imagepipeline.request.BasePostprocessor

import qsbk.app.business.media.common.IQBPlayer
import qsbk.app.image.FrescoImageloader
import qsbk.app.image.ScalingBlurPostprocessor
import qsbk.app.model.qarticle.Article
import qsbk.app.utils.UIHelper

class TinyWindowPlayerView2 : QBPlayerView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Runs the parent setup first, then sets minWidth to 0, so the later maxWidth and maxHeight
     * caps are the size limits set here.
     */
    override fun initWidget(layoutId: Int) {
        super.initWidget(layoutId)
        minWidth = 0
    }

    //加载缩略图
    fun setArticle(article: Article?) {
        // The safe calls send a null article to the else branch and reset(). Inside this branch
        // the article is non-null.
        if (article?.isVideoArticle() == true || article?.isGIFArticle() == true) {
            setVideo(article.videoUrl)
            // With a 1080-pixel screen, both caps are 432 pixels (1080 * 2 / 5, using integer
            // division).
            maxWidth = UIHelper.getScreenWidth() * 2 / 5
            maxHeight = UIHelper.getScreenWidth() * 2 / 5
            // Ratios of 1 or more pick mode 3 and smaller ratios pick 2. For example, 0.5625 picks
            // 2 and 1.0 picks 3.
            videoSizeMode = if (article.videoAspectratio >= 1) 3 else 2
            aspectRatio = article.videoAspectratio
            isPreviewSizeAsVideo = true

            //预览图
            if (previewView != null && previewView is ImageView) {
                FrescoImageloader.displayImage(previewView as ImageView
                        , article.absPicPath
                        , resources.getDrawable(UIHelper.getDefaultImagePlaceHolder()), false,
                        UIHelper.getScreenWidth() / 2, UIHelper.getScreenWidth() / 2)
            }

            //模糊背景
            if (backgroundView != null) {
                // Only ratios below 1 show the blurred background: 0.75 shows it, while 1.0 hides
                // it with GONE, so it takes no layout space.
                if (article.videoAspectratio < 1.0f) {
                    backgroundView.visibility = View.VISIBLE
                    loadVideoImage(article.absPicPath, backgroundView as ImageView?, ScalingBlurPostprocessor(3, 32, 6))
                } else {
                    backgroundView.visibility = View.GONE
                }
            }

        } else {
            reset()
        }

        //控制条
        if (controlView != null && article != null) {
            controlView.defaultDuration = article.videoDurationMs
            // A URL that PlayWidgetManager reports as finished shows the end state. Any other URL
            // shows the reset state.
            controlView.updateState(if (PlayWidgetManager.isPlayComplete(article.videoUrl)) {
                IQBPlayer.PlayState.STATE_END
            } else {
                IQBPlayer.PlayState.STATE_RESET
            })
        }

    }

    private fun loadVideoImage(absImageUrl: String, imageView: ImageView?, processor: BasePostprocessor?) {
        // The "null" check ignores case, so "NULL" also hides the view. INVISIBLE keeps the view's
        // layout space, unlike the GONE used above.
        if (TextUtils.isEmpty(absImageUrl) || "null".equals(absImageUrl, true)) {
            if (imageView != null) imageView.visibility = View.INVISIBLE
        } else {
            if (imageView != null) {
                // Requests the image at a third of the screen width on each side, smaller than the
                // half-width preview request.
                FrescoImageloader.displayImage(imageView, absImageUrl,
                        resources.getDrawable(UIHelper.getDefaultImagePlaceHolder()),
                        null,
                        false,
                        9,
                        processor,
                        false,
                        UIHelper.getScreenWidth() / 3,
                        UIHelper.getScreenWidth() / 3)
            }
        }
    }
}
