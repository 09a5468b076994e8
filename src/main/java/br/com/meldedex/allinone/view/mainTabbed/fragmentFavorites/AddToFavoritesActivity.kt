/*
 * Shows every app in a grid where the user checks or unchecks favorites, refreshing the list
 * whenever the search text, the sort option or the column count changes. Each refresh clears the
 * state and asks DataPresenter for results: the all-apps search always, and the favorites search
 * too under the default sort. Each result callback marks its search as done in mapSearches. Only
 * when every pending search is done are the results merged, with favorites first, and the grid
 * adapter rebuilt. Checking an item calls the presenter to add or remove the favorite, and its
 * callbacks set FavoritesFragment.dataFavoritesUpdated.
 */
package br.com.meldedex.allinone.view.mainTabbed.fragmentFavorites

import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window

import androidx.recyclerview.widget.GridLayoutManager

import br.com.meldedex.allinone.R
import br.com.meldedex.allinone.app.AppConstants
import br.com.meldedex.allinone.app.MyApplication
import br.com.meldedex.allinone.model.app.App
import br.com.meldedex.allinone.model.category.Category
import br.com.meldedex.allinone.model.sortBy.SortBy
import br.com.meldedex.allinone.presenter.DataPresenter
import br.com.meldedex.allinone.presenter.DataView
import br.com.meldedex.allinone.shared.extensions.getColorEx
import br.com.meldedex.allinone.shared.extensions.getDimenEx
import br.com.meldedex.allinone.shared.extensions.getScreenWidth
import br.com.meldedex.allinone.shared.extensions.hideKeyboard
import br.com.meldedex.allinone.shared.extensions.setDialogLayoutMatchMatchCustom
import br.com.meldedex.allinone.shared.extensions.setGroupDivider
import br.com.meldedex.allinone.shared.extensions.showKeyboard
import br.com.meldedex.allinone.shared.extensions.smoothTransition
import br.com.meldedex.allinone.shared.preferences.Prefs
import br.com.meldedex.allinone.view.base.BaseActivity
import br.com.meldedex.allinone.view.base.BaseRecyclerViewAdapter
import br.com.meldedex.allinone.view.base.LineItem
import br.com.meldedex.allinone.view.mainTabbed.app.AppAdapter
import br.com.meldedex.allinone.view.mainTabbed.sortBy.SortByDialogHelper
import br.com.meldedex.allinone.view.placeholder.MyPlaceholder

import kotlinx.android.synthetic.main.activity_add_to_favorites.*

import org.jetbrains.anko.backgroundColor

class AddToFavoritesActivity : BaseActivity(), DataView, SortByDialogHelper.Listener, AppAdapter.Listener {

    companion object {
        val FAVORITES_REQUEST_CODE = 123
    }

    lateinit var myApplication: MyApplication

    /**
     * Set by behaviorForOrientation during initUi, before any adapter exists, and passed to every
     * new AppAdapter; it stays 0 until then.
     */
    var cellWidth: Int = 0
    private lateinit var dataPresenter: DataPresenter

    /**
     * Keys of mapSearches. A key holds false while its search is pending and true once its
     * callback has run.
     */
    val SEARCH_FAVORITES = 1
    val SEARCH_ALL = 2
    private val mapSearches = HashMap<Int, Boolean>()
    private var arrAll = ArrayList<App>()
    private var arrFavorites = ArrayList<App>()

    /**
     * previousColumns holds the last computed count, so a configuration change reloads the grid
     * only when the count actually differs.
     */
    var columns: Int = AppConstants.ColumnNumber.PORTRAIT
    var previousColumns: Int = columns


    //------------------------------------------
    //DefaultMethods
    //------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, so this call cannot move below
        // it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_add_to_favorites)
        // The order matters: initFirst sets myApplication and dataPresenter, which the later steps
        // use, and initUi computes columns and cellWidth before initData starts the search whose
        // result builds the adapter.
        initFirst()
        initUi()
        initData()
    }


    //------------------------------------------
    //Init
    //------------------------------------------

    private fun initFirst() {
        myApplication = applicationContext as MyApplication
        MyApplication.checkGlobalValues(this, myApplication)
        dataPresenter = DataPresenter(this, this)
        previousColumns = AppConstants.ColumnNumber.getColumnNumberFor(resources.configuration.orientation)
        columns = previousColumns
    }

    private fun initUi() {
        setupToolbarBackButton(false)
        setupSearchEditText()
        // Both stay hidden until the first merged result decides which one to show.
        layout_add_to_favorites_placeholder.visibility = View.GONE
        recyclerview_add_to_favorites.visibility = View.GONE
        button_add_to_favorites_close.setOnClickListener { finish() }
        behaviorForOrientation(orientation = resources.configuration.orientation, inInitUi = true)
    }

    private fun setupSearchEditText() {
        // The field starts empty, matching the empty query that initData sends.
        searchedittext_add_to_favorites.text.clear()
        searchedittext_add_to_favorites.focusMethod = { onSearchEditTextFocusChanged(it) }
        searchedittext_add_to_favorites.searchMethod = { searchAppsAndLog() }
        searchedittext_add_to_favorites.closeMethod = { onSearchEditTextCloseMethod() }
        searchedittext_add_to_favorites.keyboardEnterMethod = { hideKeyboard(this, searchedittext_add_to_favorites) }
    }


    fun smoothTransition() = smoothTransition(this, layout_add_to_favorites_parent)


    //------------------------------------------
    //SearchSection
    //------------------------------------------

    private fun onSearchEditTextCloseMethod() {
        // Closing the search drops the filter, because initData searches with an empty string.
        initData()
    }

    private fun onSearchEditTextFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            showKeyboard(this, searchedittext_add_to_favorites)
        } else {
            // Moving focus to the parent makes the field really lose focus along with the
            // keyboard.
            layout_add_to_favorites_parent.requestFocus()
            hideKeyboard(this, searchedittext_add_to_favorites)
        }
    }

    /**
     * Surrounding spaces are dropped, so "  mail " is searched as "mail".
     */
    fun getSearchContent() = searchedittext_add_to_favorites.text.trim().toString()

    private fun searchAppsAndLog() {
        searchFor(searchFor = getSearchContent())
    }


    //------------------------------------------
    //DataSection
    //------------------------------------------

    private fun initData() {
        searchFor(searchFor = "")
    }

    private fun searchFor(searchFor: String) {
        // Flags and lists are reset first so that a partial result from an earlier query cannot
        // complete the new round early.
        mapSearches.clear()
        arrAll.clear()
        arrFavorites.clear()

        // Favorites are pinned at the top only under the default sort. Under any other sort only
        // SEARCH_ALL is registered, and arrFavorites stays empty, so the merge shows the plain
        // sorted list.
        if (myApplication.addToFavoritesSortBy.id == SortBy.Id.DEFAULT) {
            mapSearches[SEARCH_FAVORITES] = false
            mapSearches[SEARCH_ALL] = false
            dataPresenter.searchFavorites(searchFor = searchFor, sortBy = myApplication.addToFavoritesSortBy)
            dataPresenter.searchAndSortApps(searchFor = searchFor, categoryId = null, sortBy = myApplication.addToFavoritesSortBy)
        } else {
            mapSearches[SEARCH_ALL] = false
            dataPresenter.searchAndSortApps(searchFor = searchFor, categoryId = null, sortBy = myApplication.addToFavoritesSortBy)
        }
    }


    //------------------------------------------
    //LifeCycle
    //------------------------------------------

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a theme change made elsewhere is applied when the user returns.
        myApplication.theme.applyTheme(this, this, layout_add_to_favorites_parent)
        layout_add_to_favorites_bottom.backgroundColor = getColorEx(myApplication.theme.getColorResourceId())
    }


    //------------------------------------------
    //MenuSection
    //------------------------------------------

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The menu is inflated into the toolbar's own menu rather than the one passed in.
        menuInflater.inflate(R.menu.menu_add_to_favorites, toolbar.menu)
        toolbar.menu.setGroupDivider(true)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.menu_add_to_favorites_sort -> {
                // The chosen option comes back through onSortBySelected.
                SortByDialogHelper(this, this).showDialog(ocurrence = SortByDialogHelper.Companion.Ocurrence.ADD_TO_FAVORITES)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }


    //------------------------------------------
    //ApplicationsSection
    //------------------------------------------

    private fun setupFavoritesRecyclerView(arrApps: ArrayList<App>) {
        // A new adapter and layout manager are created on each call, so the current columns and
        // cellWidth always take effect.
        val arrLineItem = BaseRecyclerViewAdapter.createArrLineItem(arrApps, LineItem.ItemType.ITEM_GRID.value)
        val appAdapter = AppAdapter(this, arrLineItem, cellWidth, true, this)
        recyclerview_add_to_favorites.layoutManager = GridLayoutManager(this, columns)
        recyclerview_add_to_favorites.adapter = appAdapter

        // With no results, MyPlaceholder takes the placeholder layout and is given the grid as the
        // view to hide.
        if (arrApps.size == 0) {
            MyPlaceholder(this, MyPlaceholder.PlaceHolderType.APPLICATION_NOT_FOUND, layout_add_to_favorites_placeholder, viewsToHide = arrayOf<View>(recyclerview_add_to_favorites))
        } else {
            layout_add_to_favorites_placeholder.visibility = View.GONE
            recyclerview_add_to_favorites.visibility = View.VISIBLE
        }
    }

    /**
     * The presenter reports back through onDataAddedToFavorites or onDataRemovedFromFavorites.
     */
    override fun onAppChecked(view: View, app: App, isChecked: Boolean) {
        if (isChecked) {
            dataPresenter.addToFavorites(app)
        } else {
            dataPresenter.removeFromFavorites(app)
        }
    }

    /**
     * Only the check state matters on this screen, so a tap does nothing.
     */
    override fun onAppClicked(view: View, app: App) {

    }


    //------------------------------------------
    //ApplicationsDataInterfaceSection
    //------------------------------------------

    override fun onDataSearchAndSortApps(arrResult: ArrayList<App>) {
        // Marks the all-apps search as done, then tries to merge; the merge waits if the favorites
        // search is still pending.
        mapSearches[SEARCH_ALL] = true
        arrAll = arrResult
        setupRecyclerViewWhenfinishedAllSearches()
    }

    override fun onDataAddedToFavorites(app: App) {
        // Signals FavoritesFragment through a shared flag that its data has changed.
        FavoritesFragment.dataFavoritesUpdated = true
    }

    override fun onDataSearchFavorites(arrResult: ArrayList<App>) {
        mapSearches[SEARCH_FAVORITES] = true
        arrFavorites = arrResult
        setupRecyclerViewWhenfinishedAllSearches()
    }

    override fun onDataRemovedFromFavorites(app: App) {
        FavoritesFragment.dataFavoritesUpdated = true
    }

    override fun onDataAppOpened(app: App) {
    }


    //------------------------------------------
    //SortBySection
    //------------------------------------------

    override fun onSortBySelected(sortBy: SortBy) {
        // Picking the option already in use does not reload the list.
        if (sortBy.id == myApplication.addToFavoritesSortBy.id) return
        myApplication.addToFavoritesSortBy = sortBy
        // The choice is stored in MyApplication for this session and saved in Prefs.
        Prefs.insertAddToFavoritesSortBy(this, sortBy)
        searchFor(searchFor = getSearchContent())
    }


    //------------------------------------------
    //Util
    //------------------------------------------

    private fun setupRecyclerViewWhenfinishedAllSearches() {
        // Returns while any registered search is still false. Under the default sort, if favorites
        // arrive first, SEARCH_ALL is still false, so nothing is shown until the second callback.
        for (bool in mapSearches.values.iterator()) {
            if (!bool) return
        }
        // Removing favorites from the full list, which relies on App equality, prevents
        // duplicates. For all = [A, B, C] and favorites = [B], the grid shows [B, A, C].
        arrAll.removeAll(arrFavorites)
        val newArr = ArrayList<App>()
        newArr.addAll(arrFavorites)
        newArr.addAll(arrAll)
        // The transition is started before the adapter is replaced, so the change of content is
        // animated.
        smoothTransition()
        setupFavoritesRecyclerView(newArr)
    }


    //------------------------------------------
    //Orientation
    //------------------------------------------

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The new layout is computed before the superclass handles the change.
        behaviorForOrientation(orientation = newConfig.orientation, inInitUi = false)
        super.onConfigurationChanged(newConfig)
    }

    private fun behaviorForOrientation(orientation: Int, inInitUi: Boolean) {
        // The dialog layout is applied again because the screen size differs after rotation.
        setDialogLayoutMatchMatchCustom()
        columns = AppConstants.ColumnNumber.getColumnNumberFor(orientation = orientation)
        val padding = getDimenEx(R.dimen.double_padding_margin).toInt()
        // Integer division truncates. For example, with width 1080, padding 32 and 3 columns,
        // (1080 - 32) / 3 gives a cell width of 349.
        val width = getScreenWidth() - padding
        cellWidth = width / columns
        // The first call only computes sizes, because initData loads the list right after initUi.
        // Later calls reload, with the search text kept, only when the column count really
        // changed, so a rotation between orientations with equal columns keeps the current list.
        if (inInitUi) {
            //behaviorForUninitialed
        } else {
            if (columns != previousColumns) {
                //behaviorForColumnsChanged
                searchFor(searchFor = getSearchContent())
            }
        }
        // Saved after the comparison, so the next change is compared against this count.
        previousColumns = columns
    }

    private fun changeViewPagerPadding(value: Int) {
        layout_add_to_favorites_placeholder.setPadding(0, 0, 0, value)
        recyclerview_add_to_favorites.setPadding(0, 0, 0, value)
    }


    //------------------------------------------
    //NotNeedsSection
    //------------------------------------------

    override fun onDataDeleteAllStatistics() {
    }

    /**
     * These DataView callbacks have nothing to update on this screen and are left empty.
     */
    override fun onDataSearchMostUsedApps(arrResult: ArrayList<App>) {
    }

    override fun onDataSearchRecents(arrResult: ArrayList<App>) {
    }

    override fun onDataSearchCategories(arrResult: ArrayList<Category>) {
    }
}
