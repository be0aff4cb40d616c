/*
 * Shows a paged list of circle like and vote notices that a PageRequestPresenter loads from the
 * circle like notice feed, and a CircleLikeAndVoteAdapter draws over the presenter's data list. A
 * long press on a notice opens a one-item dialog. Choosing that item posts a delete request, and
 * on success the item is removed from the presenter's list and the adapter is refreshed. After
 * each refresh the fragment posts a notice-update bus event. When it is hosted by
 * LikeAndVoteNoticeActivity, it also clears that activity's circle tips after a delay.
 */
package qsbk.app.im.notice

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle

import qsbk.app.Constants
import qsbk.app.common.otto.RxBusUtils
import qsbk.app.common.rx.DisposeSubscriber
import qsbk.app.core.presenter.BasePageFragment
import qsbk.app.core.presenter.PageRequestPresenter
import qsbk.app.utils.HttpRequester
import qsbk.app.utils.SchedulerUtils
import qsbk.app.utils.ToastAndDialog

/**
 * Description:糗友圈点赞和投票消息
 */
class CircleLikeAndVoteNoticeFragment : BasePageFragment() {
    /**
     * Built lazily on first use, so the adapter and every long press share this one listener.
     */
    private val mListener by lazy {
        object : OnNoticeOperateListener {
            override fun onNoticeLongClick(id: Int, noticeType: String, item: Any) {
                val dialog = AlertDialog.Builder(activity)
                        .setItems(arrayOf("删除"), DialogInterface.OnClickListener { dialog, which ->
                            dialog.dismiss()
                            // The request body carries the id and notice type of the notice that
                            // was long-pressed.
                            val param = HashMap<String, Any>()
                            param["id"] = id
                            param["notice_type"] = noticeType
                            // The subscriber is stored so that onDestroy can cancel a delete that
                            // is still running.
                            deleteDisposable = HttpRequester.getInstance().post(Constants.CIRCLE_DELETE_NOTICE, param, Any::class.java)
                                    .subscribeWith(object : DisposeSubscriber<Any>() {
                                        override fun onNext(any: Any) {
                                            ToastAndDialog.makePositiveToast(context, "删除成功").show()
                                            // The item is removed from the presenter's list, and
                                            // then the adapter is notified. The adapter was built
                                            // from that list.
                                            mPresenter.mData.remove(item)
                                            mAdapter.notifyDataSetChanged()
                                        }

                                        override fun onError(t: Throwable) {
                                            ToastAndDialog.makePositiveToast(context, "删除失败").show()
                                        }
                                    })
                        }).create()
                dialog.show()
            }

        }
    }

    private var deleteDisposable: DisposeSubscriber<Any>? = null
    private var dispose: DisposeSubscriber<Any>? = null

    /**
     * Pending subscriptions are cancelled before the base teardown, so a late response cannot show
     * a toast or change the adapter.
     */
    override fun onDestroy() {
        if (dispose != null && !dispose!!.isDisposed) {
            dispose!!.dispose()
        }
        if (deleteDisposable != null && !deleteDisposable!!.isDisposed) {
            deleteDisposable!!.dispose()
        }
        super.onDestroy()
    }

    /**
     * Each read of this property builds a new presenter for the like-notice feed endpoint.
     */
    override val presenter: PageRequestPresenter<CircleLikeAndVoteBean> get() {
        return PageRequestPresenter(this, Constants.CIRCLE_LIKE_NOTICE_FEEDS, CircleLikeAndVoteBean::class.java)
    }

    override val adapter: CircleLikeAndVoteAdapter<CircleLikeAndVoteBean> get() {
        return CircleLikeAndVoteAdapter(mPresenter.mData as List<CircleLikeAndVoteBean>, mListener)
    }


    override fun onRefreshComplete() {
        super.onRefreshComplete()
        RxBusUtils.post(RxBusUtils.Tag.BUS_EVENT_NOTICE_UPDATE, Any())
        // The runnable reads activity again because the fragment may be detached once the delay
        // ends, and the safe cast then skips the call.
        if (activity is LikeAndVoteNoticeActivity) {
            SchedulerUtils.runInMainDelay(Runnable {
                val activity = activity
                (activity as? LikeAndVoteNoticeActivity)?.clearCircleTips()
            }, CLEAR_TIPS_TIME_OFFSET)
        }
    }

    companion object {
        /**
         * This is the delay passed to runInMainDelay before the circle tips are cleared.
         */
        const val CLEAR_TIPS_TIME_OFFSET: Long = 2000
        /**
         * Attaches an empty arguments Bundle.
         */
        fun newInstance(): CircleLikeAndVoteNoticeFragment {
            val fragment = CircleLikeAndVoteNoticeFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
