/*
 * Declares the cell contract for comment rows, with one create and one update method each for list
 * comment cells and comment-detail cells, taking untyped data.
 */
package qsbk.app.adapter.base

import android.view.View
import android.view.ViewGroup

/**
 * 构建cell
 */
interface IQiushiCommentCell {
    fun handleCommentCell(position: Int, convertView: View?, parent: ViewGroup, t: Any): View
    fun handleCommentDetialCell(position: Int, convertView: View?, parent: ViewGroup, t: Any): View
    fun updateCommentDetialCell(position: Int, baseViewHolder: BaseViewHolder, cmt: Any)
    fun updateCommentCell(position: Int, baseViewHolder: BaseViewHolder, t: Any)
}
