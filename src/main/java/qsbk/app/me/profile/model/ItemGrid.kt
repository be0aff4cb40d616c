/*
 * Item holding child items and an id, shown as one grid container cell.
 */
package qsbk.app.me.profile.model

import qsbk.app.R

class ItemGrid(internal var items: List<Item>, internal var id : String) : Item() {
    init {
        this.type = R.layout.cell_grid_container

    }

}
