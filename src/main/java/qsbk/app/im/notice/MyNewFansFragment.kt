/*
 * Shows the signed-in user's fans, new fans first. MyNewFansPresenter requests a URL built from
 * the login user id and asks for the unread count to be cleared. It also inserts one "divider"
 * placeholder between new and older fans. After each refresh the fragment puts a "header"
 * placeholder on top and posts a notice-update bus event.
 */
package qsbk.app.im.notice

import android.os.Bundle
import android.support.v7.widget.RecyclerView

import qsbk.app.Constants
import qsbk.app.QsbkApp
import qsbk.app.common.otto.RxBusUtils
import qsbk.app.common.rx.DisposeSubscriber
import qsbk.app.common.widget.BaseRecyclerCell
import qsbk.app.core.presenter.BasePageFragment
import qsbk.app.core.presenter.IPageView
import qsbk.app.core.presenter.PageRequestPresenter
import qsbk.app.model.me.BaseUserInfo

class MyNewFansFragment : BasePageFragment() {
    override val presenter: PageRequestPresenter<*> get() {
        val url = String.format(Constants.REL_MY_FANS, QsbkApp.getLoginUserInfo()?.userId)
        return MyNewFansPresenter(this, url, BaseUserInfo::class.java)
    }
    private var dispose: DisposeSubscriber<Any>? = null

    override fun onRefreshComplete() {
        // The header is added before the base refresh handling runs, and only when there is data,
        // so an empty list gets no header.
        if (mPresenter.mData.isNotEmpty()) {
            val item = BaseUserInfo()
            item.userId = "header"
            mPresenter.mData.add(0, item)
        }
        super.onRefreshComplete()
        RxBusUtils.post(RxBusUtils.Tag.BUS_EVENT_NOTICE_UPDATE, Any())
    }

    override val adapter: RecyclerView.Adapter<BaseRecyclerCell.CellViewHoler<BaseRecyclerCell<*>, Any>> get() = MyNewFansAdapter(mPresenter.mData as List<BaseUserInfo>, true)

    override fun onDestroy() {
        if (dispose?.isDisposed == true) {
            dispose?.dispose()
        }
        super.onDestroy()
    }

    companion object {

        fun newInstance(): MyNewFansFragment = MyNewFansFragment().apply { arguments = Bundle() }
    }

    class MyNewFansPresenter<T> constructor(view: IPageView, url: String, clazz: Class<T>) : PageRequestPresenter<T>(view, url, clazz) {
        override fun setExtraParams(): HashMap<String, String>? {
            //清理未读计数
            return hashMapOf("clr_count" to "1");
        }

        /**
         * Scans up to the first non-user entry and inserts one divider in front of the first old
         * fan that directly follows a new fan, then stops. For example, [new, new, old, old]
         * becomes [new, new, divider, old, old]. Breaking right after the insert keeps the loop,
         * which is bounded by the original size, from running on shifted indices.
         */
        override fun transformData(data: MutableList<Any>): MutableList<Any> {
            val size = data.size
            for (index in 0 until size) {
                data[index] as? BaseUserInfo ?: break
                val item = data[index] as BaseUserInfo
                if (index > 0 && !item.isNewFans) {
                    val lastItem = data[index - 1] as? BaseUserInfo
                    if (lastItem != null && lastItem.isNewFans && item.userId != "divider") {
                        val divider = BaseUserInfo()
                        divider.userId = "divider"
                        data.add(index, divider)
                        break
                    }
                }
            }
            return data
        }
    }
}
