/*
 * Item decoration that paints a drawable strip along the right edge of every visible child after
 * the children are drawn, so the strip sits on top of them.
 */
package br.com.meldedex.allinone.view.base

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable

import androidx.recyclerview.widget.RecyclerView

import br.com.meldedex.allinone.shared.extensions.getDrawableEx

class SimpleDividerItemDecorationVertical(context:Context, itemDecorationId:Int) : RecyclerView.ItemDecoration() {

    private val mDivider: Drawable = context.getDrawableEx( itemDecorationId )!!

    override fun onDrawOver(c:Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // run through every view on the recycler view and draw a dividing line to the right of it
        val childCount = parent.childCount
        for (ii in 0..childCount-1) {
            val child = parent.getChildAt(ii)

            val dividerTop = child.top
            val dividerBottom = child.bottom

            // The strip spans the child's full height and the drawable's intrinsic width, so a
            // child with right 100, top 0 and bottom 50 and a width-2 drawable gets bounds (100,
            // 0, 102, 50).
            mDivider.setBounds(child.right, dividerTop, child.right + mDivider.intrinsicWidth, dividerBottom)
            mDivider.draw(c)
        }
    }
}
