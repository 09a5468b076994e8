/*
 * Draws list dividers as an ItemDecoration painted over the children, one horizontal strip per
 * visible child.
 */
package br.com.meldedex.allinone.view.base

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable

import androidx.recyclerview.widget.RecyclerView

import br.com.meldedex.allinone.shared.extensions.getDrawableEx

/** The vertical-list counterpart of SimpleDividerItemDecorationVertical: a line under each child. */
class SimpleDividerItemDecoration(context:Context, itemDecorationId:Int) : RecyclerView.ItemDecoration() {

    /**
     * Loaded once when the decoration is built; the !! throws at construction if the id gives no
     * drawable.
     */
    private val mDivider: Drawable = context.getDrawableEx( itemDecorationId )!!

    override fun onDrawOver(c:Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (ii in 0..parent.childCount-1) {
            val child = parent.getChildAt(ii)
            mDivider.setBounds(child.left, child.bottom, child.right, child.bottom + mDivider.intrinsicHeight)
            mDivider.draw(c)
        }
    }
}
