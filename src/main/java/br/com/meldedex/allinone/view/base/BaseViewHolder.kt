/*
 * Row holder contract: the adapter calls bindItem with each row's position and its LineItem.
 */
package br.com.meldedex.allinone.view.base

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bindItem(position: Int, lineItem: LineItem)
}
