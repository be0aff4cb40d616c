package qsbk.app.core.presenter

/**
 * The paging cursor of a list request: page number, page size and the server's offset.
 */
class Page {
    var index: Int = FIRST_PAGE
    var count: Int = DEFAULT_COUNT
    var offset: String? = null

    fun reset() {
        index = FIRST_PAGE
        count = DEFAULT_COUNT
        offset = null
    }

    companion object {
        const val FIRST_PAGE = 1
        const val DEFAULT_COUNT = 20
    }
}
