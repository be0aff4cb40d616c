/*
 * Base fragment for a paged list with pull-to-refresh and load-more. onViewCreated inflates the
 * shared layout, attaches the adapter to the RecyclerView, registers itself as the PtrLayout
 * listener and starts the first load. The presenter reports back through onRefreshComplete,
 * onLoadMoreComplete or onError. These reset the PtrLayout spinners, enable load-more according to
 * hasMore, show a tip when the list is empty or the network is down, and redraw the adapter.
 * Subclasses supply the adapter and the presenter, and onDestroyView detaches the presenter.
 */
package qsbk.app.core.presenter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import qsbk.app.R
import qsbk.app.business.network_unavailable.NetworkUnavailableActivity
import qsbk.app.common.exception.CytatroException
import qsbk.app.common.widget.BaseRecyclerCell
import qsbk.app.common.widget.PtrLayout
import qsbk.app.common.widget.TipsHelper
import qsbk.app.utils.HttpUtils
import qsbk.app.utils.ToastAndDialog
import qsbk.app.utils.UIHelper

/**
 * RecyclerView+加载更多+刷新 的Mvp.View基类
 */
abstract class BasePageFragment : Fragment(), IPageView, PtrLayout.PtrListener {

    /**
     * Lazy, so the subclass's presenter getter is read once, on first use after construction, and
     * the same instance is reused after that.
     */
    val mPresenter: PageRequestPresenter<*> by lazy { presenter }
    val mAdapter: RecyclerView.Adapter<BaseRecyclerCell.CellViewHoler<BaseRecyclerCell<*>, Any>> by lazy { adapter }
    /**
     * Resolved from the current view on each use; requireView throws if this is touched while no
     * view exists.
     */
    protected val tipsHelper: TipsHelper get() = TipsHelper(requireView().findViewById<LinearLayout>(R.id.tips))

    /**
     * Supplied by subclasses; mAdapter caches the first value returned.
     */
    abstract val adapter: RecyclerView.Adapter<BaseRecyclerCell.CellViewHoler<BaseRecyclerCell<*>, Any>>
    abstract val presenter: PageRequestPresenter<*>

    /**
     * Every view lookup below expects the ids listview, ptr and tips from this layout.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.layout_ptr_recyclerview, container, false)!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.listview).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.listview).adapter = mAdapter
        requireView().findViewById<PtrLayout>(R.id.ptr).setPtrListener(this)
        // The first load starts here. Load-more is switched on at the start, and later completions
        // set it from hasMore.
        mPresenter.loadData()
        requireView().findViewById<PtrLayout>(R.id.ptr).setLoadMoreEnable(true)
    }

    override fun onError(throwable: Throwable) {
        requireView().findViewById<PtrLayout>(R.id.ptr).refreshDone()
        requireView().findViewById<PtrLayout>(R.id.ptr).loadMoreDone(false)
        // Refresh and load-more state are cleared and the list redrawn before any tip is shown, so
        // a failed load never leaves the spinner running.
        mAdapter.notifyDataSetChanged()
        throwable.printStackTrace()
        // A network-unavailable error always shows the retry tip, even over existing items.
        // Tapping the tip hides it and reloads. The solution button opens
        // NetworkUnavailableActivity.
        if (throwable is CytatroException && throwable.statusCode == CytatroException.STATUS_CODE_NETWORK_UNAVAILABLE) {
            tipsHelper.set(UIHelper.getNetworkUnavailableImg(), "加载失败，请点击重试")
            tipsHelper.setRootViewClickLister(View.OnClickListener {
                tipsHelper.hide()
                mPresenter.loadData()
            })
            tipsHelper.setSolutionClickLister(View.OnClickListener { NetworkUnavailableActivity.launch(activity) })
            tipsHelper.show()
        } else if (mPresenter.mData.size == 0) {
            tipsHelper.set(UIHelper.getEmptyAboutContentImg(), getString(R.string.nothing_here))
            tipsHelper.show()
        }
    }

    override fun onRefreshComplete() {
        requireView().findViewById<PtrLayout>(R.id.ptr).refreshDone()
        // Turns load-more off once the presenter reports no further pages.
        requireView().findViewById<PtrLayout>(R.id.ptr).setLoadMoreEnable(mPresenter.hasMore)
        // Hides any earlier tip first, then shows the empty tip again only if the refresh returned
        // nothing.
        tipsHelper.hide()
        if (mPresenter.mData.size == 0) {
            tipsHelper.set(UIHelper.getEmptyAboutContentImg(), getString(R.string.nothing_here))
            tipsHelper.show()
        }
        mAdapter.notifyDataSetChanged()
    }

    override fun onLoadMoreComplete() {
        requireView().findViewById<PtrLayout>(R.id.ptr).loadMoreDone(true)
        requireView().findViewById<PtrLayout>(R.id.ptr).setLoadMoreEnable(mPresenter.hasMore)
        mAdapter.notifyDataSetChanged()
    }

    override fun onRefresh() {
        // When offline with items already shown, the refresh ends at once with a toast and the
        // list is kept. When offline with an empty list, loadData still runs so onError can show
        // the retry tip.
        if (!HttpUtils.netIsAvailable() && !mPresenter.mData.isEmpty()) {
            requireView().findViewById<PtrLayout>(R.id.ptr).refreshDone()
            ToastAndDialog.showQiushiTips(context, resources.getString(R.string.network_not_connected))
            return
        }
        mPresenter.loadData()
    }

    override fun onLoadMore() {
        // Offline with items loaded: the load-more spinner is closed and no request is made.
        if (!HttpUtils.netIsAvailable() && !mPresenter.mData.isEmpty()) {
            requireView().findViewById<PtrLayout>(R.id.ptr).loadMoreDone(true)
            return
        }
        mPresenter.loadMore()
    }

    override fun onDestroyView() {
        // Detaching with the view stops later results from calling back into this fragment; a
        // new view loads again in onViewCreated.
        mPresenter.detachView()
        super.onDestroyView()
    }

}
