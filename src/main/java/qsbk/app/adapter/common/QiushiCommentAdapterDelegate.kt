/*
 * Builds the row views for the comment list of an article screen by mapping an integer view type
 * to a layout or cell class. Section headers, the hot/latest divider, two kinds of ad rows and
 * ordinary comments each get their own creation path. Ordinary comment rows are routed through the
 * IQiushiCommentCell methods, and the article fragment's isCommentDetial flag decides between the
 * detail and list variants. The fragment and context are held for the delegate's lifetime;
 * onUpdateView does no binding here.
 */
package qsbk.app.adapter.common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import qsbk.app.R
import qsbk.app.adapter.base.BaseViewHolder
import qsbk.app.adapter.base.IBaseCommentAdapter
import qsbk.app.adapter.base.IQiushiCommentCell
import qsbk.app.common.widget.qiushi.QiushiCommentAdCell
import qsbk.app.common.widget.qiushi.QiushiCommentDetialDivideCell
import qsbk.app.common.widget.qiushi.QiushiCommentGDTAdCell
import qsbk.app.model.qarticle.Comment
import qsbk.app.qarticle.detail.SingleArticleFragment

/**
 * 评论cell的创建与绑定
 *
 * @param singleArticleFragment SingleArticleFragment
 */
class QiushiCommentAdapterDelegate(
        private val singleArticleFragment: SingleArticleFragment, //文章详情界面
        private val context: Context) : IBaseCommentAdapter, IQiushiCommentCell {


    override fun handleCommentDetialCell(position: Int, convertView: View?, parent: ViewGroup, t: Any): View {
        TODO("not implemented")
    }

    override fun handleCommentCell(position: Int, convertView: View?, parent: ViewGroup, t: Any): View {
        TODO("not implemented")
    }

    override fun updateCommentDetialCell(position: Int, baseViewHolder: BaseViewHolder, cmt: Any) {
        TODO("not implemented")
    }

    override fun updateCommentCell(position: Int, baseViewHolder: BaseViewHolder, t: Any) {
        TODO("not implemented")
    }

    /**
     * Checks view types in a fixed order: header types 1–3, divider 4, ad 5, GDT ad 6, and only
     * then the comment branches. Any other value, including COMMENT (0), falls through to the
     * comment cells.
     */
    override fun onCreateView(viewGroup: ViewGroup, viewType: Int): View {
        val view: View
        // The three header types share one section layout, inflated without attaching so the
        // RecyclerView-style parent can add it later.
        if (viewType == CUR_TOP_SELECTION || viewType == HOT_SELECTION || viewType == NORMAL_SELECTION) {
            view = LayoutInflater.from(context).inflate(R.layout.listitem_comment_section, viewGroup, false)
        } else if (viewType == NORMAL_HOT_CHECKOUT_SELECTION) {//评论增加热门评论标题
            // Each cell-backed row calls performCreate first and only then reads cellView, since
            // that view is what the cell builds during creation; the position passed is 0 and
            // there is no convertView.
            val cell = QiushiCommentDetialDivideCell()
            cell.performCreate(0, viewGroup, null)
            view = cell.cellView
        } else if (viewType == NORMAL_AD) {
            val cell = QiushiCommentAdCell()
            cell.performCreate(0, viewGroup, null)
            view = cell.cellView
        } else if (viewType == NORMAL_GDT) {
            val cell = QiushiCommentGDTAdCell()
            cell.performCreate(0, viewGroup, null)
            view = cell.cellView
        } else if (singleArticleFragment.isCommentDetial) {
            view = handleCommentDetialCell(0, null, viewGroup, Comment())
        } else {
            view = handleCommentCell(0, null, viewGroup, Comment())
        }
        return view
    }


    override fun onUpdateView(baseViewHolder: BaseViewHolder, position: Int) {
    }


    /**
     * View type codes that onCreateView compares against; the caller must produce the same
     * integers for each row kind.
     */
    companion object {
        private const val COMMENT = 0
        /**
         * 当前最热评论头部类型
         */
        private const val CUR_TOP_SELECTION = 1
        /**
         * 热门评论头部类型
         */
        private const val HOT_SELECTION = 2
        /**
         * 最新评论头部类型
         */
        private const val NORMAL_SELECTION = 3
        /**
         * 热门评论及最新评论区分开的分割栏
         */
        private const val NORMAL_HOT_CHECKOUT_SELECTION = 4
        /**
         * 评论列表广告
         */
        private const val NORMAL_AD = 5
        /**
         * 广点通广告
         */
        private const val NORMAL_GDT = 6
    }
}
