/*
 * Turns LineItem rows into app cells for a RecyclerView. ITEM rows inflate a list layout and
 * ITEM_GRID rows a grid layout, yet both are bound by the same AppHolder. Any other type is
 * delegated to BaseRecyclerViewAdapter. The context, cell width, checkbox flag and listener are
 * passed unchanged to each holder, which reports taps through Listener.
 */
package br.com.meldedex.allinone.view.mainTabbed.app

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.com.meldedex.allinone.R
import br.com.meldedex.allinone.model.app.App
import br.com.meldedex.allinone.view.base.BaseRecyclerViewAdapter
import br.com.meldedex.allinone.view.base.BaseViewHolder
import br.com.meldedex.allinone.view.base.LineItem
import java.util.ArrayList

class AppAdapter(
    val context: Context,
    arrLineItem: ArrayList<LineItem>,
    val cellWidth: Int,
    val useCheckBox: Boolean,
    val listener: Listener
) : BaseRecyclerViewAdapter(arrLineItem) {

    /**
     * Receives cell taps: onAppClicked in plain mode, or onAppChecked with the new checkbox state
     * when checkboxes are shown.
     */
    interface Listener {
        fun onAppClicked(view: View, app: App)
        fun onAppChecked(view: View, app: App, isChecked: Boolean)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            LineItem.ItemType.ITEM.value -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_app, parent, false)
                AppHolder(context, view, cellWidth, useCheckBox, listener)
            }
            LineItem.ItemType.ITEM_GRID.value -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_app_grid, parent, false)
                AppHolder(context, view, cellWidth, useCheckBox, listener)
            }
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val lineItem = arrLineItem[position]
        when (lineItem.type) {
            // The cast holds because onCreateViewHolder builds an AppHolder for exactly these two
            // types.
            LineItem.ItemType.ITEM.value, LineItem.ItemType.ITEM_GRID.value -> (holder as AppHolder).bindItem(position, lineItem)
            else -> super.onBindViewHolder(holder, position)
        }
    }

}
