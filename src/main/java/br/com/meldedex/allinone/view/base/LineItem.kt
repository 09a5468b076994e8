/*
 * Pairs a payload of any type with an integer row type matched against ItemType values.
 */
package br.com.meldedex.allinone.view.base

class LineItem( val obj: Any? = null, val type: Int) {

    enum class ItemType(val value:Int) {
        ITEM( 0),
        ITEM2(1),
        ITEM_GRID(2),
        ITEM_GRID2(2),
        SECTION(4),
        EMPTY(5)
    }
}
