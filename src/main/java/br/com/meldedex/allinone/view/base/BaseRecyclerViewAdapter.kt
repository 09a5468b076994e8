/*
 * Base RecyclerView adapter over LineItem rows, where each row's type doubles as its view type.
 * Section rows get a SectionHolder showing their string, and every other type gets an EmptyHolder
 * that binds nothing, unless a subclass overrides creation and binding.
 */
package br.com.meldedex.allinone.view.base

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.meldedex.allinone.R

abstract class BaseRecyclerViewAdapter(val arrLineItem: ArrayList<LineItem>) : RecyclerView.Adapter<BaseViewHolder>() {

    companion object {
        /**
         * Wraps each element of an ArrayList or Array in a LineItem of itemType and keeps elements
         * that already are LineItems, so arrayOf("a", LineItem("b", 4)) gives [LineItem("a", 0),
         * that same item]. Any other input yields an empty list.
         */
        fun createArrLineItem(arrayList:Any, itemType:Int = LineItem.ItemType.ITEM.value): ArrayList<LineItem> {
            val arr = ArrayList<LineItem>()
            val arrItems: Iterable<*>? = if( arrayList is ArrayList<*>) arrayList else if(arrayList is Array<*>) arrayList.asIterable() else null
            arrItems?.forEach {
                if( it is LineItem) arr.add(it)
                else arr.add(LineItem(it, itemType))
            }
            return arr
        }
    }

    override fun onCreateViewHolder(parent:ViewGroup, viewType:Int): BaseViewHolder {
        return if( viewType == LineItem.ItemType.SECTION.value ) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_section, parent, false)
            SectionHolder(v)
        } else {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_empty, parent, false)
            EmptyHolder(v)
        }
    }

    override fun onBindViewHolder(holder:BaseViewHolder, position:Int) {
        val lineItem = arrLineItem[position]
        when(lineItem.type ){
            // The cast holds because getItemViewType reported SECTION for this row, so
            // onCreateViewHolder built a SectionHolder.
            LineItem.ItemType.SECTION.value -> (holder as SectionHolder).bindItem(position, lineItem)
            LineItem.ItemType.EMPTY.value  -> (holder as EmptyHolder).bindItem(position, lineItem)
        }

    }

    override fun getItemCount(): Int {
        return arrLineItem.size
    }

    override fun getItemViewType(position: Int): Int {
        return arrLineItem[position].type
    }
}
