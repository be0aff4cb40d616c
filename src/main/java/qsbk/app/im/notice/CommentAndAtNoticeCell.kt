/*
 * Binds one entry of a notice list, covering comments, replies, mentions and top-comment notices
 * on qiushi articles and on circle articles. onCreate looks up the views once. onUpdate converts
 * the raw item with CommentAndAtBean.create, fills the user header, then picks a private update
 * method by the notice type string; that method sets the main content, the quoted "original" panel
 * below it and the click targets. Because the same views are rebound for different items, the
 * update methods set the visibility, text and listeners of the views they use again on every bind.
 * Taps open detail screens, the reply button posts a show-or-hide event through RxBusUtils
 * carrying the bean and its adapter position, and a long press goes to the optional
 * OnNoticeOperateListener.
 */
package qsbk.app.im.notice

import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView

import qsbk.app.R
import qsbk.app.activity.CommentDetailActivity
import qsbk.app.common.otto.RxBusUtils
import qsbk.app.common.widget.BaseRecyclerCell
import qsbk.app.common.widget.BetterLinkMovementMethod
import qsbk.app.common.widget.NoticeImageLayout
import qsbk.app.common.widget.QiushiEmotionTextView
import qsbk.app.common.widget.UserInfoLayout
import qsbk.app.im.TimeUtils
import qsbk.app.image.FrescoImageloader
import qsbk.app.model.me.BaseUserInfo
import qsbk.app.model.qarticle.Article
import qsbk.app.model.qarticle.Comment
import qsbk.app.model.qycircle.CircleArticle
import qsbk.app.model.qycircle.CircleComment
import qsbk.app.model.qycircle.ToReplyInfo
import qsbk.app.qarticle.detail.SingleArticle
import qsbk.app.qycircle.detail.CircleArticleActivity
import qsbk.app.qycircle.detail.CircleCommentDetialActivity
import qsbk.app.utils.CommonCodeUtils
import qsbk.app.utils.UIHelper
import qsbk.app.utils.UserInfoClickListener

class CommentAndAtNoticeCell @JvmOverloads constructor(
        val listener: OnNoticeOperateListener? = null
                                                      ) : BaseRecyclerCell<Any>() {

    /**
     * Header with avatar, name and time; it is rebuilt for every bind by updateUserInfo.
     */
    private lateinit var userInfoLayout       : UserInfoLayout
    /**
     * Separator above the item, hidden only for position 0.
     */
    private lateinit var divider              : View

    /**
     * Main text of the notice. It gets BetterLinkMovementMethod in onUpdate, so its click
     * listeners must check isLinkClicked before acting.
     */
    private lateinit var content              : TextView
    private lateinit var contentLayout        : View

    /**
     * The ext group (video cover, mask and image grid) is made visible only by
     * updateCircleArticleAtContent; the other update methods hide extLayout.
     */
    private lateinit var extVideoLayout       : View
    private lateinit var extVideoMask         : SimpleDraweeView
    private lateinit var extLayout            : View
    private lateinit var imagesLayout         : NoticeImageLayout

    /**
     * Quoted panel shown under the content: the replied-to comment, the commented article, or a
     * fixed deleted-item text, depending on the notice type.
     */
    private lateinit var originalLayout        : View
    private lateinit var originalImage         : SimpleDraweeView
    private lateinit var originalArticlePlay   : ImageView
    private lateinit var originalGifTag        : ImageView
    private lateinit var originalContent       : QiushiEmotionTextView

    /**
     * Button that posts a show-or-hide event with this item's bean and position; it is hidden when
     * the notice's own comment or article is deleted.
     */
    private lateinit var replyView: TextView

    /**
     * Runs once per cell, so view lookups and the 5 dp corner rounding of the original and video
     * panels are not repeated on each bind.
     */
    override fun onCreate() {
        super.onCreate()
        content = findViewById(R.id.content)
        contentLayout = findViewById(R.id.content_layout)

        userInfoLayout = findViewById(R.id.userInfo)
        divider = findViewById(R.id.divider)

        extLayout = findViewById(R.id.ext_layout)
        imagesLayout = findViewById(R.id.images_layout)

        originalLayout = findViewById(R.id.original_layout)
        UIHelper.setCornerAfterLollipop(originalLayout, UIHelper.dip2px(5f))

        originalImage = findViewById(R.id.original_image)
        originalArticlePlay = findViewById(R.id.original_article_play)
        originalGifTag = findViewById(R.id.original_gif_tag)
        originalContent = findViewById(R.id.original_content)
        extVideoLayout = findViewById(R.id.ext_video_layout)
        UIHelper.setCornerAfterLollipop(extVideoLayout, UIHelper.dip2px(5f))
        extVideoMask = findViewById(R.id.ext_video_mask)
        replyView = findViewById(R.id.reply)
    }

    /**
     * Runs on every bind. It fills the header, resets the cell to visible, then lets the notice
     * type decide what the body shows. A type whose required objects are null skips its update
     * method, so those views keep whatever the earlier bind left.
     */
    override fun onUpdate() {
        // The first item has no divider above it
        divider.visibility = if (position == 0) View.GONE else View.VISIBLE

        // When create returns null the whole body of this method is skipped, including the header,
        // visibility and long-press setup.
        val bean = CommentAndAtBean.create(item)
        if (bean != null) {
            // The audio flag is only true for circle articles of audio type; for qiushi notices
            // circleArticle is null and the flag becomes false.
            updateUserInfo(bean.user, bean.updatedAt, bean.circleArticle?.isAudioType ?: false)
            // Set visible before the switch because share and unknown notice types hide the whole
            // cell on an earlier bind of the same view.
            cellView.visibility = View.VISIBLE
            // Each branch checks the objects its update method needs before unwrapping them with
            // !!. For example, "qiushi_comment_at" needs both comment and article, while
            // "circle_article_at" needs only circleArticle.
            when (bean.noticeType) {
                "qiushi_comment_refer" -> {
                    if (bean.comment != null) {
                        updateQiushiCommentReferContent(bean, bean.comment!!)
                    }
                }
                "circle_comment_child" -> {
                    if (bean.circleArticle != null && bean.circleComment != null) {
                        updateCircleCommentChildContent(bean, bean.circleComment!!, bean.circleArticle!!)
                    }
                }
                "circle_comment_origin" -> {
                    if (bean.circleArticle != null && bean.circleComment != null) {
                        updateCircleCommentOriginContent(bean, bean.circleComment!!, bean.circleArticle!!)
                    }
                }
                "circle_article_at" -> {
                    if (bean.circleArticle != null) {
                        updateCircleArticleAtContent(bean, bean.circleArticle!!)
                    }
                }
                "qiushi_comment_at" -> {
                    if (bean.comment != null && bean.article != null) {
                        updateQiushiCommentAtContent(bean, bean.comment!!, bean.article!!)
                    }
                }
                "circle_comment_at" -> {
                    if (bean.circleArticle != null && bean.circleComment != null) {
                        updateCircleCommentAtContent(bean, bean.circleComment!!, bean.circleArticle!!)
                    }
                }
                "qiushi_comment_top" -> {
                    if (bean.comment != null && bean.article != null) {
                        updateQiushiCommentTopContent(bean, bean.comment!!, bean.article!!)
                    }
                }
                "circle_article_share" -> {
                    // Share notices are hidden rather than drawn. The cell is set visible again
                    // before each later item is bound.
                    cellView.visibility = View.GONE
                }
                else -> {
                    cellView.visibility = View.GONE
                }
            }
            // Installed after the text is set so links in the content react to taps; the click
            // listeners read isLinkClicked from this same instance to ignore taps that hit a link.
            content.movementMethod = BetterLinkMovementMethod.getInstance()
            // Returning true consumes the long press, so no click fires after it. The notice id,
            // type and raw item are handed to the listener.
            cellView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    listener?.onNoticeLongClick(bean.id, bean.noticeType, item)
                    return true
                }
            })
        }
    }

    /**
     * Handles a reply to one of the user's comments: content shows the new comment and the
     * original panel shows the comment being replied to (comment.reply).
     */
    private fun updateQiushiCommentReferContent(bean: CommentAndAtBean, comment: Comment) {
        contentLayout.visibility = View.VISIBLE
        // The reply button is offered only while the new comment still exists.
        replyView.visibility = if (comment.isDeleted) View.GONE else View.VISIBLE

        content.text = comment.createCompatContent(context)
        // The ext group belongs to circle article mentions only, so it is hidden for every qiushi
        // notice.
        extLayout.visibility = View.GONE

        // A deleted reply target shows a fixed text with no thumbnail, and its panel does nothing
        // on tap.
        if (comment.reply.isDeleted){
            originalLayout.visibility = View.VISIBLE
            extLayout.visibility = View.GONE
            originalImage.visibility = View.GONE
            originalContent.text = "该评论已被删除"
            originalLayout.setOnClickListener { }
        } else {
            originalLayout.visibility = View.VISIBLE
            // The thumbnail is shown only when the replied-to comment carries an image; comments
            // never show the play icon.
            originalImage.visibility = if (comment.reply.hasImage()) View.VISIBLE else View.GONE
            originalArticlePlay.visibility = View.GONE

            if (comment.reply.hasImage()) FrescoImageloader.displayImage(originalImage, comment.reply.image.imageUrl, UIHelper.getDefaultImageTileBackground())

            // Builds "userName: content" with the comment's image suffix appended, so a plain
            // comment from user A reads "A: text".
            val strBuilder = SpannableStringBuilder(comment.reply.user.userName).append(": ").append(comment.reply.createContentWithImageSuffix(context))
            originalContent.text = strBuilder
        }

        // This listener replaces the one set in either branch above; its own deleted check keeps a
        // deleted target from opening the comment detail screen.
        originalLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!comment.reply.isDeleted) {
                    CommentDetailActivity.launch(context,bean.article,comment.reply, 2)
                }
            }
        })

        // One listener serves both the whole cell and the content text. content needs its own
        // listener because a TextView with a movement method takes the tap itself instead of
        // passing it to the cell.
        val listener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A tap on a link inside the content is handled by the link itself
                if (v is TextView) {
                    if (v == content) {
                        if (v.movementMethod is BetterLinkMovementMethod) {
                            val tmplinkMovementMethod = v.movementMethod as BetterLinkMovementMethod
                            if (tmplinkMovementMethod.isLinkClicked) {
                                return
                            }
                        }
                    }
                }
                // Opens the comment detail for the new comment; nothing opens when that comment is
                // deleted.
                if (!comment.isDeleted) CommentDetailActivity.launch(context,bean.article,comment, 2, comment, true)
            }
        }
        cellView.setOnClickListener(listener)
        content.setOnClickListener(listener)

        // The event carries the bean and the current adapter position so the subscriber can find
        // and toggle this row.
        replyView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                RxBusUtils.post(RxBusUtils.Tag.BUS_EVENT_ARTICLE_NOTICE_SHOW_OR_HIDE, CommentAndAtBeanWrapper(bean,position))
            }
        })
    }

    /**
     * Handles a "qiushi_comment_top" notice: content shows the comment and the original panel
     * shows the article it was posted on.
     */
    private fun updateQiushiCommentTopContent(bean: CommentAndAtBean, comment: Comment, article: Article) {
        contentLayout.visibility = View.VISIBLE
        replyView.visibility = if (comment.isDeleted) View.GONE else View.VISIBLE

        content.text = comment.createCompatContent(context)
        extLayout.visibility = View.GONE

        // A deleted article shows a fixed text instead of the author and content.
        if (article.isDelete) {
            originalLayout.visibility = View.VISIBLE
            extLayout.visibility = View.GONE
            originalImage.visibility = View.GONE
            originalContent.text = "抱歉，该糗事已被作者删除。"
            originalLayout.setOnClickListener { }
        } else {
            originalLayout.visibility = View.VISIBLE
            // A GIF article makes the thumbnail visible and loads its image like an image
            // article.
            originalImage.visibility = if (article.isImageArticle || article.isVideoArticle || article.hasGif()) View.VISIBLE else View.GONE
            // The play icon marks video articles only; image and GIF articles show the thumbnail
            // without it.
            originalArticlePlay.visibility = if (article.isVideoArticle) View.VISIBLE else View.GONE

            // Image, GIF and video articles all load the same article.imageUrl into the thumbnail.
            if (article.isImageArticle || article.hasGif()) FrescoImageloader.displayImage(originalImage, article.imageUrl, UIHelper.getDefaultImageTileBackground())
            if (article.isVideoArticle) FrescoImageloader.displayImage(originalImage, article.imageUrl, UIHelper.getDefaultImageTileBackground())

            // Produces "authorName: article text"; createContent also receives originalContent.
            val strBuilder = SpannableStringBuilder(article.user.userName).append(": ").append(article.createContent(context, originalContent))
            originalContent.text = strBuilder
        }

        // Opens the article by its id from the comment, and only while the article exists.
        originalLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!article.isDelete) {
                    SingleArticle.launch(context, comment.articleId)
                }
            }
        })

        val listener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A tap on a link inside the content is handled by the link itself
                if (v is TextView) {
                    if (v == content) {
                        if (v.movementMethod is BetterLinkMovementMethod) {
                            val tmplinkMovementMethod = v.movementMethod as BetterLinkMovementMethod
                            if (tmplinkMovementMethod.isLinkClicked) {
                                return
                            }
                        }
                    }
                }
                // Opens the article together with the comment and notice type; both trailing flags
                // are true only while the article exists.
                if (!comment.isDeleted) SingleArticle.launch(context, article, comment, bean.noticeType,!article.isDelete,!article.isDelete)
            }
        }
        cellView.setOnClickListener(listener)
        content.setOnClickListener(listener)

        replyView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                RxBusUtils.post(RxBusUtils.Tag.BUS_EVENT_ARTICLE_NOTICE_SHOW_OR_HIDE, CommentAndAtBeanWrapper(bean,position))
            }
        })
    }

    /**
     * Handles a mention inside a qiushi comment. When the comment is a reply, the original panel
     * shows the replied-to comment as in the reply notice; otherwise it shows the article as in
     * the top-comment notice.
     */
    private fun updateQiushiCommentAtContent(bean: CommentAndAtBean, comment: Comment, article: Article) {
        contentLayout.visibility = View.VISIBLE
        replyView.visibility = if (comment.isDeleted) View.GONE else View.VISIBLE

        content.text = comment.createCompatContent(context)

        extLayout.visibility = View.GONE
        // The reply field decides which of the two layouts is used, and the click listener below
        // makes the same choice.
        if (comment.reply != null) {
            if (comment.reply.isDeleted) {
                originalLayout.visibility = View.VISIBLE
                extLayout.visibility = View.GONE
                originalImage.visibility = View.GONE
                originalContent.text = "该评论已被删除"
                originalLayout.setOnClickListener { }
            } else {
                originalLayout.visibility = View.VISIBLE
                originalImage.visibility = if (comment.reply.hasImage()) View.VISIBLE else View.GONE
                originalArticlePlay.visibility = View.GONE

                if (comment.reply.hasImage()) FrescoImageloader.displayImage(originalImage, comment.reply.image.imageUrl, UIHelper.getDefaultImageTileBackground())

                val strBuilder = SpannableStringBuilder(comment.reply.user.userName).append(": ").append(comment.reply.createContentWithImageSuffix(context))
                originalContent.text = strBuilder
            }

            originalLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (!comment.reply.isDeleted) {
                        CommentDetailActivity.launch(context, article, comment.reply, 2)
                    }
                }
            })
        } else {
            // In the deleted-article case the empty listener set here is the one that stays,
            // because the opening listener is only set in the branch below.
            if (article.isDelete) {
                originalLayout.visibility = View.VISIBLE
                extLayout.visibility = View.GONE
                originalImage.visibility = View.GONE
                originalContent.text = "抱歉，该糗事已被作者删除。"
                originalLayout.setOnClickListener { }
            } else {
                originalLayout.visibility = View.VISIBLE
                originalImage.visibility = if (article.isImageArticle || article.isVideoArticle || article.hasGif()) View.VISIBLE else View.GONE
                originalArticlePlay.visibility = if (article.isVideoArticle) View.VISIBLE else View.GONE

                if (article.isImageArticle || article.hasGif()) FrescoImageloader.displayImage(originalImage, article.imageUrl, UIHelper.getDefaultImageTileBackground())
                if (article.isVideoArticle) FrescoImageloader.displayImage(originalImage, article.imageUrl, UIHelper.getDefaultImageTileBackground())

                val strBuilder = SpannableStringBuilder(article.user.userName).append(": ").append(article.createContent(context, originalContent))
                originalContent.text = strBuilder

                originalLayout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (!article.isDelete) {
                            SingleArticle.launch(context, comment.articleId)
                        }
                    }
                })
            }
        }

        // Same link check as the other listeners: a tap that hit a link in the content is left to
        // the link.
        val listener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A tap on a link inside the content is handled by the link itself
                if (v is TextView) {
                    if (v == content) {
                        if (v.movementMethod is BetterLinkMovementMethod) {
                            val tmplinkMovementMethod = v.movementMethod as BetterLinkMovementMethod
                            if (tmplinkMovementMethod.isLinkClicked) {
                                return
                            }
                        }
                    }
                }
                // With a reply the comment detail screen opens; without one the article opens with
                // the comment. Nothing opens when the comment itself is deleted.
                if (!comment.isDeleted)
                    if (comment.reply != null) CommentDetailActivity.launch(context, article, comment, 2, comment, true)
                    else SingleArticle.launch(context, article, comment,bean.noticeType, !article.isDelete, !article.isDelete)
            }
        }
        cellView.setOnClickListener(listener)
        content.setOnClickListener(listener)

        replyView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                RxBusUtils.post(RxBusUtils.Tag.BUS_EVENT_ARTICLE_NOTICE_SHOW_OR_HIDE, CommentAndAtBeanWrapper(bean,position))
            }
        })
    }

    /**
     * Handles a reply under a circle comment: content shows the reply and the original panel shows
     * the comment it answers. A null reply target is treated like a deleted one.
     */
    private fun updateCircleCommentChildContent(bean: CommentAndAtBean, circleComment: CircleComment, circleArticle: CircleArticle) {
        contentLayout.visibility = View.VISIBLE
        content.text = circleComment.createCompatContent(context)

        extLayout.visibility = View.GONE

        if (circleComment.reply == null || circleComment.reply.isDeleted) {
            originalLayout.visibility = View.VISIBLE
            extLayout.visibility = View.GONE
            originalImage.visibility = View.GONE
            originalContent.text = "该评论被删除"
            originalLayout.setOnClickListener { }
        } else {
            originalLayout.visibility = View.VISIBLE
            originalImage.visibility = if (circleComment.reply.hasImage()) View.VISIBLE else View.GONE
            originalArticlePlay.visibility = View.GONE

            // Circle comments use the small image URL for the thumbnail, unlike qiushi comments,
            // which use the full image URL.
            if (circleComment.reply.hasImage()) FrescoImageloader.displayImage(originalImage, circleComment.reply.smallImage.imageUrl, UIHelper.getDefaultImageTileBackground())

            val strBuilder = SpannableStringBuilder(circleComment.reply.user.userName).append(": ").append(circleComment.reply.createContentWithImageSuffix(context))
            originalContent.text = strBuilder
        }

        // Set after the panel, but still only on the new comment's deleted flag, not the target's.
        replyView.visibility = if (circleComment.isDeleted) View.GONE else View.VISIBLE

        // Opens the comment detail only when the reply target exists and is not deleted, matching
        // the placeholder case above.
        originalLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (circleComment.reply != null && !circleComment.reply.isDeleted) {
                    CircleCommentDetialActivity.launch(context, circleArticle, circleComment, 2)
                }
            }
        })
        // A plain lambda labelled suspend@ so it can return early; it is not a coroutine. It opens
        // the comment detail preset to reply to this comment, passing the comment's id, content
        // and author and the id of the comment it answers.
        val listener = suspend@{
            if (circleComment.isDeleted || circleComment.reply == null) return@suspend
            CircleCommentDetialActivity.launchFromNotification(context, circleArticle, ToReplyInfo().apply {
                commentId = circleComment.id
                commentContent = circleComment.content
                uid = circleComment.user.userId
                userName = circleComment.user.userName
            }, circleComment.reply.id)
        }
        // The lambda takes no view, so both targets wrap it in a click listener. No link check is
        // made here, unlike the qiushi listeners.
        cellView.setOnClickListener { listener() }
        content.setOnClickListener { listener() }
        replyView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                RxBusUtils.post(RxBusUtils.Tag.BUS_EVENT_CIRCLE_NOTICE_SHOW_OR_HIDE, CommentAndAtBeanWrapper(bean,position))
            }
        })
    }

    /**
     * Handles a mention inside a circle comment. With a reply target the panel shows that comment;
     * without one it shows the circle article. The click action follows the same split.
     */
    private fun updateCircleCommentAtContent(bean: CommentAndAtBean, circleComment: CircleComment, circleArticle: CircleArticle) {
        replyView.visibility = if (circleComment.isDeleted) View.GONE else View.VISIBLE

        contentLayout.visibility = View.VISIBLE
        content.text = circleComment.createCompatContent(context)

        extLayout.visibility = View.GONE
        if (circleComment.reply != null) {
            if (circleComment.reply.isDeleted) {
                originalLayout.visibility = View.VISIBLE
                extLayout.visibility = View.GONE
                originalImage.visibility = View.GONE
                originalContent.text = "该评论被删除"
                originalLayout.setOnClickListener { }
            } else {
                originalLayout.visibility = View.VISIBLE
                originalImage.visibility = if (circleComment.reply.hasImage()) View.VISIBLE else View.GONE
                originalArticlePlay.visibility = View.GONE

                if (circleComment.reply.hasImage()) FrescoImageloader.displayImage(originalImage, circleComment.reply.smallImage.imageUrl, UIHelper.getDefaultImageTileBackground())

                val strBuilder = SpannableStringBuilder(circleComment.reply.user.userName).append(": ").append(circleComment.reply.createContentWithImageSuffix(context))
                originalContent.text = strBuilder
            }

            replyView.visibility = if (circleComment.isDeleted) View.GONE else View.VISIBLE
            originalLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (!circleComment.reply.isDeleted) {
                        CircleCommentDetialActivity.launch(context, circleArticle, circleComment, 2)
                    }
                }
            })
        } else {
            // Without a reply target the panel shows the circle article, or a fixed text when the
            // article is deleted.
            if (circleArticle.isDelete) {
                originalLayout.visibility = View.VISIBLE
                extLayout.visibility = View.GONE
                originalImage.visibility = View.GONE
                originalContent.text = "抱歉，该动态已被作者删除。"
                originalLayout.setOnClickListener { }
            } else {
                originalLayout.visibility = View.VISIBLE
                // The thumbnail appears for image or video articles, and the play icon only for
                // video.
                originalImage.visibility = if (circleArticle.hasImage() || circleArticle.hasVideo()) View.VISIBLE else View.GONE
                originalArticlePlay.visibility = if (circleArticle.hasVideo()) View.VISIBLE else View.GONE

                val strBuilder = SpannableStringBuilder(circleArticle.user.userName).append(": ").append(circleArticle.createContent(context, false))
                originalContent.text = strBuilder

                originalLayout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (!circleArticle.isDelete) {
                            CircleArticleActivity.launch(context, circleArticle.id, false)
                        }
                    }
                })

                // A video cover takes priority over images. For example, an article with both a
                // video and three pictures shows the video cover, not picUrls[0].
                if (circleArticle.hasVideo()) FrescoImageloader.displayImage(originalImage, circleArticle.video.picUrl, UIHelper.getDefaultImageTileBackground())
                else if (circleArticle.hasImage()) FrescoImageloader.displayImage(originalImage, circleArticle.picUrls[0].url, UIHelper.getDefaultImageTileBackground())
            }
        }

        // Checked in order: a deleted comment opens nothing; a reply opens the comment detail
        // aimed at the answered comment; otherwise the circle article opens preset to reply to
        // this comment.
        val listener = suspend@{
            when {
                circleComment.isDeleted -> return@suspend
                circleComment.reply != null -> CircleCommentDetialActivity.launchFromNotification(context, circleArticle, ToReplyInfo().apply {
                    commentId = circleComment.id
                    commentContent = circleComment.content
                    uid = circleComment.user.userId
                    userName = circleComment.user.userName
                }, circleComment.reply.id)
                else -> CircleArticleActivity.launchFromNotification(context, circleArticle, ToReplyInfo().apply {
                    commentId = circleComment.id
                    commentContent = circleComment.content
                    uid = circleComment.user.userId
                    userName = circleComment.user.userName
                })
            }
            return@suspend
        }
        cellView.setOnClickListener { listener() }
        content.setOnClickListener { listener() }
        replyView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                RxBusUtils.post(RxBusUtils.Tag.BUS_EVENT_CIRCLE_NOTICE_SHOW_OR_HIDE, CommentAndAtBeanWrapper(bean,position))
            }
        })
    }

    /**
     * Handles a comment on a circle article: content shows the comment and the panel shows the
     * article, or a fixed text when the article is deleted.
     */
    private fun updateCircleCommentOriginContent(bean: CommentAndAtBean, circleComment: CircleComment, circleArticle: CircleArticle) {
        replyView.visibility = if (circleComment.isDeleted) View.GONE else View.VISIBLE

        contentLayout.visibility = View.VISIBLE
        content.text = circleComment.createCompatContent(context)

        extLayout.visibility = View.GONE
        if (circleArticle.isDelete) {
            originalLayout.visibility = View.VISIBLE
            extLayout.visibility = View.GONE
            originalImage.visibility = View.GONE
            originalContent.text = "抱歉，该动态已被作者删除。"
            originalLayout.setOnClickListener { }
        } else {
            originalLayout.visibility = View.VISIBLE
            originalImage.visibility = if (circleArticle.hasImage() || circleArticle.hasVideo()) View.VISIBLE else View.GONE
            originalArticlePlay.visibility = if (circleArticle.hasVideo()) View.VISIBLE else View.GONE

            // A bracketed audio marker is appended to the article text when the article has audio;
            // otherwise an empty string is appended.
            val strBuilder = SpannableStringBuilder(circleArticle.user.userName).append(": ").append(circleArticle.createContent(context, false).append(if (circleArticle.hasAudio()) "[语音]" else ""))
            originalContent.text = strBuilder

            originalLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (!circleArticle.isDelete) {
                        CircleArticleActivity.launch(context, circleArticle.id, false)
                    }
                }
            })

            // Same cover choice as the mention notice: video cover first, then the first image.
            if (circleArticle.hasVideo()) FrescoImageloader.displayImage(originalImage, circleArticle.video.picUrl, UIHelper.getDefaultImageTileBackground())
            else if (circleArticle.hasImage()) FrescoImageloader.displayImage(originalImage, circleArticle.picUrls[0].url, UIHelper.getDefaultImageTileBackground())
        }

        // Opens the circle article preset to reply to this comment, unless the comment is deleted.
        val listener = suspend@{
            if (circleComment.isDeleted) return@suspend
            CircleArticleActivity.launchFromNotification(context, circleArticle, ToReplyInfo().apply {
                commentId = circleComment.id
                commentContent = circleComment.content
                uid = circleComment.user.userId
                userName = circleComment.user.userName
            })
        }
        cellView.setOnClickListener { listener() }
        content.setOnClickListener { listener() }
        replyView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                RxBusUtils.post(RxBusUtils.Tag.BUS_EVENT_CIRCLE_NOTICE_SHOW_OR_HIDE, CommentAndAtBeanWrapper(bean,position))
            }
        })
    }

    /**
     * Handles a circle article that mentions the user. Here content shows the article itself, and
     * the panel shows what it shares or reposts, if anything.
     */
    private fun updateCircleArticleAtContent(bean: CommentAndAtBean, circleArticle: CircleArticle) {
        replyView.visibility = if (circleArticle.isDelete) View.GONE else View.VISIBLE

        // A deleted article hides the content and ext groups, shows only the fixed text, and
        // replaces the cell, panel and ext listeners with empty ones so earlier binds cannot open
        // anything.
        if (circleArticle.isDelete) {
            originalLayout.visibility = View.VISIBLE
            originalImage.visibility = View.GONE
            extLayout.visibility = View.GONE
            contentLayout.visibility = View.GONE
            originalContent.text = "抱歉，该动态已被作者删除。"
            originalLayout.setOnClickListener { }
            extLayout.setOnClickListener { }
            cellView.setOnClickListener { }
        } else {
            content.text = circleArticle.createContent(context, false)

            contentLayout.visibility = View.VISIBLE
            // The ext group is shown for image or video articles; the video sub-layout only for
            // video.
            extLayout.visibility = if (circleArticle.hasVideo() || circleArticle.hasImage()) View.VISIBLE else View.GONE
            extVideoLayout.visibility = if (circleArticle.hasVideo()) View.VISIBLE else View.GONE

            // Three cases, checked in order. Non-empty shareContent means a shared qiushi link,
            // shown with clickable links and opened by shareLink. Otherwise an
            // originalCircleArticle means a repost, shown as "author: text". Otherwise the
            // article's own images go into the grid and the panel is hidden.
            if (!TextUtils.isEmpty(circleArticle.shareContent)) {
                imagesLayout.visibility = View.GONE
                originalLayout.visibility = View.VISIBLE
                // setQiushiLink runs on a fresh SpannableStringBuilder of the share text before it
                // is shown.
                originalContent.text = CommonCodeUtils.setQiushiLink(SpannableStringBuilder(circleArticle.shareContent), context)
                if (circleArticle.hasImage()) {
                    originalImage.visibility = View.VISIBLE
                    FrescoImageloader.displayImage(originalImage, circleArticle.picUrls[0].url, UIHelper.getDefaultImageTileBackground())
                } else {
                    originalImage.visibility = View.GONE
                }

                originalLayout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        SingleArticle.launch(context, circleArticle.shareLink)
                    }
                })
            } else if (circleArticle.originalCircleArticle != null) {
                // The image grid is hidden in both quoting cases, so at most one of the grid or
                // the quoted panel shows the pictures.
                imagesLayout.visibility = View.GONE
                originalLayout.visibility = View.VISIBLE

                val strBuilder = SpannableStringBuilder(circleArticle.originalCircleArticle.user.userName).append(": ").append(circleArticle.originalCircleArticle.createContent(context, false))
                originalContent.text = strBuilder

                if (circleArticle.originalCircleArticle.hasImage()) {
                    FrescoImageloader.displayImage(originalImage, circleArticle.originalCircleArticle.picUrls[0].url, UIHelper.getDefaultImageTileBackground())
                    originalImage.visibility = View.VISIBLE
                } else {
                    originalImage.visibility = View.GONE
                }

                // Opens the reposted article by its own id, not the id of the article that
                // mentions the user.
                originalLayout.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        CircleArticleActivity.launch(context, circleArticle.originalCircleArticle.id, false)
                    }
                })
            } else {
                imagesLayout.visibility = if (circleArticle.hasImage()) View.VISIBLE else View.GONE
                originalLayout.visibility = View.GONE

                // At most three thumbnails are shown
                if (circleArticle.hasImage()) imagesLayout.setImages(circleArticle.picUrls.take(3))
            }

            // The video cover goes into the ext mask, and the ext group's corners are rounded
            // again on each bind that has a video.
            if (circleArticle.hasVideo()) {
                FrescoImageloader.displayImage(extVideoMask, circleArticle.video.picUrl, UIHelper.getDefaultImageTileBackground())
                UIHelper.setCornerAfterLollipop(extLayout, UIHelper.dip2px(5f))
            }

            // Every tap target opens the mentioning article. No deleted check is needed because
            // this code only runs when the article exists.
            val listener = suspend@{
                CircleArticleActivity.launch(context, circleArticle.id, false)
            }
            extLayout.setOnClickListener { listener() }
            cellView.setOnClickListener { listener() }
            content.setOnClickListener { listener() }
            // The reply button listener is set only for existing articles; for deleted ones the
            // button was hidden above.
            replyView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    RxBusUtils.post(RxBusUtils.Tag.BUS_EVENT_CIRCLE_NOTICE_SHOW_OR_HIDE, CommentAndAtBeanWrapper(bean,position))
                }
            })
        }
    }

    /**
     * createAt is in seconds and is multiplied by 1000 for the formatter, so 90 becomes 90000 ms.
     * The builder chain is assigned back to switch so the settings take effect on the layout. For
     * audio posts the anonymous setting is ignored.
     */
    protected fun updateUserInfo(user: BaseUserInfo, createAt : Long, isAudio : Boolean = false) {
        userInfoLayout.switch = userInfoLayout.switch
                .user(user)
                .ignoreAnonymous(isAudio)
                .redName(user.isNickSpecial)
                .descPrefix(TimeUtils.getFormattingTimeStr(createAt * 1000))
                .genderAge(true)

        val listener = UserInfoClickListener(user.userId, user.userName, user.userIcon)
        // The click listener is rebuilt on each bind so it captures the current user and audio
        // flag.
        userInfoLayout.setOnClickListener {
            // Anonymous users only open their profile for audio posts
            if (isAudio || !user.isAnonymous) listener.onClick(it)
        }
    }

    /**
     * Layout inflated for this cell; onCreate looks up its child views by id.
     */
    override fun getLayoutId(): Int {
        return R.layout.item_comment_and_at
    }
}
