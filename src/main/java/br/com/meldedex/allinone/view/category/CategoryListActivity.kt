/*
 * Shows, in a dialog-styled activity, a grid of the apps in one Category passed in the launching
 * intent. onCreate sets up the helpers, reads the category, sizes the grid cells and then asks
 * DataPresenter to search and sort that category's apps. The presenter answers through the
 * DataView callbacks, and onDataSearchAndSortApps builds either the grid or a blank placeholder.
 * Opening an app, by tap or from the context menu, first checks connectivity and then goes through
 * MyApplication before the presenter records it; onDataAppOpened then closes the activity.
 * Orientation changes recompute the column count and cell width, and reload the list only when the
 * count changes.
 */
package br.com.meldedex.allinone.view.category

import android.content.res.Configuration
import android.os.Bundle
import android.view.ContextMenu
import android.view.MenuItem
import android.view.View
import android.view.Window

import androidx.recyclerview.widget.GridLayoutManager

import br.com.meldedex.allinone.R
import br.com.meldedex.allinone.app.AppConstants.ColumnNumber
import br.com.meldedex.allinone.app.MyApplication
import br.com.meldedex.allinone.model.app.App
import br.com.meldedex.allinone.model.category.Category
import br.com.meldedex.allinone.presenter.DataPresenter
import br.com.meldedex.allinone.presenter.DataView
import br.com.meldedex.allinone.shared.extensions.setDialogLayoutMatchWrap
import br.com.meldedex.allinone.shared.extensions.getDimenEx
import br.com.meldedex.allinone.shared.extensions.getScreenWidth
import br.com.meldedex.allinone.shared.extensions.isInternetAvailable
import br.com.meldedex.allinone.view.admob.AdmobHelper
import br.com.meldedex.allinone.view.base.BaseActivity
import br.com.meldedex.allinone.view.base.BaseRecyclerViewAdapter
import br.com.meldedex.allinone.view.base.LineItem
import br.com.meldedex.allinone.view.firebase.MyFirebaseAnalytics
import br.com.meldedex.allinone.view.mainTabbed.ContextMenuHelper
import br.com.meldedex.allinone.view.mainTabbed.app.AppAdapter
import br.com.meldedex.allinone.view.mainTabbed.fragmentAll.AllFragment
import br.com.meldedex.allinone.view.mainTabbed.fragmentFavorites.FavoritesFragment
import br.com.meldedex.allinone.view.placeholder.MyPlaceholder
import br.com.meldedex.allinone.view.widget.Permission
import br.com.meldedex.allinone.view.widget.ShortcutHelper

import com.google.android.material.snackbar.Snackbar

import kotlinx.android.synthetic.main.activity_category_list.*

import java.util.ArrayList

class CategoryListActivity : BaseActivity(), AppAdapter.Listener, DataView, ContextMenuHelper.Listener {

    /**
     * Application instance that supplies the shared sort order and is handed to checkGlobalValues.
     */
    lateinit var myApplication: MyApplication
    private lateinit var contextMenuHelper: ContextMenuHelper
    private lateinit var dataPresenter: DataPresenter

    private var category: Category? = null

    /**
     * columns comes from the orientation; previousColumns keeps the last applied count so a
     * rotation reloads only when the count really changes; cellWidth is set in
     * behaviorForOrientation and passed to each new adapter.
     */
    private var columns = ColumnNumber.PORTRAIT
    private var previousColumns = columns
    private var cellWidth = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_category_list)

        // Order matters: initFirst creates dataPresenter, getIntentExtras sets category, and
        // initUi computes cellWidth, all before initData starts a search whose result needs them.
        initFirst()
        getIntentExtras()
        initUi()
        initData()
    }

    private fun initFirst() {
        myApplication = applicationContext as MyApplication
        MyApplication.checkGlobalValues(this, myApplication)
        contextMenuHelper = ContextMenuHelper(this, this)
        dataPresenter = DataPresenter(this, this)

        // Starting both values equal means the first configuration change compares against the
        // starting layout.
        columns = ColumnNumber.getColumnNumberFor(resources.configuration.orientation)
        previousColumns = columns
    }

    private fun getIntentExtras() {
        val extras = intent.extras
        // Reads the category stored under EXTRA_CATEGORY; its name becomes the title and its id
        // filters the search.
        category = extras?.get(EXTRA_CATEGORY) as Category
    }

    private fun initUi() {
        setDialogLayoutMatchWrap()

        // The placeholder stays hidden and the list visible until the search result decides which
        // one to show.
        layout_category_list_placeholder.visibility = View.GONE

        recyclerview_category_list.visibility = View.VISIBLE
        // Passing true skips the reload here, because initData runs right after initUi.
        behaviorForOrientation(resources.configuration.orientation, true)
    }

    private fun initData() {
        textview_category_list_title.text = category?.name
        // Empty search text plus the category id and the app-wide sort order; the result comes
        // back through onDataSearchAndSortApps.
        dataPresenter.searchAndSortApps("", category?.id, myApplication.sortBy)
    }


    // RecyclerView

    private fun setupRecyclerView(arrApps: ArrayList<App>) {
        val itemType = LineItem.ItemType.ITEM_GRID.value
        // Each app is wrapped as a grid line item for the adapter.
        val arrLineItem: ArrayList<LineItem> = BaseRecyclerViewAdapter.createArrLineItem(arrApps, itemType)

        // A new adapter and layout manager are made on each result, so a reload after rotation
        // uses the current span count and cell width.
        val appAdapter = AppAdapter(this, arrLineItem, cellWidth, false, this)
        val gridLayoutManager = GridLayoutManager(this, columns)

        recyclerview_category_list.layoutManager = gridLayoutManager
        recyclerview_category_list.adapter = appAdapter

        // With no apps, MyPlaceholder shows the blank-category layout and hides the recycler view.
        if (arrApps.size == 0) {
            MyPlaceholder(
                this,
                MyPlaceholder.PlaceHolderType.CATEGORY_LIST_BLANK,
                placeholderView = layout_category_list_placeholder,
                viewsToHide = arrayOf(recyclerview_category_list)
            )
        } else {
            // Restores visibility in case an earlier empty result had hidden the list.
            layout_category_list_placeholder.visibility = View.GONE
            recyclerview_category_list.visibility = View.VISIBLE
        }
    }

    private fun behaviorForOrientation(orientation: Int, inInitUi: Boolean) {
        columns = ColumnNumber.getColumnNumberFor(orientation)
        val marginAndPadding = getDimenEx(R.dimen.double_padding_margin).toInt()
        // Integer division, so any remainder is dropped; for example, a 1080 px wide screen with
        // 48 px of margin and 4 columns gives (1080 - 48) / 4 = 258 px per cell.
        cellWidth = (getScreenWidth() - marginAndPadding) / columns

        // When the column count is unchanged, nothing is reloaded and the current adapter keeps
        // the cell width it was built with.
        if (!inInitUi && columns != previousColumns) {
            initData()
        }
        previousColumns = columns
    }

    // App Adapter

    override fun onAppClicked(view: View, app: App) {
        openApp(app)
    }

    override fun onAppChecked(view: View, app: App, isChecked: Boolean) {}

    // Context Menu

    override fun onCreateContextMenu(menu: ContextMenu?, v: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)
        contextMenuHelper.onCreateContextMenu(menu, v, menuInfo)
    }

    /**
     * The helper handles the chosen item first, then the framework default result is returned.
     */
    override fun onContextItemSelected(item: MenuItem): Boolean {
        contextMenuHelper.onContextItemSelected(item)
        return super.onContextItemSelected(item)
    }

    // Context Menu - Listener

    override fun onContextMenuOpen(app: App) {
        openApp(app)
    }

    override fun onContextMenuAddShortcut(app: App) {
        // The shortcut is added inside the lambda given to the permission check.
        Permission.checkPermissions(this, arrayOf("com.android.launcher.permission.INSTALL_SHORTCUT")) {
            ShortcutHelper.addShortcut(this, app)
        }
    }

    override fun onContextMenuAddToFavorites(app: App) {
        dataPresenter.addToFavorites(app)
    }

    override fun onContextMenuRemoveFromFavorites(app: App) {
        dataPresenter.removeFromFavorites(app)
    }


    // Behavior

    private fun openApp(app: App) {
        // Without a connection, only a snackbar is shown and the app is not opened.
        if (!isInternetAvailable()) {
            Snackbar.make(layout_category_list_parent, getString(R.string.placeholder_no_connection_description_full), Snackbar.LENGTH_LONG).show()
        } else {
            // Opening goes on only inside the callback passed to checkAppToDisableSoon.
            MyApplication.checkAppToDisableSoon(this, app) {
                proceedOpeningApp(app)
            }
        }
    }

    private fun proceedOpeningApp(app: App) {
        // Interstitial ad, then the launch, then the presenter records the open; its callback
        // onDataAppOpened closes this screen.
        AdmobHelper.showInterstitial()
        MyApplication.openApp(this, app)
        dataPresenter.openApp(app)
    }

    // DataView

    override fun onDataSearchCategories(arrResult: ArrayList<Category>) {}

    override fun onDataSearchAndSortApps(arrResult: ArrayList<App>) {
        setupRecyclerView(arrResult)
    }

    override fun onDataSearchFavorites(arrResult: ArrayList<App>) {}
    override fun onDataSearchRecents(arrResult: ArrayList<App>) {}
    override fun onDataSearchMostUsedApps(arrResult: ArrayList<App>) {}

    override fun onDataAppOpened(app: App) {
        MyFirebaseAnalytics.logApp(this, MyFirebaseAnalytics.Event.APP_OPEN, app)
        // Sets the shared flag on AllFragment before this activity finishes.
        AllFragment.dataAppOpened = true
        finish()
    }

    override fun onDataAddedToFavorites(app: App) {
        Snackbar.make(layout_category_list_parent, getString(R.string.main_added_to_favorites, app.name), Snackbar.LENGTH_LONG).show()
        // Marks the shared favorites flag on FavoritesFragment after a successful add; removal
        // below does the same.
        FavoritesFragment.dataFavoritesUpdated = true
    }

    override fun onDataRemovedFromFavorites(app: App) {
        Snackbar.make(layout_category_list_parent, getString(R.string.main_removed_from_favorites, app.name), Snackbar.LENGTH_LONG).show()
        FavoritesFragment.dataFavoritesUpdated = true
    }

    override fun onDataDeleteAllStatistics() {}

    // Config Change

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Columns and cell width are recomputed before the framework handles the change.
        behaviorForOrientation(newConfig.orientation, false)
        super.onConfigurationChanged(newConfig)
    }

    companion object {
        /**
         * Intent key read in getIntentExtras; callers must put the Category under it.
         */
        val EXTRA_CATEGORY = "category"
    }
}
