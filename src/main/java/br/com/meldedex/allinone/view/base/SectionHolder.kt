/*
 * Shows a section row's payload as its text; the payload must be a String, since null or any other
 * type makes the cast throw.
 */
package br.com.meldedex.allinone.view.base

import android.view.View
import android.widget.TextView

import br.com.meldedex.allinone.R

class SectionHolder(itemView: View) : BaseViewHolder(itemView) {

    override fun bindItem(position: Int, lineItem: LineItem) {
        (lineItem.obj as String).apply {
            itemView.findViewById<TextView>(R.id.textview_item_section).text = this
        }
    }
}
