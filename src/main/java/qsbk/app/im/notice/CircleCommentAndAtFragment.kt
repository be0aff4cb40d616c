/*
 * Shows circle comment and @ notices as a list that a presenter loads page by page from
 * CIRCLE_COMMENT_NOTICES, and lets the user reply inline through a bottom comment input. Events on
 * the RxBus drive that input. A Boolean payload shows or hides it. A CommentAndAtBeanWrapper sets
 * the reply target and article, scrolls the row to the top and opens the input. The submit
 * listener closes the input at each stage of sending. Deleting a notice posts to the server and
 * removes the item from the shared presenter list only when the server succeeds.
 */
package qsbk.app.im.notice

import android.os.Bundle
import android.support.v7.widget.LinearSmoothScroller
import android.support.v7.widget.RecyclerView
import org.json.JSONObject
import qsbk.app.Constants
import qsbk.app.QsbkApp
import qsbk.app.R
import qsbk.app.common.input.CircleHandleComment
import qsbk.app.common.input.OnCommentSubmitLitener
import qsbk.app.common.otto.RxBusReceiver
import qsbk.app.common.otto.RxBusUtils
import qsbk.app.common.rx.DisposeSubscriber
import qsbk.app.common.widget.BaseRecyclerCell
import qsbk.app.core.presenter.PageRequestPresenter
import qsbk.app.model.me.CommentUser
import qsbk.app.model.qarticle.Comment
import qsbk.app.model.qycircle.CircleComment
import qsbk.app.utils.HttpRequester
import qsbk.app.utils.SchedulerUtils
import qsbk.app.utils.ToastAndDialog

class CircleCommentAndAtFragment : BaseCommentAndAtFragment() {

    /**
     * Built lazily on first use, after activity and contentView exist. The same instance is
     * returned by getIHandleInput and used by every handler below.
     */
    private val handleComment: CircleHandleComment by lazy { CircleHandleComment(activity, contentView) }
    override fun getIHandleInput(): CircleHandleComment {
        return handleComment
    }

    /**
     * Each read of this getter builds a new presenter that parses pages into
     * CircleCommentAndAtBean.
     */
    override val presenter: PageRequestPresenter<*> get() {
        return PageRequestPresenter<CircleCommentAndAtBean>(this, Constants.CIRCLE_COMMENT_NOTICES, CircleCommentAndAtBean::class.java)
    }

    /**
     * The adapter wraps mPresenter.mData directly, so items removed from that list disappear once
     * the adapter is notified. Both casts are unchecked.
     */
    override val adapter: RecyclerView.Adapter<BaseRecyclerCell.CellViewHoler<BaseRecyclerCell<*>, Any>> get() {
        return CircleCommentAndAtAdapter(mPresenter.mData as List<CircleCommentAndAtBean>, mListener) as RecyclerView.Adapter<BaseRecyclerCell.CellViewHoler<BaseRecyclerCell<*>, Any>>
    }

    override fun onRefreshComplete() {
        super.onRefreshComplete()
        // After each refresh, a notice update event is broadcast. Two seconds later the host's
        // circle tips are cleared, but only if the host is a CommentAndAtNoticeActivity.
        RxBusUtils.post(RxBusUtils.Tag.BUS_EVENT_NOTICE_UPDATE, Any())
        SchedulerUtils.runInMainDelay(Runnable {
            (activity as? CommentAndAtNoticeActivity)?.clearCircleTips()
        }, 2000)

    }

    override fun initViews() {
        super.initViews()
        handleComment.setStatisticMode("list")
        // Any touch on the list posts false to hide the input. Returning false leaves normal
        // scrolling and clicks intact.
        view!!.findViewById<RecyclerView>(R.id.listview).setOnTouchListener { _, _ ->
            RxBusUtils.post(RxBusUtils.Tag.BUS_EVENT_CIRCLE_NOTICE_SHOW_OR_HIDE, false)
            false
        }
        RxBusUtils.receive(this, RxBusUtils.Tag.BUS_EVENT_CIRCLE_NOTICE_SHOW_OR_HIDE, object : RxBusReceiver<Any>() {
            override fun receive(data: Any) {
                // Events are dropped only when an attached activity lacks window focus. A null
                // activity gives null, which is not equal to false, so handling continues.
                if (activity?.hasWindowFocus() == false) {
                    return
                }
                if (data is Boolean) {
                    showBottomInput(data)
                } else if (data is CommentAndAtBeanWrapper) {
                    clickReply(data.position)
                    // Typed content is cleared when the article is audio type.
                    if (data.bean.circleArticle?.isAudioType() == true) handleComment.clearInputContent()
                    handleComment.setCurArticle(data.bean.circleArticle)
                    val comment: Comment? = data.bean.comment
                    // Attaches the notice's user to the bean's comment in place, as a CommentUser.
                    comment?.apply {
                        this.user = CommentUser(data.bean.user)
                    }
                    handleComment.setReplyCmt(data.bean.circleComment)

                    // After 200 ms, smooth-scrolls the replied row to position data.position.
                    // SNAP_TO_START aligns that row with the top of the list.
                    view!!.findViewById<RecyclerView>(R.id.listview).postDelayed({
                        // scroll the replied item to the top of the list
                        val scroller = object : LinearSmoothScroller(context) {
                            override fun getVerticalSnapPreference(): Int {
                                return LinearSmoothScroller.SNAP_TO_START
                            }
                        }
                        val position = data.position
                        scroller.targetPosition = position
                        view!!.findViewById<RecyclerView>(R.id.listview).layoutManager?.startSmoothScroll(scroller)
                    }, 200)
                    // Audio mode is false when the article is null.
                    handleComment.showAudio(data.bean.circleArticle?.isAudioType() ?: false)
                    showBottomInput(true)
                }
            }
        })

        handleComment.setOnCommentSubmitLitener(object : OnCommentSubmitLitener<CircleComment> {

            // Holds the local comment from preSubmit so that succes can copy the server-assigned
            // id onto it.
            private var temp: CircleComment? = null
            override fun preSubmit(localComment: CircleComment?, reply: CircleComment?) {
                temp = localComment
                showBottomInput(false)
            }

            // Everything here depends on curArticle. If it is null, the input is not hidden and
            // temp keeps no id. If parsing yields null, temp's id is set to null.
            override fun succes(result: JSONObject?) {
                handleComment.curArticle?.let {
                    val articleId = it.id
                    val comment = Comment.newInstance(result, articleId)
                    temp?.id = comment?.id
                    showBottomInput(false)
                }
            }

            override fun fail() {
                showBottomInput(false)
                ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "评论失败")
            }
        })
    }

    /**
     * Sends id and notice_type. On success, removes item by equality from the presenter list and
     * redraws the whole list. A null or absent item removes nothing. The subscription is kept in
     * deleteDisposable.
     */
    override fun deleteNotice(id: Int, noticeType: String, item: Any?) {
        val map = hashMapOf<String, Any>()
        map["id"] = id
        map["notice_type"] = noticeType
        deleteDisposable = HttpRequester.getInstance().post(Constants.CIRCLE_DELETE_NOTICE, map, Any::class.java)
                .subscribeWith(object : DisposeSubscriber<Any>() {
                    override fun onNext(t: Any) {
                        ToastAndDialog.makePositiveToast(context, "删除成功").show()
                        mPresenter.mData.remove(item)
                        mAdapter.notifyDataSetChanged()
                    }

                    override fun onError(tr: Throwable) {
                        ToastAndDialog.makePositiveToast(context, "删除失败").show()
                    }

                })

    }

    companion object {
        /**
         * Attaches an empty Bundle, so the fragment carries no arguments.
         */
        fun newInstance(): CircleCommentAndAtFragment {
            val fragment = CircleCommentAndAtFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

}
