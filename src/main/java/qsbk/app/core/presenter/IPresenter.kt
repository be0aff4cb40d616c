package qsbk.app.core.presenter

/**
 * Presenter层基类
 */
interface IPresenter {
    /**
     * 与Fragment关联
     */
    fun attachView(view: IView)

    /**
     * 与Fragment解除关联
     */
    fun detachView()
}
