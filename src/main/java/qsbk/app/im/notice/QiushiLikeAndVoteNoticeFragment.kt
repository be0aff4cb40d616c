/*
 * Shows a paged list of like-and-vote notices. The presenter loads pages from the feed endpoint
 * into its mData list, and the adapter renders that same list object. A long press opens a
 * one-item delete dialog, which posts the notice id to the delete endpoint and removes the item
 * when the request succeeds. After each refresh the fragment posts a notice-update bus event.
 * Inside LikeAndVoteNoticeActivity it also clears the tips two seconds later. Subscriptions that
 * are still pending are disposed in onDestroy.
 */
package qsbk.app.im.notice

import android.app.AlertDialog
import android.os.Bundle

import java.util.HashMap

import qsbk.app.Constants
import qsbk.app.common.otto.RxBusUtils
import qsbk.app.common.rx.DisposeSubscriber
import qsbk.app.core.presenter.BasePageFragment
import qsbk.app.core.presenter.PageRequestPresenter
import qsbk.app.utils.HttpRequester
import qsbk.app.utils.SchedulerUtils
import qsbk.app.utils.ToastAndDialog

/**
 * 点赞和投票消息列表页面
 */
class QiushiLikeAndVoteNoticeFragment : BasePageFragment() {
    internal var deleteDisposable: DisposeSubscriber<Any>? = null
    private var dispose: DisposeSubscriber<Any>? = null

    /**
     * Each read of this property constructs a new presenter for the feed endpoint.
     */
    override val presenter: PageRequestPresenter<QiushiLikeAndVoteBean> get() {
        return PageRequestPresenter(this, Constants.QIUSHI_LIKE_NOTICE_FEEDS, QiushiLikeAndVoteBean::class.java)
    }

    override val adapter: QiushiLikeAndVoteAdapter<QiushiLikeAndVoteBean> get() {
        // The adapter is given the presenter's mData list itself. Removing an item from mData, as
        // the delete path does, changes the adapter's rows once it is notified.
        return QiushiLikeAndVoteAdapter(mPresenter.mData as List<QiushiLikeAndVoteBean>, mListener)
    }

    /**
     * Lazy, so a single listener instance is built on first use and shared by every cell.
     */
    private val mListener: OnNoticeOperateListener by lazy {
        object : OnNoticeOperateListener {
            override fun onNoticeLongClick(id: Int, noticeType: String, item: Any) {
                val alertDialog = AlertDialog.Builder(activity)
                        .setItems(arrayOf("删除"),
                                { dialog, _ ->
                                    dialog.dismiss()
                                    val param = HashMap<String, Any>()
                                    // The notice id is formatted into the delete URL, and the
                                    // request body is an empty map.
                                    deleteDisposable = HttpRequester.getInstance().post(String.format(Constants.QIUSHI_DELETE_LIKE_NOTICE, id),
                                            param, Any::class.java).subscribeWith(object : DisposeSubscriber<Any>() {
                                        override fun onNext(value: Any) {
                                            ToastAndDialog.makePositiveToast(context, "删除成功").show()
                                            // Only the clicked item is removed from the shared
                                            // list. The full data-set refresh on the next line
                                            // then redraws the list.
                                            mPresenter.run { (mData as MutableList<Any?>).remove(item) }
                                            mAdapter.notifyDataSetChanged()
                                        }

                                        override fun onError(t: Throwable) {
                                            ToastAndDialog.makePositiveToast(context, "删除失败").show()
                                        }
                                    }) as DisposeSubscriber<Any>
                                }).create()
                alertDialog.show()
            }
        }
    }

    //刷新后发送通知更新事件，并延迟清理提示。
    override fun onRefreshComplete() {
        super.onRefreshComplete()
        RxBusUtils.post(RxBusUtils.Tag.BUS_EVENT_NOTICE_UPDATE, Any())
        if (activity is LikeAndVoteNoticeActivity) {
            // After the 2000 ms delay the activity is looked up again. The safe cast yields null
            // if the fragment is no longer attached to that activity, and then nothing is cleared.
            SchedulerUtils.runInMainDelay(Runnable {
                val activity = (activity as? LikeAndVoteNoticeActivity)
                activity?.clearQiushiTips()
            }, CLEAR_TIPS_TIME_OFFSET)
        }
    }

    /**
     * Each subscriber is disposed only if it exists and is not already disposed, before the base
     * teardown runs.
     */
    override fun onDestroy() {
        dispose?.run {
            if (!isDisposed) {
                dispose()
            }
        }
        deleteDisposable?.run {
            if (!isDisposed) {
                dispose()
            }
        }
        super.onDestroy()
    }

    companion object {
        const val CLEAR_TIPS_TIME_OFFSET = 2000L //延迟清理提示的时间（毫秒）

        /**
         * The fragment is given an empty arguments Bundle.
         */
        fun newInstance(): QiushiLikeAndVoteNoticeFragment {
            val fragment = QiushiLikeAndVoteNoticeFragment()
            fragment.arguments = Bundle()
            return fragment
        }

    }
}
