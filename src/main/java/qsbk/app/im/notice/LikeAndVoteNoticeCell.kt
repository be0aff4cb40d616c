/*
 * Renders one like-or-vote notice row in a recycler list. onUpdate turns the raw item into a
 * LikeAndVoteNoticeBean and builds a styled sentence: the liking users' names, the notice text and
 * a formatted time. getContentStr picks one of four builders by user count, and updateContent
 * fills a thumbnail of the liked article or comment with an image or its text. Taps on a name go
 * through UserClickableSpan, and a tap on the "其余N位糗友" run opens MoreUserActivity. A tap on the
 * row opens the target by noticeType, and a long press goes to the listener. onCreate must run
 * before onUpdate, since every view field is lateinit and bound there.
 */
package qsbk.app.im.notice

import android.content.Context
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import qsbk.app.QsbkApp
import qsbk.app.R
import qsbk.app.activity.CommentDetailActivity
import qsbk.app.common.widget.BaseRecyclerCell
import qsbk.app.common.widget.BetterLinkMovementMethod
import qsbk.app.common.widget.NoUnderlineClickableSpan
import qsbk.app.common.widget.VHeadSimpleDrawee
import qsbk.app.common.widget.text.OnTouchLMoveMentMethodistener
import qsbk.app.im.TimeUtils
import qsbk.app.image.FrescoImageloader
import qsbk.app.me.userhome.UserHomeActivity
import qsbk.app.model.me.BaseUserInfo
import qsbk.app.qarticle.detail.SingleArticle
import qsbk.app.qycircle.detail.CircleArticleActivity
import qsbk.app.qycircle.detail.CircleCommentDetialActivity
import qsbk.app.utils.QbImageHelper
import qsbk.app.utils.TileBackground
import qsbk.app.utils.ToastAndDialog
import qsbk.app.utils.UIHelper

class LikeAndVoteNoticeCell @JvmOverloads constructor(val listener: OnNoticeOperateListener? = null) : BaseRecyclerCell<Any>() {
    /**
     * Goes between the first and second names; all span offsets below use its length, so changing
     * the string keeps the offsets right.
     */
    private val separate = "、";
    private lateinit var avatar: VHeadSimpleDrawee
    private lateinit var content: TextView
    private lateinit var thumb: View
    private lateinit var thumbText: TextView
    private lateinit var thumbImage: ImageView
    /**
     * Used in the three- and many-user sentences, whose third-name offset assumes exactly two of
     * these around andCharacter.
     */
    private val blankSpace = " "
    /**
     * Placed between the second name and the third name (or the "其余" count) in the three- and
     * many-user sentences.
     */
    private val andCharacter = "和"

    /**
     * Binds every lateinit view; any use of them before this throws
     * UninitializedPropertyAccessException.
     */
    override fun onCreate() {
        super.onCreate()
        avatar = findViewById(R.id.avatar)
        content = findViewById(R.id.content)
        thumb = findViewById(R.id.thumb)
        thumbText = findViewById(R.id.thumb_text)
        thumbImage = findViewById(R.id.thumb_image)
    }

    override fun getLayoutId(): Int = R.layout.item_like_and_vote

    override fun onUpdate() {
        // When the item cannot be turned into a bean, nothing on the row is updated, including its
        // click listeners.
        val bean = LikeAndVoteNoticeBean.create(item) ?: return
        // Rounds the thumbnail corners by 3dp, converted to pixels for this context.
        UIHelper.setCornerAfterLollipop(thumb, UIHelper.dip2px(context, 3f))
        val contentStr = getContentStr(bean)
        content.text = contentStr
        // Hands the same spannable and a BetterLinkMovementMethod to the touch listener, so
        // touches on the text can be matched against the clickable spans the builders attach.
        content.setOnTouchListener(OnTouchLMoveMentMethodistener(contentStr, BetterLinkMovementMethod()))
        // The avatar always shows the first user, so userList must be non-empty; when the helper's
        // URL is empty, the user's mediumPicUrl is used instead.
        var avatarUrl = QbImageHelper.absoluteUrlOfMediumUserIcon(bean.userList[0])
        if (TextUtils.isEmpty(avatarUrl))
            avatarUrl = bean.userList[0].mediumPicUrl
        FrescoImageloader.displayAvatar(avatar, avatarUrl, UIHelper.getDefaultAvatar(), true, 0)
        // Same rule as UserClickableSpan: on an audio-type circle article a toast replaces opening
        // the user's home page.
        avatar.setOnClickListener {
            val ca = bean.circleArticle
            //如果是树洞里的
            if (ca != null && ca.isAudioType) ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "树洞不能查看别人的主页哦", Toast.LENGTH_SHORT).show()
            else
                UserHomeActivity.launch(this@LikeAndVoteNoticeCell.context, bean.userList[0].userId, UserHomeActivity.FANS_ORIGINS[0])
        }
        // Fills the thumbnail after the sentence and avatar; it only depends on the bean, not on
        // the earlier steps.
        updateContent(bean)
        // Routes a row tap by noticeType; any type not listed here makes the tap do nothing.
        cellView.setOnClickListener {
            when (bean.noticeType) {
            //糗百
                "qiushi_article_like", "qiushi_comment_like" -> {
                    if (bean.noticeType == "qiushi_article_like") {
                        // An article like opens the article by id alone, and only if the bean
                        // carries the article.
                        if (bean.article != null) SingleArticle.launch(context, bean.article!!.id)
                    } else {
                        if (bean.comment != null) {
                            // A comment that has a reply opens the comment detail screen for that
                            // reply, passing the article along.
                            if (bean.comment!!.reply != null)
                                CommentDetailActivity.launch(context, bean.article, bean.comment!!.reply, 2)
                            else {
                                // Returns early so a deleted comment never reaches the launch
                                // below that points at the comment itself.
                                if (bean.comment!!.isDeleted) {//如果评论已经被删除了，跳转到Article
                                    SingleArticle.launch(context, bean.comment!!.articleId)
                                    return@setOnClickListener
                                }

                                // True only when the article exists and isDelete is false; a null
                                // article gives null == false, which is false.
                                val isToComment = bean.article?.isDelete==false

                                //指向评论
                                SingleArticle.launch(context, bean.article, bean.comment, bean.noticeType,
                                        isToComment)
                            }
                        }
                    }
                }
            //圈圈
                "circle_article_like", "circle_article_vote", "circle_comment_like" -> {
                    // A circle comment like needs the circle article: with a reply it opens the
                    // reply's detail, otherwise the article screen.
                    if (bean.noticeType == "circle_comment_like") {
                        val ca = bean.circleArticle
                        if (ca != null) {
                            if (bean.circleComment?.reply != null)
                                CircleCommentDetialActivity.launch(context, ca, bean.circleComment!!.reply, 2)
                            else CircleArticleActivity.launch(context, ca, false, true, false)
                        }
                    } else bean.circleArticle?.let { CircleArticleActivity.launch(context, it.id, false) }
                }
            }
        }
        // Returning true consumes the long press, so it does not also count as a tap. The bean id,
        // type and raw item go to the listener.
        cellView.setOnLongClickListener {
            listener?.onNoticeLongClick(bean.id, bean.noticeType, item)
            true
        }
    }

    /**
     * Picks the image or the text half of the thumbnail per noticeType; only an unlisted type
     * hides the whole thumbnail container.
     */
    private fun updateContent(bean: LikeAndVoteNoticeBean) {
        when (bean.noticeType) {
        //糗百
            "qiushi_article_like" -> {
                if (bean.article != null) {
                    // Words-only articles show their text. Other articles try the first imageInfos
                    // URL, then the single image name turned into a small content-image URL, and
                    // fall back to the text when both are absent.
                    if (bean.article!!.isWordsOnly) {
                        thumbImage.visibility = View.GONE
                        thumbText.visibility = View.VISIBLE
                        thumbText.text = bean.article!!.content
                    } else {
                        thumbImage.visibility = View.VISIBLE
                        thumbText.visibility = View.GONE
                        if (bean.article!!.imageInfos.isNotEmpty()) {
                            loadImage(thumbImage, bean.article!!.imageInfos[0].imageUrl)
                        } else if (!TextUtils.isEmpty(bean.article!!.image)) {
                            loadImage(thumbImage, QbImageHelper.absoluteUrlOfSmallContentImage(bean.article!!.id, bean.article!!.image))
                        } else {
                            thumbImage.visibility = View.GONE
                            thumbText.visibility = View.VISIBLE
                            thumbText.text = bean.article!!.content
                        }
                    }
                }
            }
            "qiushi_comment_like" -> {
                if (bean.comment != null) {
                    // Comments show their image when hasImage() is true, and otherwise their text.
                    if (bean.comment!!.hasImage()) {
                        thumbImage.visibility = View.VISIBLE
                        thumbText.visibility = View.GONE
                        loadImage(thumbImage, bean.comment!!.image.imageUrl)
                    } else {
                        thumbImage.visibility = View.GONE
                        thumbText.visibility = View.VISIBLE
                        thumbText.text = bean.comment!!.content
                    }
                }
            }
        //圈圈
            "circle_article_like", "circle_article_vote" -> {
                if (bean.circleArticle != null) {
                    // Stays empty when the article has neither video nor image, and becomes null
                    // for a video article without a video object; either way the text half is
                    // shown.
                    var imageUrl: String? = ""
                    if (bean.circleArticle!!.hasVideo()) {
                        imageUrl = if (bean.circleArticle!!.video != null) bean.circleArticle!!.video.picUrl else null
                    } else if (bean.circleArticle!!.hasImage()) {
                        imageUrl = bean.circleArticle!!.picUrls[0].url
                    }
                    // Both visibilities follow from the same emptiness test, so exactly one half
                    // is visible; the text is set even when it stays hidden.
                    thumbImage.visibility = if (TextUtils.isEmpty(imageUrl)) View.GONE else View.VISIBLE
                    thumbText.visibility = if (TextUtils.isEmpty(imageUrl)) View.VISIBLE else View.GONE
                    loadImage(thumbImage, imageUrl)
                    thumbText.text = bean.circleArticle!!.content
                }
            }
            "circle_comment_like" -> {
                if (bean.circleComment != null) {
                    // hasImage() is checked once per line here, so it drives both visibilities and
                    // the choice of content.
                    thumbText.visibility = if (bean.circleComment!!.hasImage()) View.GONE else View.VISIBLE
                    thumbImage.visibility = if (bean.circleComment!!.hasImage()) View.VISIBLE else View.GONE
                    if (bean.circleComment!!.hasImage()) loadImage(thumbImage, bean.circleComment!!.image.imageUrl)
                    else thumbText.text = bean.circleComment!!.content
                }
            }
            else -> thumb.visibility = View.GONE
        }
    }

    /**
     * Builds the row sentence; only the user-count branch changes its shape, and the time span
     * always covers the trailing time.
     */
    private fun getContentStr(bean: LikeAndVoteNoticeBean): SpannableStringBuilder {
        lateinit var contentStr: SpannableStringBuilder
        // One colour span, picked by day or night theme, applied to the time text in every
        // builder.
        val nameForeground = ForegroundColorSpan(ContextCompat.getColor(context,
                if (UIHelper.isNightTheme()) R.color.secondaryText_night else R.color.secondaryText))
        // These two span objects are shared across all ranges; each builder wraps them with
        // CharacterStyle.wrap, because setting the same span object again would just move it.
        val nameStyle = StyleSpan(Typeface.BOLD)//粗体
        // updatedAt is in seconds and is scaled to milliseconds for the formatter.
        val formattingTimeStr = TimeUtils.getFormattingTimeStr(bean.updatedAt.toLong() * 1000)

        if (bean.userCount == 1) {//一个人点赞
            contentStr = createSingleCountDescription(bean, formattingTimeStr, nameStyle, nameForeground)
        } else if (bean.userCount == 2) {//两个人点赞
            contentStr = createDoubleCountDescription(bean, formattingTimeStr, nameStyle, nameForeground)
        } else if (bean.userCount == 3) {//三个人点赞
            contentStr = createThreeCountDescription(bean, formattingTimeStr, nameStyle, nameForeground)
        } else {//大于3个人点赞
            contentStr = createMoreCountDescription(bean, formattingTimeStr, nameStyle, nameForeground)
        }
        return contentStr
    }

    private fun createSingleCountDescription(bean: LikeAndVoteNoticeBean, formattingTimeStr: String
                                             , nameStyle: StyleSpan, nameForeground: ForegroundColorSpan): SpannableStringBuilder {
        // Builds "name notice time"; the name is bold and clickable, and the time is coloured.
        val contentStr = SpannableStringBuilder(bean.userList[0].userName)
                .append(blankSpace)
                .append(bean.noticeContent)
                .append(blankSpace)
                .append(formattingTimeStr)
        contentStr.setSpan(CharacterStyle.wrap(nameStyle), 0, bean.userList[0].userName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)//为用户名部分添加StyleSpan
        // The time is appended last, so its range is measured back from the end of the builder.
        contentStr.setSpan(CharacterStyle.wrap(nameForeground), contentStr.length - formattingTimeStr.length, contentStr.length
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val userId = bean.userList[0].userId
        // With no circle article the name span always opens the user's home page.
        val isAudio = bean.circleArticle?.isAudioType ?: false
        contentStr.setSpan(UserClickableSpan(context, userId, isAudio), 0,
                bean.userList[0].userName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return contentStr
    }

    private fun createDoubleCountDescription(bean: LikeAndVoteNoticeBean, formattingTimeStr: String,
                                             nameStyle: StyleSpan, nameForeground: ForegroundColorSpan): SpannableStringBuilder {
        val userInfo0 = bean.userList[0]
        val userInfo1 = bean.userList[1] as BaseUserInfo
        // Builds "A、B notice time". For names "Ann" and "Bob", secondUserNameStart = 3 + 1 = 4,
        // and the second name's spans cover 4..7.
        val contentStr = SpannableStringBuilder(userInfo0.userName)
                .append(separate).append(userInfo1.userName)
                .append(blankSpace)
                .append(bean.noticeContent)
                .append(blankSpace)
                .append(formattingTimeStr)
        contentStr.setSpan(CharacterStyle.wrap(nameStyle), 0, userInfo0.userName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)//为用户名部分添加StyleSpan
        var secondUserNameStart = userInfo0.userName.length + separate.length
        contentStr.setSpan(CharacterStyle.wrap(nameStyle), secondUserNameStart, secondUserNameStart + userInfo1.userName.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        contentStr.setSpan(CharacterStyle.wrap(nameForeground), contentStr.length - formattingTimeStr.length, contentStr.length
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val isAudio = bean.circleArticle?.isAudioType ?: false
        contentStr.setSpan(UserClickableSpan(context, userInfo0.userId, isAudio), 0,
                bean.userList[0].userName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        contentStr.setSpan(UserClickableSpan(context, userInfo1.userId, bean.circleArticle?.isAudioType ?: false),
                secondUserNameStart, secondUserNameStart + userInfo1.userName.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        return contentStr
    }

    private fun createThreeCountDescription(bean: LikeAndVoteNoticeBean, formattingTimeStr: String
                                            , nameStyle: StyleSpan, nameForeground: ForegroundColorSpan): SpannableStringBuilder {

        val userInfo0 = bean.userList[0]
        val userInfo1 = bean.userList[1] as BaseUserInfo
        val userInfo2 = bean.userList[2] as BaseUserInfo
        // Builds "A、B 和 C notice time"; the append order must match the offset sums below.
        val contentStr = SpannableStringBuilder(userInfo0.userName)
                .append(separate).append(userInfo1.userName)
                .append(blankSpace)
                .append(andCharacter)
                .append(blankSpace)
                .append(userInfo2.userName)
                .append(blankSpace)
                .append(bean.noticeContent)
                .append(blankSpace)
                .append(formattingTimeStr)
        contentStr.setSpan(CharacterStyle.wrap(nameStyle), 0, userInfo0.userName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)//为用户名部分添加StyleSpan
        val secondUserNameStart = userInfo0.userName.length + separate.length
        contentStr.setSpan(CharacterStyle.wrap(nameStyle), secondUserNameStart, secondUserNameStart + userInfo1.userName.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        // The first name, separator, second name, two blanks and andCharacter come before the
        // third name. For "Ann", "Bob", "Cat": 3 + 1 + 3 + 2 + 1 = 10, the index of "C".
        val thirdUserNameStart = userInfo0.userName.length + separate.length + userInfo1.userName.length + 2 * blankSpace.length + andCharacter.length//计算第三个用户名开始位置
        contentStr.setSpan(CharacterStyle.wrap(nameStyle), thirdUserNameStart, thirdUserNameStart + userInfo2.userName.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        contentStr.setSpan(CharacterStyle.wrap(nameForeground), contentStr.length - formattingTimeStr.length, contentStr.length
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        contentStr.setSpan(UserClickableSpan(context, userInfo0.userId, bean.circleArticle?.isAudioType ?: false), 0,
                userInfo0.userName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        contentStr.setSpan(UserClickableSpan(context, userInfo1.userId, bean.circleArticle?.isAudioType ?: false),
                secondUserNameStart, secondUserNameStart + userInfo1.userName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        contentStr.setSpan(UserClickableSpan(context, userInfo2.userId, bean.circleArticle?.isAudioType ?: false),
                thirdUserNameStart, thirdUserNameStart + userInfo2.userName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return contentStr;
    }

    private fun createMoreCountDescription(bean: LikeAndVoteNoticeBean, formattingTimeStr: String
                                           , nameStyle: StyleSpan, nameForeground: ForegroundColorSpan): SpannableStringBuilder {
        val userInfo0 = bean.userList[0] as BaseUserInfo
        val userInfo1 = bean.userList[1] as BaseUserInfo
        // The first two users are named, and the rest are counted: userCount 5 gives "3".
        val countStr = (bean.userCount - 2).toString()
        val contentStr = SpannableStringBuilder(userInfo0.userName)
                .append(separate).append(userInfo1.userName)
                .append(blankSpace)
                .append(andCharacter)
                .append(blankSpace)
                .append("其余")
                .append(countStr)
                .append("位糗友")
                .append(blankSpace)
                .append(bean.noticeContent)
                .append(blankSpace)
                .append(formattingTimeStr)
        contentStr.setSpan(CharacterStyle.wrap(nameStyle), 0, userInfo0.userName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)//为用户名部分添加StyleSpan
        val secondUserNameStart = userInfo0.userName.length + separate.length
        contentStr.setSpan(CharacterStyle.wrap(nameStyle), secondUserNameStart, secondUserNameStart + userInfo1.userName.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        // Start of the "其余" run, using the same sum as the three-user case; with "Ann" and "Bob"
        // it is 10.
        val thirdUserNameStart = userInfo0.userName.length + separate.length + userInfo1.userName.length + 2 * blankSpace.length + andCharacter.length//计算第“其余”字
        // The run's length is countStr plus 2 for "其余" plus "位糗友". For count "3": 10 + 1 + 2 + 3 =
        // 16, covering "其余3位糗友".
        contentStr.setSpan(CharacterStyle.wrap(nameStyle), thirdUserNameStart, thirdUserNameStart + countStr.length + 2 + "位糗友".length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        contentStr.setSpan(CharacterStyle.wrap(nameForeground), contentStr.length - formattingTimeStr.length, contentStr.length
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        contentStr.setSpan(UserClickableSpan(context, userInfo0.userId, bean.circleArticle?.isAudioType ?: false), 0,
                userInfo0.userName.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        contentStr.setSpan(UserClickableSpan(context, userInfo1.userId, bean.circleArticle?.isAudioType ?: false),
                secondUserNameStart, secondUserNameStart + userInfo1.userName.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        // The article id for the user list. It is the circle article for circle likes and votes,
        // the qiushi article for both qiushi types, and null for circle comment likes.
        val articleId = when (bean.noticeType) {
            //圈圈
            "circle_article_like", "circle_article_vote" -> bean.circleArticle?.id
            //糗百
            "qiushi_article_like" -> bean.article?.id
            "qiushi_comment_like" -> bean.article?.id
            else -> null
        }
        // A comment id is only sent for the two comment-like types; article types send null.
        val commentId = when (bean.noticeType) {
            "qiushi_comment_like" -> bean.comment?.id
            "circle_comment_like" -> bean.circleComment?.id
            else -> null
        }
        // The count run is both bold and clickable; tapping it lists all the users instead of one
        // home page.
        contentStr.setSpan(MoreUsersClickableSpan(context, bean.noticeType, articleId, commentId,
                bean.circleArticle?.isAudioType ?: false), thirdUserNameStart, thirdUserNameStart + countStr.length + 2 + "位糗友".length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        return contentStr
    }

    /**
     * A span that opens one user's home page, unless isaAudio is set, in which case it only shows
     * a toast.
     */
    class UserClickableSpan(val context: Context, val userId: String, val isaAudio: Boolean) : NoUnderlineClickableSpan() {
        override fun onClick(widget: View) {
            //如果是树洞里的
            if (isaAudio) ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "树洞不能查看别人的主页哦", Toast.LENGTH_SHORT).show()
            else UserHomeActivity.launch(context, userId, UserHomeActivity.FANS_ORIGINS[0])
        }
    }

    /**
     * A span that opens MoreUserActivity with the notice type and the ids that may be null, as
     * chosen in createMoreCountDescription.
     */
    class MoreUsersClickableSpan(val context: Context, val noticeType: String, val articleId: String?, val commentId: String?, val isAudio: Boolean) : NoUnderlineClickableSpan() {
        override fun onClick(widget: View) {
            MoreUserActivity.launch(context, noticeType, articleId, commentId, isAudio)
        }
    }

    /**
     * Skips loading for a null view or a null URL; an empty URL is not filtered here and still
     * goes to the loader, with the article tile background as its drawable.
     */
    private fun loadImage(image: ImageView?, url: String?) {
        if (image == null || url == null) {
            return
        }
        FrescoImageloader.displayImage(image, url, TileBackground.getBackgroud(context, TileBackground.BgImageType.ARTICLE), false)
    }
}
