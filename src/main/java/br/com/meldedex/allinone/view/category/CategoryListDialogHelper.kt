/*
 * Shows a list of apps as a grid inside an alert dialog over the main tabbed screen. The
 * constructor casts the given context to MainTabbedActivity, so it must be created with that
 * activity. showDialog inflates the dialog layout, applies the app theme to it and fills its
 * recycler view, using the column count and cell width chosen by the caller. The themed view is
 * then wrapped by MyAlertDialog and shown. The helper registers itself as the adapter's listener
 * for item clicks.
 */
package br.com.meldedex.allinone.view.category

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.meldedex.allinone.R
import br.com.meldedex.allinone.app.MyApplication
import br.com.meldedex.allinone.model.app.App
import br.com.meldedex.allinone.view.base.BaseRecyclerViewAdapter
import br.com.meldedex.allinone.view.base.LineItem
import br.com.meldedex.allinone.view.mainTabbed.MainTabbedActivity
import br.com.meldedex.allinone.view.mainTabbed.app.AppAdapter
import br.com.meldedex.allinone.view.widget.MyAlertDialog

import kotlinx.android.synthetic.main.dialog_category_list.view.*

import java.util.ArrayList

class CategoryListDialogHelper(val context: Context) : AppAdapter.Listener {

    // Main
    private val activity = context as MainTabbedActivity
    /**
     * Reached through the activity so the dialog can use the app-wide theme.
     */
    private val myApplication = activity.applicationContext as MyApplication


    fun showDialog(dialogTitle: String, columns: Int, cellWidth: Int, arrApps: ArrayList<App>) {
        // Inflated with no parent, since the view is handed to the dialog as its custom content.
        val view = activity.layoutInflater.inflate(R.layout.dialog_category_list, null)

        // Theme

        myApplication.theme.applyTheme(activity, null, view.layout_category_list_parent)

        val recylerviewCategoryList = view.recylerview_category_list
        // The grid is filled before the dialog is created, so it appears populated when shown.
        setupRecyclerView(recylerviewCategoryList, columns, cellWidth, arrApps)

        val dialog = MyAlertDialog.create(activity, true, dialogTitle, customDialogView = view)
        dialog.setOnDismissListener {}
        setupActivity()
        dialog.show()
    }

    // ------
    // Behavior
    // ------

    // RecyclerView
    private fun setupRecyclerView(
        recyclerView: RecyclerView,
        columns: Int,
        cellWidth: Int,
        arrApps: ArrayList<App>
    ) {
        val itemType = LineItem.ItemType.ITEM_GRID.value
        val arrLineItem: ArrayList<LineItem> = BaseRecyclerViewAdapter.createArrLineItem(arrApps, itemType)

        // This helper is passed as the adapter's listener, so item taps reach its callbacks below.
        val appAdapter = AppAdapter(activity, arrLineItem, cellWidth, false, this)
        val gridLayoutManager = GridLayoutManager(activity, columns)

        recyclerView.layoutManager = gridLayoutManager
        recyclerView.adapter = appAdapter
        // The list is made visible explicitly, whatever its visibility in the layout.
        recyclerView.visibility = View.VISIBLE
    }

    // App Adapter
    override fun onAppClicked(view: View, app: App) {

    }

    override fun onAppChecked(view: View, app: App, isChecked: Boolean) {

    }

    private fun setupActivity() {
    }
}
