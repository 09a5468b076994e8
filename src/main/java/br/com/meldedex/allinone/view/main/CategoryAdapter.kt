/*
 * Drives the category grid. For rows of type ITEM or ITEM_GRID it inflates the grid cell layout
 * and creates a CategoryHolder that carries the fixed cell width and the click listener. All other
 * row types are passed to the base adapter, both when the holder is created and when it is bound.
 * Binding looks up the LineItem at the position and lets the holder fill the cell from it.
 */
package br.com.meldedex.allinone.view.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.meldedex.allinone.R
import br.com.meldedex.allinone.model.category.Category
import br.com.meldedex.allinone.view.base.BaseRecyclerViewAdapter
import br.com.meldedex.allinone.view.base.BaseViewHolder
import br.com.meldedex.allinone.view.base.LineItem

import java.util.ArrayList

class CategoryAdapter(
    val context: Context,
    arrLineItem: ArrayList<LineItem>,
    val cellWidth: Int,
    val listener: Listener
) : BaseRecyclerViewAdapter(arrLineItem) {

    /**
     * Called by CategoryHolder when a category cell is tapped, with the tapped view and its
     * Category.
     */
    interface Listener {
        fun onCategoryClicked(view: View, category: Category)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Both item types inflate item_category_grid, so a list row and a grid cell look the same.
        if (viewType == LineItem.ItemType.ITEM.value) {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_category_grid, parent, false
            )
            return CategoryHolder(context, view, cellWidth, listener)
        } else if (viewType == LineItem.ItemType.ITEM_GRID.value) {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_category_grid, parent, false
            )
            return CategoryHolder(context, view, cellWidth, listener)
        }
        return super.onCreateViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val lineItem = arrLineItem.get(position)
        when (lineItem.type) {
            // This cast works only while the view type used at creation matches lineItem.type for
            // the same position.
            LineItem.ItemType.ITEM.value, LineItem.ItemType.ITEM_GRID.value -> {
                (holder as CategoryHolder).bindItem(position, lineItem)
            }
            else -> {
                super.onBindViewHolder(holder, position)
            }
        }
    }
}
