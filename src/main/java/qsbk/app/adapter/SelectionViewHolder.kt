/*
 * Holds one item's title, subtitle, friend title and divider views. Each view is looked up once by
 * id when the holder is built, so binding code can reuse them without repeated lookups.
 */
package qsbk.app.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import qsbk.app.R
import qsbk.app.adapter.base.BaseViewHolder

class SelectionViewHolder(itemView: View, context: Context) : BaseViewHolder(context, itemView) {
    var title: TextView
    var subTitle: TextView
    var friendTitle: TextView
    var dividView: View

    init {
        title = itemView.findViewById(R.id.title)
        subTitle = itemView.findViewById(R.id.sub_title)
        friendTitle = itemView.findViewById(R.id.friend_title_id)
        dividView = itemView.findViewById(R.id.divider)
    }
}
