/*
 * Fills one category cell. It shows the category's icon, its optional background and its name,
 * hides the info text, and sets the container to the adapter's cell width. Taps on the cell go to
 * the adapter's listener. The constructor context must be an Activity whose application is
 * MyApplication; otherwise the casts in init throw. The bound Category is also stored as the
 * parent view's tag.
 */
package br.com.meldedex.allinone.view.main

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import br.com.meldedex.allinone.R
import br.com.meldedex.allinone.app.MyApplication
import br.com.meldedex.allinone.model.category.Category
import br.com.meldedex.allinone.view.base.BaseViewHolder
import br.com.meldedex.allinone.view.base.LineItem

class CategoryHolder(
    val context: Context,
    itemView: View,
    val cellWidth: Int,
    val listener: CategoryAdapter.Listener
) : BaseViewHolder(itemView) {

    private var myApplication: MyApplication
    private lateinit var activity: Activity

    /**
     * Both casts throw ClassCastException if the context is not a MyApplication-backed Activity.
     */
    init {
        myApplication = context.applicationContext as MyApplication
        activity = context as Activity
    }

    override fun bindItem(position: Int, lineItem: LineItem) {
        // The adapter binds only ITEM and ITEM_GRID rows here, so obj is expected to be a
        // Category.
        val category = lineItem.obj as Category

        // The views are looked up again on every bind instead of being cached in the holder.
        val layoutCategoryContainer = itemView.findViewById<View>(R.id.layout_category_container)
        val layoutCategoryParent = itemView.findViewById<View>(R.id.layout_category_parent)
        val imageViewCategoryIcon = itemView.findViewById<ImageView>(R.id.imageview_category_icon)
        val textViewCategoryName = itemView.findViewById<TextView>(R.id.textview_category_name)
        val textViewCategoryInfo = itemView.findViewById<TextView>(R.id.textview_category_info)

        imageViewCategoryIcon.setImageResource(category.imageResourceId)
        // A null backgroundResourceId clears the background a recycled view may still show.
        if (category.backgroundResourceId != null) {
            imageViewCategoryIcon.setBackgroundResource(category.backgroundResourceId)
        } else {
            imageViewCategoryIcon.background = null
        }
        textViewCategoryName.text = category.name

        // The click listener is replaced on every bind, so a recycled view reports the category
        // bound most recently. A click already arrives on the UI thread, so runOnUiThread runs the
        // callback at once.
        layoutCategoryParent.setOnClickListener { view ->
            activity.runOnUiThread(Runnable {
                listener.onCategoryClicked(view, category)
            })
        }
        layoutCategoryParent.tag = category
        // The info line is always hidden for category cells.
        textViewCategoryInfo.visibility = View.GONE

        // The width is fixed and the height wraps its content. For example, with a cellWidth of
        // 270 px every cell is 270 px wide, whatever its text.
        val layoutParams = LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutCategoryContainer.layoutParams = layoutParams
    }
}
