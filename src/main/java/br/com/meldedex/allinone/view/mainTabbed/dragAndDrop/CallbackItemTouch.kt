/*
 * Receives the old and new adapter positions each time a dragged item passes over another.
 */
package br.com.meldedex.allinone.view.mainTabbed.dragAndDrop

interface CallbackItemTouch {
    fun itemTouchOnMove(oldPosition: Int, newPosition: Int)
}
