/*
 * Configures a RecyclerView as a list or a grid in one call. Both public entry points forward to
 * one private setup function. That function picks the layout manager, reattaches the adapter, adds
 * or clears item decorations and then toggles the visibility of the given views.
 */
package br.com.meldedex.allinone.shared.extensions

import android.content.Context
import android.view.View
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.meldedex.allinone.view.base.BaseRecyclerViewAdapter
import br.com.meldedex.allinone.view.base.GridDividerItemDecoration
import br.com.meldedex.allinone.view.base.SimpleDividerItemDecoration
import br.com.meldedex.allinone.view.base.SimpleDividerItemDecorationVertical

/**
 * Passes columns through but no orientation, so the setup function's vertical default applies if
 * it falls back to a list.
 */
fun RecyclerView.setupGridRecyclerView(context: Context,
                                       mAdapter: BaseRecyclerViewAdapter,
                                       @DrawableRes itemDecorationResourceId: Int? = null,
                                       columns: Int = 2,
                                       viewsToHide: Array<View>? = null,
                                       viewsToShow: Array<View>? = null) {

    this.setupBaseRecyclerView(context,
        mAdapter,
        itemDecorationResourceId,
        columns = columns,
        viewsToHide = viewsToHide,
        viewsToShow = viewsToShow)
}

/**
 * Leaves columns at the setup default of 1, so this always ends with a LinearLayoutManager.
 */
fun RecyclerView.setupRecyclerView(context: Context,
                                   mAdapter: BaseRecyclerViewAdapter,
                                   @DrawableRes itemDecorationResourceId: Int? = null,
                                   vertical: Boolean = true,
                                   reverseLayout: Boolean = false,
                                   viewsToHide: Array<View>? = null,
                                   viewsToShow: Array<View>? = null) {

    this.setupBaseRecyclerView(context,
        mAdapter,
        itemDecorationResourceId,
        vertical = vertical,
        reverseLayout = reverseLayout,
        viewsToHide = viewsToHide,
        viewsToShow = viewsToShow)
}

private fun RecyclerView.setupBaseRecyclerView(context: Context,
                                               mAdapter: BaseRecyclerViewAdapter,
                                               @DrawableRes itemDecorationResourceId: Int? = null,
                                               vertical: Boolean = true,
                                               columns: Int = 1,
                                               reverseLayout: Boolean = false,
                                               viewsToHide: Array<View>? = null,
                                               viewsToShow: Array<View>? = null) {

    // Any columns value above 1 builds a grid and ignores vertical and reverseLayout.
    // setupGridRecyclerView with columns = 1 gives a vertical LinearLayoutManager.
    val layoutManager = if(columns > 1) GridLayoutManager(context, columns)
    else LinearLayoutManager(context, if(vertical) RecyclerView.VERTICAL else RecyclerView.HORIZONTAL, reverseLayout)

    // The adapter is detached while the animator and layout manager change, and reattached
    // afterwards.
    this.adapter = null
    this.setHasFixedSize(false)
    this.itemAnimator = DefaultItemAnimator()
    this.layoutManager = layoutManager
    this.adapter = mAdapter

    itemDecorationResourceId?.run {
        if(columns > 1) {
            // The same drawable serves as both the horizontal and vertical grid divider. The !!
            // throws if the id yields null.
            val drawable = context.getDrawableEx(this)!!
            addItemDecoration(GridDividerItemDecoration(drawable, drawable, columns))
        } else {
            // A vertical list gets SimpleDividerItemDecoration, and a horizontal list gets
            // SimpleDividerItemDecorationVertical.
            if(vertical) addItemDecoration(SimpleDividerItemDecoration(context, this))
            else addItemDecoration(SimpleDividerItemDecorationVertical(context, this))
        }
    } ?: run {
        // With no decoration id, every existing decoration is removed. Index 0 is used because the
        // count shrinks on each removal.
        while (itemDecorationCount > 0) removeItemDecorationAt(0)
    }

    // Hiding runs before showing, so a view listed in both arrays ends up VISIBLE.
    viewsToHide?.forEach { it.visibility = View.GONE }
    viewsToShow?.forEach { it.visibility = View.VISIBLE }
}
