/*
 * Fetches a paged list over HTTP and collects the converted items into one shared list for an
 * attached page view. loadData resets the page cursor and the list before requesting, while
 * loadMore requests with whatever cursor the previous response left in page. Each response
 * overwrites page from its next_* fields, converts each entry of its data array into mClazz,
 * passes the list through transformData, and then tells the view on the main thread whether a
 * refresh or a load-more finished. Subclasses can add query parameters through setExtraParams and
 * reshape the list through transformData.
 */
package qsbk.app.core.presenter

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import qsbk.app.common.rx.DisposeSubscriber
import qsbk.app.utils.HttpRequester

open class PageRequestPresenter<T>(
        view: IPageView,
        var url: String,
        private val mClazz: Class<T>
) : IPresenter {

    private lateinit var mView: IPageView
    private var isLoading: Boolean = false
    var hasMore: Boolean = false
    var mData: MutableList<Any> = ArrayList()
    var page = Page()

    var disposable: Disposable? = null
    /**
     * Lazy, so setExtraParams runs once, on the first request; values it would return later are
     * never picked up.
     */
    private val extraParams by lazy {
        setExtraParams()
    }

    init {
        this.attachView(view)
    }


    final override fun attachView(view: IView) {
        mView = view as IPageView
    }

    override fun detachView() {
        disposable?.dispose()
    }

    fun loadData() {
        // Disposing first stops a stale response from appending into the list about to be cleared,
        // and isLoading is reset because a disposed subscriber never clears it.
        disposable?.dispose()
        isLoading = false
        page.reset()
        mData.clear()
        httpRequest(page.index, page.count, page.offset, true)
    }

    fun loadMore() {
        httpRequest(page.index, page.count, page.offset, false)
    }

    private fun httpRequest(page: Int, count: Int, offset: String?, isRefresh: Boolean) {

        // Drops a call while one is in flight; loadData cancels any in-flight call before it
        // requests.
        if (isLoading) {
            return
        }
        isLoading = true

        val params = hashMapOf(
                "page" to page.toString(),
                "count" to count.toString()
        )

        offset?.let {
            params.put("offset", it)
        }

        // Extra params are put after page, count and offset, so a subclass key with the same name
        // overrides them.
        extraParams?.let {
            for ((key, value) in it) {
                params[key] = value
            }
        }

        var observable = HttpRequester.getInstance().getObservable(url, params)

        var subject =
                observable.flatMap {
                    val obj = JSONObject(it)

                    // Accepts has_more as a JSON boolean or as a number: for "has_more": 1,
                    // optBoolean gives false but optInt gives 1, so hasMore becomes true.
                    hasMore = if (obj.optBoolean("has_more")) true else obj.optInt("has_more") != 0

                    // The next-page cursor comes entirely from the response; missing keys fall
                    // back to the optInt/optString defaults, which the next loadMore then sends.
                    this.page.index = obj.optInt("next_page")
                    this.page.count = obj.optInt("next_count")
                    this.page.offset = obj.optString("next_offset")
                    val array = obj.optJSONArray("data")
                    val size = array.length()
                    for (i in 0 until size) {
                        val jsonObject = array.optJSONObject(i)
                        val `object` = ObjectConvertFactory.convert(jsonObject, mClazz)
                        if (`object` != null) {
                            mData.add(`object`)
                        }
                    }
                    // The returned list replaces mData, so the list a subclass returns is the one
                    // that later pages append to.
                    mData = this.transformData(mData)
                    Observable.just(mData)
                }

        val disposableSubscriber = object : DisposeSubscriber<List<Any>>() {

            override fun onNext(t: List<Any>) {
                super.onNext(t)
                isLoading = false

                // A footer cell is added only on the last page and only when more than 3 items are
                // loaded; for example, 2 items get no footer.
                if (!hasMore) {
                    if (mData.size > 3) {
                        mData.add(FootCellBean())
                    }
                }
                if (isRefresh) {
                    mView.onRefreshComplete()
                } else {
                    mView.onLoadMoreComplete()
                }
            }

            override fun onError(throwable: Throwable) {
                super.onError(throwable)
                isLoading = false
                mView.onError(throwable)
            }
        }

        // The request and parsing run on the IO scheduler, while onNext and onError run on the
        // main thread, where the view callbacks and the isLoading reset happen. Keeping the
        // disposable lets loadData and detachView cancel it.
        val subscribeOn = subject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(AndroidSchedulers.mainThread())
                .subscribeWith(disposableSubscriber)
        disposable = subscribeOn
    }

    open fun transformData(mData: MutableList<Any>): MutableList<Any> {
        return mData
    }

    open fun setExtraParams(): HashMap<String, String>? {
        return null
    }
}
