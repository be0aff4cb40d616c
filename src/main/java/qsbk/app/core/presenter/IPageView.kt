package qsbk.app.core.presenter

/**
 * View层基类
 */
interface IPageView : IView {
    /**
     * 数据分页加载数据更新
     */
    fun onRefreshComplete()

    /**
     * 数据分页加载更多
     */
    fun onLoadMoreComplete()
}
