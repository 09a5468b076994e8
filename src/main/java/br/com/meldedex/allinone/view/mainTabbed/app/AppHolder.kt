/*
 * Fills one app cell from the App carried in a LineItem and sets what a tap on it does. The
 * constructor's context must be an Activity whose application is a MyApplication, or the casts in
 * init throw. Each bind looks up its views again, then sets the icon, name and tag. It registers
 * the row for the activity's context menu, then either toggles a passive checkbox or reports a
 * plain click.
 */
package br.com.meldedex.allinone.view.mainTabbed.app

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import br.com.meldedex.allinone.R
import br.com.meldedex.allinone.app.MyApplication
import br.com.meldedex.allinone.model.app.App
import br.com.meldedex.allinone.view.base.BaseViewHolder
import br.com.meldedex.allinone.view.base.LineItem

class AppHolder(
    val context: Context,
    itemView: View,
    val cellWidth: Int,
    val useCheckBox: Boolean,
    val listener: AppAdapter.Listener
) : BaseViewHolder(itemView) {

    private var myApplication: MyApplication
    private lateinit var activity: Activity

    init {
        myApplication = context.applicationContext as MyApplication
        activity = context as Activity
    }

    override fun bindItem(position: Int, lineItem: LineItem) {
        val app = lineItem.obj as App

        val layoutAppContainer = itemView.findViewById<View>(R.id.layout_app_container)
        val layoutAppParent = itemView.findViewById<View>(R.id.layout_app_parent)
        val imageViewAppIcon = itemView.findViewById<ImageView>(R.id.imageview_app_icon)
        val textViewAppName = itemView.findViewById<TextView>(R.id.textview_app_name)
        val textViewAppInfo = itemView.findViewById<TextView>(R.id.textview_app_info)
        val checkBoxApp = itemView.findViewById<CheckBox>(R.id.checkbox_app)

        imageViewAppIcon.setImageResource(app.imageResourceId)
        textViewAppName.text = app.name
        // Storing the App in the tag lets code that receives only this view, as a context-menu
        // callback does, recover the App.
        layoutAppParent.tag = app

        activity.registerForContextMenu(layoutAppParent)

        textViewAppInfo.visibility = View.GONE

        // The box starts from app.favorite but cannot be clicked or focused, so tapping the whole
        // row is the only way to toggle it.
        if (useCheckBox) {
            checkBoxApp.isChecked = app.favorite
            checkBoxApp.visibility = View.VISIBLE
            checkBoxApp.isClickable = false
            checkBoxApp.isFocusable = false
            checkBoxApp.isFocusableInTouchMode = false
            layoutAppParent.setOnClickListener {
                // The box is flipped before the listener runs, so the listener gets the new state;
                // a favorite app reports false on its first tap.
                checkBoxApp.isChecked = !checkBoxApp.isChecked
                activity.runOnUiThread { listener.onAppChecked(it, app, checkBoxApp.isChecked) }
            }
        } else {
            checkBoxApp.visibility = View.GONE
            layoutAppParent.setOnClickListener { activity.runOnUiThread { listener.onAppClicked(it, app) } }
        }

        // Every cell gets the same fixed width, cellWidth, and its height follows the content.
        val params = LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutAppContainer.layoutParams = params
    }

}
