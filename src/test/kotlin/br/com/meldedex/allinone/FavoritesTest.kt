/*
 * Drives favorites through the UI under Robolectric: the long-press menu on a tile in the All
 * list, the Favorites tab with its placeholder and + button, and the add-to-favorites screen with
 * its checkboxes, sort dialog and search field. JUnit builds a new instance for each test, so each
 * test starts from its own driver and main activity. Helpers read lists either from an adapter's
 * line items or from the visible texts. Helpers that click return the activity that
 * driver.settle() yields, so a test can assert which screen is in front. Saved state is checked by
 * restarting through the driver and reading the lists again.
 */
package br.com.meldedex.allinone

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import br.com.meldedex.allinone.model.app.App
import br.com.meldedex.allinone.model.sortBy.SortBy
import br.com.meldedex.allinone.view.base.BaseRecyclerViewAdapter
import br.com.meldedex.allinone.view.mainTabbed.MainTabbedActivity
import br.com.meldedex.allinone.view.mainTabbed.fragmentFavorites.AddToFavoritesActivity
import br.com.meldedex.allinone.view.webview.WebViewActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The context menu on an app, the Favorites tab and the Add to favorites screen. */
@RunWith(RobolectricTestRunner::class)
class FavoritesTest {
    /**
     * A new driver per test instance; main is the activity that start() returns, and every helper
     * below that takes no activity uses it.
     */
    private val driver = AppDriver()
    private val main = driver.start()

    /**
     * Reads names from the adapter's arrLineItem rather than from views, so rows the RecyclerView
     * hasn't laid out are included; the casts throw unless the adapter is a
     * BaseRecyclerViewAdapter and every line item holds an App.
     */
    private fun names(activity: Activity, id: Int) =
        (activity.findViewById<RecyclerView>(id).adapter as BaseRecyclerViewAdapter).arrLineItem.map { (it.obj as App).name }
    /**
     * A long click on the named tile in the All list must raise an AlertDialog; the latest dialog
     * Robolectric recorded is taken as the menu.
     */
    private fun menu(name: String): AlertDialog {
        tile(main.findViewById(R.id.recyclerview_all), name).performLongClick()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }
    /**
     * Entries come from the dialog list adapter in adapter order, so an index passed to
     * clickOnItem matches a position here: 0 Open, 1 the favorite toggle, 2 Add shortcut.
     */
    private fun items(menu: AlertDialog) = menu.listView.adapter.let { a -> (0 until a.count).map { a.getItem(it).toString() } }
    private fun checked(add: Activity, name: String) = tile(add.findViewById(R.id.recyclerview_add_to_favorites), name).findViewById<CheckBox>(R.id.checkbox_app).isChecked
    /**
     * Closing should finish the add screen, and the caller gets whichever activity settle leaves
     * in front.
     */
    private fun close(add: Activity): Activity {
        add.findViewById<View>(R.id.button_add_to_favorites_close).performClick()
        return driver.settle()
    }
    /**
     * Index 2 is Favorites in the tab order Categories, All, Favorites; the tab's view is clicked
     * rather than the tab being selected in code.
     */
    private fun favoritesTab(main: Activity) = main.findViewById<TabLayout>(R.id.tab_layout_main_tabbed).getTabAt(2)!!.view.performClick().let { driver.settle() }
    /**
     * The + button sits on the Favorites tab, so the tab is opened first; a restarted main
     * activity can be passed instead of the field. The assertion fails right away if the click led
     * anywhere but AddToFavoritesActivity.
     */
    private fun openAddToFavorites(main: Activity = this.main): Activity {
        favoritesTab(main)
        main.findViewById<View>(R.id.fab_add_to_favorites).performClick()
        return driver.settle().also { assertTrue(it is AddToFavoritesActivity) }
    }

    @Test
    fun contextMenuOpensAndAddsOrRemovesFavorite() {
        var menu = menu("Instagram")
        // Item 1 is labelled Add to favorites while Instagram is not a favorite; once it is, the
        // same slot reads Remove from favorites.
        assertEquals(listOf("Open", "Add to favorites", "Add shortcut"), items(menu))
        shadowOf(menu).clickOnItem(1)
        driver.settle()
        // The confirmation is searched in the whole window's texts, not in a given view.
        assertTrue(texts(main.window.decorView).contains("Instagram added to favorites"))
        assertEquals(listOf("Instagram"), texts(main.findViewById(R.id.recyclerview_favorites)))
        menu = menu("Instagram")
        assertEquals(listOf("Open", "Remove from favorites", "Add shortcut"), items(menu))
        shadowOf(menu).clickOnItem(1)
        driver.settle()
        assertTrue(texts(main.window.decorView).contains("Instagram removed from favorites"))
        // Removing the only favorite empties the tab, so the FAVORITES_BLANK texts appear in its
        // placeholder.
        assertEquals(listOf("No favorites", "You have no favorites yet. Tap + to add some."), texts(main.findViewById(R.id.layout_favorites_placeholder)))
        // Item 0 (Open) leads to WebViewActivity here, and that open counts as Instagram's first
        // use.
        shadowOf(menu("Instagram")).clickOnItem(0)
        val screen = driver.settle()
        assertTrue(screen is WebViewActivity)
        assertEquals(1, driver.app.arrApps.first { it.name == "Instagram" }.numberOfUses)
    }

    @Test
    fun addToFavoritesScreenChecksAndUnchecksAndTheTabRefreshes() {
        favoritesTab(main)
        assertTrue(main.findViewById<View>(R.id.fab_add_to_favorites).isShown)
        assertEquals(listOf("No favorites", "You have no favorites yet. Tap + to add some."), texts(main.findViewById(R.id.layout_favorites_placeholder)))
        var add = openAddToFavorites()
        // 39 is the full app count that MainScreenTest also asserts for arrApps, so this screen
        // lists every app, favorite or not.
        assertEquals(39, names(add, R.id.recyclerview_add_to_favorites).size)
        assertFalse(checked(add, "Twitter"))
        // Three taps check Twitter, Instagram and Facebook in that order, with a 10 ms idle after
        // each tap.
        for (name in listOf("Twitter", "Instagram", "Facebook")) tile(add.findViewById(R.id.recyclerview_add_to_favorites), name).performClick().also { driver.idle(10) }
        // The fourth tap unchecks Facebook again, which leaves only Twitter and Instagram as
        // favorites.
        tile(add.findViewById(R.id.recyclerview_add_to_favorites), "Facebook").performClick()
        assertTrue(checked(add, "Twitter"))
        assertFalse(checked(add, "Facebook"))
        // The identity check proves the add screen returned to the same main instance. The next
        // assertion then shows that instance's favorites list was refreshed in place, in the order
        // the apps were checked.
        assertTrue(close(add) === main)
        assertEquals(listOf("Twitter", "Instagram"), texts(main.findViewById(R.id.recyclerview_favorites)))
        assertFalse(main.findViewById<View>(R.id.layout_favorites_placeholder).isShown)
        add = openAddToFavorites()
        assertEquals(listOf("Twitter", "Instagram", "Facebook"), names(add, R.id.recyclerview_add_to_favorites).take(3))
        assertTrue(checked(add, "Instagram"))
        // A restart rebuilds main from saved data, and both favorites come back in the same order.
        val again = driver.restart() as MainTabbedActivity
        assertEquals(listOf("Twitter", "Instagram"), texts(again.findViewById(R.id.recyclerview_favorites)))
    }

    @Test
    fun addToFavoritesSortIsSavedAndSearchFilters() {
        // Set on the in-memory model only, with nothing written to Prefs; under the Default sort
        // the add screen then lists Twitter first.
        driver.app.arrApps.first { it.name == "Twitter" }.favorite = true
        var add = openAddToFavorites()
        assertEquals("Twitter", names(add, R.id.recyclerview_add_to_favorites).first())
        // Fires the toolbar's sort item by id, as a tap on it would.
        add.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_add_to_favorites_sort, 0)
        val sort = ShadowDialog.getLatestDialog()
        assertEquals(listOf("Sort by", "Default", "A–Z", "Z–A", "Cancel"), texts(sort.window!!.decorView))
        // Picking Z–A applies at once; the dialog's only button is Cancel.
        sort.findViewById<View>(R.id.radiobutton_sort_by_z_to_a).performClick()
        driver.settle()
        val all = driver.app.arrApps.map { it.name }
        // The expected order is plain descending String order over every app name.
        assertEquals(all.sortedDescending(), names(add, R.id.recyclerview_add_to_favorites))
        add.findViewById<EditText>(R.id.searchedittext_add_to_favorites).setText("mail")
        driver.settle()
        // The filter is a case-insensitive substring match on "mail", and the Z–A order still
        // holds inside the filtered list.
        assertEquals(all.filter { it.contains("mail", true) }.sortedDescending(), names(add, R.id.recyclerview_add_to_favorites))
        // Turning the device changes the columns and reloads the list, still filtered.
        driver.rotate("+land")
        assertEquals(all.filter { it.contains("mail", true) }.sortedDescending(), names(add, R.id.recyclerview_add_to_favorites))
        add.findViewById<EditText>(R.id.searchedittext_add_to_favorites).setText("xyz")
        driver.settle()
        // "xyz" matches nothing, so the list is hidden and the APPLICATION_NOT_FOUND placeholder
        // texts show instead.
        assertFalse(add.findViewById<View>(R.id.recyclerview_add_to_favorites).isShown)
        assertEquals(listOf("No app found", "Nothing matches your search."), texts(add.findViewById(R.id.layout_add_to_favorites_placeholder)))
        // After the restart, Z_A is still the sort of the add screen while the full list returns,
        // so the search text does not outlive the restart.
        add = openAddToFavorites(driver.restart())
        assertEquals(SortBy.Id.Z_A, driver.app.addToFavoritesSortBy.id)
        assertEquals(all.sortedDescending(), names(add, R.id.recyclerview_add_to_favorites))
    }
}
