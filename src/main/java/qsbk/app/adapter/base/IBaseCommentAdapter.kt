/*
 * Declares the two callbacks a comment adapter implements: building a row view for a view type,
 * and binding that row at a position.
 */
package qsbk.app.adapter.base

import android.view.View
import android.view.ViewGroup

interface IBaseCommentAdapter {

    fun onCreateView(viewGroup: ViewGroup, viewType: Int): View

    fun onUpdateView(baseViewHolder: BaseViewHolder, position: Int)
}
