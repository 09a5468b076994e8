/*
 * Holder whose bindItem leaves its inflated view unchanged.
 */
package br.com.meldedex.allinone.view.base

import android.view.View

class EmptyHolder(itemView: View) : BaseViewHolder(itemView) {

    override fun bindItem(position: Int, lineItem: LineItem) {

    }
}
