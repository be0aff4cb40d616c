/*
 * Shows a list of items as a grid nested inside one recycler cell. onCreate builds the inner
 * RecyclerView with a five-column layout, a click listener and an adapter, all sharing dataSource.
 * onUpdate refills dataSource from the bound ItemGrid and notifies the adapter. GridItemCell then
 * binds each item's text, icon and id tag.
 */
package qsbk.app.me.profile

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import qsbk.app.R
import qsbk.app.common.widget.BaseRecyclerCell
import qsbk.app.common.widget.QBImageView
import qsbk.app.common.widget.cell.CellAdapter
import qsbk.app.common.widget.recyclerview.ItemClickSupport
import qsbk.app.image.FrescoImageloader
import qsbk.app.me.profile.model.Item
import qsbk.app.me.profile.model.ItemGrid
import qsbk.app.utils.UIHelper

/**
 * 网格条目集中在同一个cell里，每行5个
 */
class GridItemContainerCell : BaseRecyclerCell<List<Item>>() {
    var adapter: CellAdapter? = null
    /**
     * The adapter and the click listener share this list instance, so it is refilled in place and
     * never replaced.
     */
    val dataSource = ArrayList<Item>()
    var recyclerView: RecyclerView? = null
    companion object {
        @JvmField
        val ITEM_TYPE = R.layout.cell_grid_container
    }

    override fun onCreate() {
        super.onCreate()
        recyclerView = findViewById(R.id.my_grid_item) as RecyclerView?
        recyclerView?.run {
            UIHelper.setCornerAfterLollipop(this, UIHelper.dip2px(5f))
        }
        // With five spans, seven items fill one row of five and a second row of two.
        recyclerView?.layoutManager = GridLayoutManager(context, 5)
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(object : ItemClickSupport.OnItemClickListener {
            override fun onItemClicked(recyclerView: RecyclerView, position: Int, v: View) {
                // The position indexes dataSource directly, which matches adapter order because
                // the adapter wraps the same list.
                dataSource[position].onclick((v))
            }
        })
        adapter = object : CellAdapter(dataSource) {
            override fun onCreateCell(parent: ViewGroup, viewType: Int): BaseRecyclerCell<*> = GridItemCell()
        }
        recyclerView?.adapter = adapter
    }

    override fun onUpdate() {
        // Clearing first means that binding anything other than an ItemGrid leaves an empty grid,
        // not the previous items.
        dataSource.clear()
        if (item is ItemGrid) {
            val arrays = item as ItemGrid
            dataSource.addAll(arrays.items)
        }
        // A full refresh is needed because dataSource was changed in place.
        adapter?.notifyDataSetChanged()
    }


    override fun getLayoutId() = R.layout.cell_grid_container

    inner class GridItemCell : BaseRecyclerCell<Item>() {
        var itemText: TextView? = null;
        var itemImage: QBImageView? = null


        override fun onCreate() {
            super.onCreate()
            itemText = findViewById(R.id.text) as TextView?
            itemImage = findViewById(R.id.image) as QBImageView?
        }

        override fun onUpdate() {
            val gridItemInfor = item as Item;

            itemText?.run {
                this.text = gridItemInfor.desc
            }

            FrescoImageloader.displayImage(itemImage, gridItemInfor.icon)
            // Stores the item's id on the cell view under R.id.tag.
            cellView.setTag(R.id.tag, gridItemInfor.id);
        }

        override fun getLayoutId(): Int = R.layout.cell_grid_item

    }
}
