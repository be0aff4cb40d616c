package qsbk.app.core.presenter

/**
 * View层基类
 */
interface IView {
    /**
     * 加载错误
     */
    fun onError(throwable: Throwable)
}
