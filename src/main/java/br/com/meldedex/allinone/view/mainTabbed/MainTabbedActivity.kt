/*
 * Runs the main screen of tabbed app lists: a ViewPager holds a categories page (socializing
 * flavor only), an all-apps page and a favorites page. Search text, sort changes and menu actions
 * become DataPresenter calls, and the results come back through the onData callbacks, which hand
 * them to the fragments obtained from their getInstance methods. Shared state lives partly on
 * MyApplication (currentTab, sortBy, screenLockRequested) and partly here (columns, cellWidth,
 * bannerLoaded). initFirst must run before initUi, because the UI setup reads myApplication and
 * previousColumns. Context menu choices arrive through ContextMenuHelper and are forwarded to the
 * presenter or to openApp.
 */
package br.com.meldedex.allinone.view.mainTabbed

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.viewpager.widget.ViewPager

import br.com.meldedex.allinone.R
import br.com.meldedex.allinone.app.AppConstants
import br.com.meldedex.allinone.app.MyApplication
import br.com.meldedex.allinone.model.app.App
import br.com.meldedex.allinone.model.category.Category
import br.com.meldedex.allinone.model.sortBy.SortBy
import br.com.meldedex.allinone.presenter.DataPresenter
import br.com.meldedex.allinone.presenter.DataView
import br.com.meldedex.allinone.shared.extensions.getCurrentOrientation
import br.com.meldedex.allinone.shared.extensions.getDimenEx
import br.com.meldedex.allinone.shared.extensions.getScreenWidth
import br.com.meldedex.allinone.shared.extensions.hideKeyboard
import br.com.meldedex.allinone.shared.extensions.isInternetAvailable
import br.com.meldedex.allinone.shared.extensions.setGroupDivider
import br.com.meldedex.allinone.shared.extensions.showKeyboard
import br.com.meldedex.allinone.shared.extensions.smoothTransition
import br.com.meldedex.allinone.shared.preferences.Prefs
import br.com.meldedex.allinone.view.about.AboutActivity
import br.com.meldedex.allinone.view.admob.AdmobHelper
import br.com.meldedex.allinone.view.base.BaseActivity
import br.com.meldedex.allinone.view.base.BaseFragment
import br.com.meldedex.allinone.view.category.CategoryListActivity
import br.com.meldedex.allinone.view.firebase.MyFirebaseAnalytics
import br.com.meldedex.allinone.view.mainTabbed.fragmentAll.AllFragment
import br.com.meldedex.allinone.view.mainTabbed.fragmentCategories.CategoriesFragment
import br.com.meldedex.allinone.view.mainTabbed.fragmentFavorites.FavoritesFragment
import br.com.meldedex.allinone.view.mainTabbed.groupBy.GroupDialogHelper
import br.com.meldedex.allinone.view.mainTabbed.sortBy.SortByDialogHelper
import br.com.meldedex.allinone.view.settings.SettingsActivity
import br.com.meldedex.allinone.view.widget.Permission
import br.com.meldedex.allinone.view.widget.ShortcutHelper

import com.google.android.material.snackbar.Snackbar

import kotlinx.android.synthetic.main.activity_main_tabbed.*

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener

class MainTabbedActivity : BaseActivity(), DataView, ContextMenuHelper.Listener, GroupDialogHelper.Listener, SortByDialogHelper.Listener {
    lateinit var myApplication: MyApplication
    /**
     * Starts at the portrait value until initFirst sets it for the real orientation;
     * behaviorForOrientation keeps it current after that.
     */
    var columns = AppConstants.ColumnNumber.PORTRAIT
    /**
     * Holds the column count from the last behaviorForOrientation call, so a rotation that keeps
     * the same count does not reset the fragments.
     */
    var previousColumns = columns
    /**
     * Screen width minus the default padding, divided by columns, using integer division; for
     * example, a width of 1080, padding of 40 and 4 columns give (1080 - 40) / 4 = 260.
     */
    var cellWidth: Int = 0
    /**
     * Set to true only in the banner's load-success callback and never set back to false; the
     * keyboard listener reads it before showing the banner again.
     */
    private var bannerLoaded = false
    private lateinit var contextMenuHelper: ContextMenuHelper
    private lateinit var dataPresenter: DataPresenter
    /**
     * Each handler holds at most one pending runnable, because every new event removes the
     * previous runnable before posting its own, which debounces the work.
     */
    private var runnableAfterSearch: Runnable? = null
    private var handlerAfterSearch = Handler()
    private var runnableAfterPageSelected: Runnable? = null
    private var handlerAfterPageSelected = Handler()

    companion object {
        var instance: MainTabbedActivity? = null
        val EXTRA_SHORTCUT_APP_ID = "shortcut_app_id"
    }

    /**
     * INIT
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_tabbed)
        // A static reference that onCreate overwrites every time it runs and onDestroy clears.
        instance = this
        // initFirst assigns myApplication and previousColumns, and initUi depends on both, so
        // these two calls must stay in this order.
        initFirst()
        initUi()
    }

    private fun initFirst() {
        myApplication = applicationContext as MyApplication
        MyApplication.checkGlobalValues(this, myApplication)
        // The in-memory flag and its saved preference are both reset to false, so they agree at
        // start-up.
        myApplication.screenLockRequested = false
        Prefs.insertScreenLockRequested(this, myApplication.screenLockRequested)
        contextMenuHelper = ContextMenuHelper(this, this)
        dataPresenter = DataPresenter(this, this)
        // Setting previousColumns equal to columns here means the first behaviorForOrientation
        // call sees no change in the column count.
        columns = AppConstants.ColumnNumber.getColumnNumberFor(resources.configuration.orientation)
        previousColumns = columns
    }

    override fun onResume() {
        super.onResume()
        // The theme is applied again on every resume, so changes made on other screens take effect
        // when the user returns.
        myApplication.theme.applyTheme(this, this, layout_main_tabbed_parent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The reference is cleared only if it still points at this activity, so a newer instance
        // that has already replaced it keeps its reference.
        if (instance == this) instance = null
    }

    /**
     * UI
     */

    private fun initUi() {
        setupToolbarBackButton(false)
        setupSearchEditText()
        setupKeyboard()
        // Passing true keeps resetFragments from running here; at this point setupViewPager has
        // not yet set the adapter, and resetFragments casts that adapter to MainPagerAdapter.
        behaviorForOrientation(resources.configuration.orientation, true)
        setupViewPager()
    }

    private fun setupSearchEditText() {
        // The search box starts empty, so the first searches cover every item.
        searchedittext_main_tabbed.text.clear()
        searchedittext_main_tabbed.focusMethod = ::onSearchEditTextFocusChanged
        searchedittext_main_tabbed.searchMethod = ::searchAppsAndLog
        searchedittext_main_tabbed.closeMethod = ::onSearchEditTextCloseMethod
        searchedittext_main_tabbed.keyboardEnterMethod = {
            hideKeyboard(this, searchedittext_main_tabbed)
        }
    }

    private fun onSearchEditTextCloseMethod() {
        // Closing the search runs every search with an empty string, which brings back the
        // unfiltered lists.
        smoothTransition()
        performAllSearches("")
    }

    private fun onSearchEditTextFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            showKeyboard(this, searchedittext_main_tabbed)
        } else {
            // Focus moves to the parent layout before the keyboard is hidden, so the search box
            // does not keep focus.
            layout_main_tabbed_parent.requestFocus()
            hideKeyboard(this, searchedittext_main_tabbed)
        }
    }

    fun smoothTransition() {
        smoothTransition(this, layout_main_tabbed_parent)
    }

    fun getSearchContent(): String {
        // Leading and trailing spaces are removed, so "  chat " is searched as "chat", and text
        // made only of spaces counts as blank.
        return searchedittext_main_tabbed.text.trim().toString()
    }

    private fun performAllSearches(searchFor: String) {
        // Apps are searched at once; the categories and favorites searches are posted 3 ms and 6
        // ms later, so each presenter call runs as a separate message on the main thread.
        searchApps(searchFor)

        // The categories search runs only in the socializing flavor. The same check in
        // setupViewPager decides whether CategoriesFragment exists, so the two must stay in step.
        if (AppConstants.Flavor.CURRENT == AppConstants.Flavor.SOCIALIZING) {
            Handler().postDelayed(
                {
                    searchCategories(searchFor)
                },
                3)
        }

        // The favorites search runs in every flavor, because the favorites page is always added.
        Handler().postDelayed(
            {
                searchFavorites(searchFor)
            },
            6)
    }

    private fun searchAppsAndLog() {

        val contentSearched = getSearchContent()

        smoothTransition()
        performAllSearches(contentSearched)

        // Each call cancels the pending log, so searches less than 3000 ms apart log only the last
        // non-blank term; a blank search cancels the pending log and posts nothing new.
        handlerAfterSearch.removeCallbacks(runnableAfterSearch)
        if (!contentSearched.isBlank()) {
            runnableAfterSearch =
                Runnable {
                    MyFirebaseAnalytics.logSearchFor(this, contentSearched)
                }
            handlerAfterSearch.postDelayed(runnableAfterSearch, 3000)
        }
    }

    private fun setupKeyboard() {
        KeyboardVisibilityEvent.setEventListener(
            this,
            object : KeyboardVisibilityEventListener {
                override fun onVisibilityChanged(isOpen: Boolean) {
                    if (isOpen) {
                        // An open keyboard always hides the banner and removes the pager's bottom
                        // padding.
                        hideAdView()
                    } else {
                        // When the keyboard closes, the banner returns only once an ad has loaded
                        // and only in portrait, which matches behaviorForOrientation hiding it in landscape.
                        if (bannerLoaded && getCurrentOrientation(this@MainTabbedActivity) == Configuration.ORIENTATION_PORTRAIT) {
                            showAdView()
                        }
                    }
                }
            })
    }

    private fun setupViewPager() {
        // Page positions depend on the flavor: with categories, All is at index 1; without them,
        // it is at index 0. The saved currentTab is only an index, so it points to different pages
        // in different flavors.
        val arrFragments = ArrayList<BaseFragment>()

        if (AppConstants.Flavor.CURRENT == AppConstants.Flavor.SOCIALIZING)
            arrFragments.add(CategoriesFragment.getInstance())
        arrFragments.add(AllFragment.getInstance())
        arrFragments.add(FavoritesFragment.getInstance())

        val adapter = MainPagerAdapter(this, arrFragments, supportFragmentManager)

        // The adapter is detached and the listeners are cleared first, so the pager ends up with
        // only the listener added below.
        view_pager_main_tabbed.adapter = null

        view_pager_main_tabbed.clearOnPageChangeListeners()

        // Setting the limit to size minus one keeps every page alive, for example 2 for three
        // pages, so the search callbacks can update pages that are not visible.
        view_pager_main_tabbed.offscreenPageLimit = arrFragments.size - 1
        view_pager_main_tabbed.adapter = adapter
        tab_layout_main_tabbed.setupWithViewPager(view_pager_main_tabbed)
        view_pager_main_tabbed.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {

                // currentTab changes in memory at once, but it is saved to preferences only after
                // 1000 ms without another page change, so fast swiping writes only the last tab.
                myApplication.currentTab = position

                handlerAfterPageSelected.removeCallbacks(runnableAfterPageSelected)
                runnableAfterPageSelected =
                    object : Runnable {
                        override fun run() {
                            myApplication.currentTab = position
                            Prefs.insertCurrentTab(this@MainTabbedActivity, myApplication.currentTab)
                        }
                    }
                handlerAfterPageSelected.postDelayed(runnableAfterPageSelected, 1000)
            }
        })

        // Restores the last tab without a scroll animation.
        view_pager_main_tabbed.setCurrentItem(myApplication.currentTab, false)
    }

    /**
     * DATA
     */

    fun searchApps(searchFor: String) {
        dataPresenter.searchAndSortApps(searchFor, null, myApplication.sortBy)
    }

    fun searchMostUsedApps() {
        dataPresenter.searchMostUsedApps()
    }

    fun searchRecents() {
        dataPresenter.searchRecents()
    }

    fun searchFavorites(searchFor: String) {
        dataPresenter.searchFavorites(searchFor, myApplication.sortBy)
    }

    fun searchCategories(searchFor: String) {
        dataPresenter.searchCategories(searchFor, myApplication.sortBy)
    }

    /**
     * MENU
     */

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The menu is inflated into the toolbar's own menu, not into the menu parameter.
        menuInflater.inflate(R.menu.menu_main_tabbed, toolbar.menu)
        toolbar.menu.setGroupDivider(true)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Each handled item logs an analytics event, then acts and returns true; any other id
        // falls through to the superclass.
        when (item?.itemId) {
            R.id.menu_sort -> {
                MyFirebaseAnalytics.logMenuItem(this, MyFirebaseAnalytics.Event.MENU_MAIN, MyFirebaseAnalytics.MenuItem.SORT_BY)
                SortByDialogHelper(this, this).showDialog(SortByDialogHelper.Companion.Ocurrence.DEFAULT)
                return true
            }
            R.id.menu_show_groups -> {
                MyFirebaseAnalytics.logMenuItem(this, MyFirebaseAnalytics.Event.MENU_MAIN, MyFirebaseAnalytics.MenuItem.SHOW_GROUPS)
                GroupDialogHelper(this, this).showDialog()
                return true
            }
            R.id.menu_main_about -> {
                MyFirebaseAnalytics.logMenuItem(this, MyFirebaseAnalytics.Event.MENU_MAIN, MyFirebaseAnalytics.MenuItem.ABOUT)
                showAboutActivity()
                return true
            }
            R.id.menu_main_settings -> {
                MyFirebaseAnalytics.logMenuItem(this, MyFirebaseAnalytics.Event.MENU_MAIN, MyFirebaseAnalytics.MenuItem.SETTINGS)
                showSettingsActivity()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun showAboutActivity() {
        val intentToAbout = Intent(this, AboutActivity::class.java)
        startActivity(intentToAbout)
    }

    private fun showSettingsActivity() {
        val intentToSettings = Intent(this, SettingsActivity::class.java)
        startActivity(intentToSettings)
    }

    /**
     * MISC
     */

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The layout is updated for the new orientation before the superclass handles the change.
        behaviorForOrientation(newConfig.orientation, false)
        super.onConfigurationChanged(newConfig)
    }

    private fun behaviorForOrientation(orientation: Int, inInitUi: Boolean) {
        when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                // Each switch to portrait loads the banner again; a successful load marks the
                // banner as loaded and shows it, and a failed load hides it.
                AdmobHelper.loadBanner(adview_banner_main_tabbed, { bannerLoaded = true; showAdView() }, ::hideAdView)
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                hideAdView()
            }
        }

        columns = AppConstants.ColumnNumber.getColumnNumberFor(orientation)

        // The width is recomputed whenever the orientation changes, so cells fill the screen width
        // for the new column count.
        cellWidth = (getScreenWidth() - getDimenEx(
            R.dimen.default_padding_margin).toInt()) / columns

        //If this method is being called inInitUi then it won't reset fragments
        if (!inInitUi && columns != previousColumns) {
            resetFragments()
        }
        // previousColumns is updated on every call, including the first call from initUi.
        previousColumns = columns
    }

    private fun resetFragments() {
        // Every page is marked not loaded, but only the visible page gets onResume called
        // directly. The other pages keep loaded false.
        val currentItem = view_pager_main_tabbed.currentItem
        (view_pager_main_tabbed.adapter as MainPagerAdapter).arrFragments.forEachIndexed { i, _ ->
            (view_pager_main_tabbed.adapter as MainPagerAdapter).arrFragments[i].loaded = false
        }
        (view_pager_main_tabbed.adapter as MainPagerAdapter).arrFragments[currentItem].onResume()
    }

    private fun showAdView() {
        // The pager gets bottom padding equal to the banner's dimension, so the visible banner
        // does not cover the last items.
        changeViewPagerPadding(getDimenEx(R.dimen.padding_for_large_banner).toInt())
        adview_banner_main_tabbed.visibility = View.VISIBLE
    }

    private fun hideAdView() {
        changeViewPagerPadding(0)
        // GONE removes the banner's space, and the padding is cleared to match.
        adview_banner_main_tabbed.visibility = View.GONE
    }

    private fun changeViewPagerPadding(value: Int) {
        view_pager_main_tabbed.setPadding(0, 0, 0, value)
    }

    /**
     * ON CLICK
     */

    fun openCategory(category: Category) {
        // An interstitial is requested before the category list opens.
        AdmobHelper.showInterstitial()

        val intentToList = Intent(this, CategoryListActivity::class.java)
        intentToList.putExtra(CategoryListActivity.EXTRA_CATEGORY, category)
        startActivity(intentToList)
    }

    fun openApp(app: App) {
        // With no connection, only a snackbar appears and nothing else happens.
        if (!isInternetAvailable()) {
            Snackbar.make(
                layout_main_tabbed_parent,
                getString(R.string.placeholder_no_connection_description_full),
                Snackbar.LENGTH_LONG
            ).show()
        } else {
            // proceedOpeningApp runs only from this callback, so checkAppToDisableSoon decides
            // whether the app is opened.
            MyApplication.checkAppToDisableSoon(this, app) {
                proceedOpeningApp(app)
            }
        }
    }

    private fun proceedOpeningApp(app: App) {
        AdmobHelper.showInterstitial()
        MyApplication.openApp(this, app)
        // The presenter records the opening and then calls onDataAppOpened.
        dataPresenter.openApp(app)
    }

    /**
     * LISTENERS
     */

    override fun onDataAppOpened(app: App) {
        MyFirebaseAnalytics.logApp(this, MyFirebaseAnalytics.Event.APP_OPEN, app)
        // Most-used apps refresh after 500 ms and recents after 750 ms, so the two searches run
        // one after the other.
        Handler().postDelayed({
            searchMostUsedApps()
        }, 500)
        Handler().postDelayed({
            searchRecents()
        }, 750)
    }

    override fun onDataAddedToFavorites(app: App) {
        Snackbar.make(
            layout_main_tabbed_parent,
            getString(R.string.main_added_to_favorites, app.name),
            Snackbar.LENGTH_LONG
        ).show()
        // The favorites refresh uses the current search text, so the list still matches the active
        // filter.
        searchFavorites(getSearchContent())
    }

    override fun onDataRemovedFromFavorites(app: App) {
        Snackbar.make(
            layout_main_tabbed_parent,
            getString(R.string.main_removed_from_favorites, app.name),
            Snackbar.LENGTH_LONG
        ).show()
        searchFavorites(getSearchContent())
    }

    override fun onDataDeleteAllStatistics() {

    }

    override fun onDataSearchAndSortApps(arrResult: ArrayList<App>) {
        // The results go to the fragment returned by getInstance, not to the adapter's copy.
        AllFragment.getInstance().setupAllRecyclerView(arrResult)
    }

    override fun onDataSearchFavorites(arrResult: ArrayList<App>) {
        FavoritesFragment.getInstance().setupFavoritesRecyclerView(arrResult)
    }

    override fun onDataSearchMostUsedApps(arrResult: ArrayList<App>) {
        AllFragment.getInstance().setupMostUsedRecyclerView(arrResult)
    }

    override fun onDataSearchRecents(arrResult: ArrayList<App>) {
        AllFragment.getInstance().setupRecentRecyclerView(arrResult)
    }

    override fun onDataSearchCategories(arrResult: ArrayList<Category>) {
        CategoriesFragment.getInstance().setupCategoriesRecyclerView(arrResult)
    }

    override fun onCreateContextMenu(menu: android.view.ContextMenu?, v: View?, menuInfo: android.view.ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)
        // The superclass runs first, and then the helper fills in the menu.
        contextMenuHelper.onCreateContextMenu(menu, v, menuInfo)
    }

    override fun onContextItemSelected(item: android.view.MenuItem?): Boolean {
        // The helper handles the item, but the return value always comes from the superclass.
        contextMenuHelper.onContextItemSelected(item)
        return super.onContextItemSelected(item)
    }

    override fun onContextMenuOpen(app: App) {
        openApp(app)
    }

    override fun onContextMenuAddShortcut(app: App) {
        // The shortcut is added only inside the permission-check callback.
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

    override fun onGroupOkClicked() {
        smoothTransition()
        AllFragment.getInstance().setupGroupsVisibility()
    }

    override fun onSortBySelected(sortBy: SortBy) {
        // Choosing the current sort id does nothing: nothing is saved and nothing is searched
        // again.
        if (sortBy.id == myApplication.sortBy.id) return
        myApplication.sortBy = sortBy
        Prefs.insertSortBy(this, sortBy)
        smoothTransition()
        // All lists are searched again with the new sort, using the current search text.
        performAllSearches(getSearchContent())
    }
}
