/*
 * Lists the users behind a like or vote notice, page by page. newInstance packs the notice type,
 * article id, comment id and audio flag into the arguments bundle, and the lazy fields read them
 * back on first use. The notice type picks which URL constant the presenter requests.
 * MoreUserPresenter sends the ids, and for circle notices the type too, as extra request
 * parameters. The users are shown through MyNewFansAdapter without the come-from label.
 */
package qsbk.app.im.notice

import android.os.Bundle

import qsbk.app.Constants
import qsbk.app.core.presenter.BasePageFragment
import qsbk.app.core.presenter.IPageView
import qsbk.app.core.presenter.PageRequestPresenter
import qsbk.app.model.me.BaseUserInfo

class MoreUserFragment : BasePageFragment() {
    private val mArticleId: String? by lazy { arguments?.getString("article_id") }
    private val mCommentId: String? by lazy { arguments?.getString("comment_id") }
    private val mNoticeType: String? by lazy { arguments?.getString("notice_type") }
    /**
     * Falls back to false both when the key is absent and when there are no arguments at all.
     */
    private val mIsAudio: Boolean by lazy { arguments?.getBoolean("is_audio", false) ?: false }

    /**
     * The getter builds a new presenter on every access. The three circle types share one URL,
     * while null or any other type falls back to QIUSHI_LIKE_USERS.
     */
    override val presenter: PageRequestPresenter<*> get() = MoreUserPresenter(this, when (mNoticeType) {
        "qiushi_comment_like" -> Constants.QIUSHI_COMMENT_LIKE_USERS
        "circle_comment_like" -> Constants.CIRCLE_LIKE_VOTE_USERS
        "circle_article_like" -> Constants.CIRCLE_LIKE_VOTE_USERS
        "circle_article_vote" -> Constants.CIRCLE_LIKE_VOTE_USERS
        else -> Constants.QIUSHI_LIKE_USERS
    }, BaseUserInfo::class.java, mNoticeType, mArticleId, mCommentId)

    override val adapter: MyNewFansAdapter get() {
        return MyNewFansAdapter(mPresenter.mData as List<BaseUserInfo>, false, mIsAudio);
    }

    class MoreUserPresenter<T> constructor(view: IPageView, url: String, clazz: Class<T>, val noticeType: String?, val articleId: String?, val commentId: String?) : PageRequestPresenter<T>(view, url, clazz) {
        override fun setExtraParams(): HashMap<String, String> {
            val params = HashMap<String, String>()
            if (articleId != null) {
                params["article_id"] = articleId;
            }
            if (commentId != null) {
                params["comment_id"] = commentId;
            }
            // Only circle notices send their type, because their shared URL cannot by itself tell
            // a comment like, an article like and an article vote apart.
            if ((noticeType == "circle_article_like") or (noticeType == "circle_comment_like") or (noticeType == "circle_article_vote")) {
                noticeType?.let {
                    params["notice_type"] = it;
                }
            }

            return params
        }
    }

    companion object {
        fun newInstance(noticeType: String?, articleId: String?, commentId: String?, isAudio: Boolean): MoreUserFragment {
            return MoreUserFragment().apply {
                arguments = Bundle().apply {
                    // Null values are left out of the bundle, so the lazy getters read them back
                    // as null.
                    articleId?.let {
                        putString("article_id", articleId)
                    }
                    commentId?.let {
                        putString("comment_id", commentId)
                    }
                    noticeType?.let {
                        putString("notice_type", noticeType)
                    }
                    putBoolean("is_audio", isAudio)
                }
            }
        }
    }
}
