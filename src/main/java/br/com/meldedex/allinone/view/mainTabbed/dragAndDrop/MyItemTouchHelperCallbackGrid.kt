/*
 * Lets the user reorder a grid by long-press drag in any direction, but only while the app's sort
 * order is CUSTOM; swiping is disabled. On each move it passes the dragged and target adapter
 * positions to CallbackItemTouch on the UI thread.
 */
package br.com.meldedex.allinone.view.mainTabbed.dragAndDrop

import android.app.Activity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import br.com.meldedex.allinone.app.MyApplication
import br.com.meldedex.allinone.model.sortBy.SortBy

class MyItemTouchHelperCallbackGrid(
    val activity: Activity,
    val myApplication: MyApplication,
    var callbackItemTouch: CallbackItemTouch
) : ItemTouchHelper.Callback() {

    /**
     * The check runs again on every long press, so a change to sortBy applies without rebuilding
     * this callback.
     */
    override fun isLongPressDragEnabled() = myApplication.sortBy.id == SortBy.Id.CUSTOM

    override fun isItemViewSwipeEnabled() = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END
        // Only drag movement is allowed; no idle or swipe flags
        return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, dragFlags)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // Returning true tells ItemTouchHelper the move was accepted, so it keeps tracking the
        // drag from the new position.
        activity.runOnUiThread { callbackItemTouch.itemTouchOnMove(viewHolder.adapterPosition, target.adapterPosition) }
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

}
