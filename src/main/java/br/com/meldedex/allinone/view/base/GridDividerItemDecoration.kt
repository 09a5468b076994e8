package br.com.meldedex.allinone.view.base

import android.graphics.Canvas
import android.graphics.drawable.Drawable

import androidx.recyclerview.widget.RecyclerView

/** Grid dividers: a horizontal line under each cell, and a vertical one right of each cell but the last in its row. */
class GridDividerItemDecoration(private val horizontalDivider: Drawable, private val verticalDivider: Drawable, private val columns: Int) : RecyclerView.ItemDecoration() {

    override fun onDrawOver(c:Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (ii in 0..parent.childCount-1) {
            val child = parent.getChildAt(ii)
            horizontalDivider.setBounds(child.left, child.bottom, child.right, child.bottom + horizontalDivider.intrinsicHeight)
            horizontalDivider.draw(c)
            if ((parent.getChildAdapterPosition(child) + 1) % columns != 0) {
                verticalDivider.setBounds(child.right, child.top, child.right + verticalDivider.intrinsicWidth, child.bottom)
                verticalDivider.draw(c)
            }
        }
    }
}
