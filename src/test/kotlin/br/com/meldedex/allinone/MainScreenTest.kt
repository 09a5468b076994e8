/*
 * Drives the main tabbed screen end to end under Robolectric, started from the launcher through a
 * lazily built driver. Because the driver is built lazily, a test can seed Prefs with statistics,
 * groups and positions before the app starts. Persistence is always checked as a round trip: a
 * setting is changed, then driver.restart() yields a new main activity whose lists are read again.
 * Helpers select tabs, open option-menu dialogs, read the visible texts of a view by id and move
 * RecyclerView cells through the ItemTouchHelper callback. Most helpers call driver.idle so posted
 * work finishes before the next assertion.
 */
package br.com.meldedex.allinone

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Display
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import br.com.meldedex.allinone.model.app.App
import br.com.meldedex.allinone.model.category.Category
import br.com.meldedex.allinone.model.group.Group
import br.com.meldedex.allinone.model.position.Position
import br.com.meldedex.allinone.model.statistics.Statistics
import br.com.meldedex.allinone.shared.preferences.Prefs
import br.com.meldedex.allinone.view.about.AboutActivity
import br.com.meldedex.allinone.view.mainTabbed.MainTabbedActivity
import br.com.meldedex.allinone.view.settings.SettingsActivity
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.util.ReflectionHelpers
import java.util.Date

/** The main screen, driven from the launcher: tabs, search, sort, groups, drag, banners and analytics. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so Prefs writes at the top of a test happen before anything in AppDriver's
     * construction runs.
     */
    private val driver by lazy { AppDriver() }

    /**
     * Saves one Statistics per id with 0 uses, no last-open date, favorite true, and Date(id) as
     * the added-to-favorites time.
     */
    private fun favorites(vararg ids: Int) = Prefs.insertArrStatistics(context, ids.mapTo(ArrayList()) { Statistics(it, 0, null, true, Date(it.toLong())) })
    private fun shown(a: Activity, id: Int) = texts(a.findViewById(id))
    /**
     * Selects the tab in code, then lets queued work run so the tab's list is laid out before it
     * is read.
     */
    private fun tab(a: Activity, i: Int) { a.findViewById<TabLayout>(R.id.tab_layout_main_tabbed).getTabAt(i)!!.select(); driver.idle() }
    private fun menu(a: Activity, id: Int) { shadowOf(a).clickMenuItem(id); driver.idle() }
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog()
    /**
     * Opens the sort dialog from the options menu and clicks the radio button with the given id in
     * the latest AlertDialog.
     */
    private fun sortBy(a: Activity, radio: Int) { menu(a, R.id.menu_sort); dialog().findViewById<RadioButton>(radio).performClick(); driver.idle() }
    private fun search(a: Activity) = a.findViewById<EditText>(R.id.searchedittext_main_tabbed)
    /**
     * Finds the first TextView whose text equals the label, then walks up parents until a
     * clickable view takes the click. The !! throws if no view shows that text.
     */
    private fun tap(a: Activity, text: String) { var v = find(a.window.decorView) { it is TextView && it.text.toString() == text }!!; while (!v.isClickable) v = v.parent as View; v.performClick(); driver.settle() }
    private fun visible(a: Activity, id: Int) = a.findViewById<View>(id).isShown

    /** What an ItemTouchHelper does once a dragged cell passes over another: asks its callback to move. */
    private fun drag(a: Activity, id: Int, from: Int, to: Int, millis: Long = 1500) {
        val rv = a.findViewById<RecyclerView>(id)
        // The helper is read from item decoration 0, so it must be the list's first decoration;
        // mCallback is private and taken by reflection.
        val callback = ReflectionHelpers.getField<ItemTouchHelper.Callback>(rv.getItemDecorationAt(0) as ItemTouchHelper, "mCallback")
        // Drag must start on long press, or a user could not begin it.
        assertTrue(callback.isLongPressDragEnabled)
        // Both positions must have bound view holders on screen, or the !! throws; onMove is
        // called with adapter positions from and to.
        callback.onMove(rv, rv.findViewHolderForAdapterPosition(from)!!, rv.findViewHolderForAdapterPosition(to)!!)
        // The default 1500 ms idle lets the move's follow-up work run. A 0 leaves that work
        // pending, which the drag test relies on to leave the app before the order is saved.
        driver.idle(millis)
    }

    /** The soft keyboard shrinks the visible frame; the app's keyboard listener sees it at the next layout. */
    private fun keyboard(a: Activity, heightDp: Int) {
        // The display height qualifier is changed in dp, the way a soft keyboard shrinks the
        // visible frame.
        ShadowDisplayManager.changeDisplay(Display.DEFAULT_DISPLAY, "h${heightDp}dp")
        // Dispatching global layout makes the keyboard listener react now instead of at some later
        // frame.
        a.window.decorView.viewTreeObserver.dispatchOnGlobalLayout()
    }


    @Test
    fun startAppliesSavedSettingsStatisticsAndPositions() {
        // Only RECENT is checked, so the Most used section stays hidden even though VK has uses.
        Prefs.insertArrCheckedGroup(context, arrayListOf(Group(Group.Id.RECENT)))
        // VK with 2 uses, a last-open date and favorite true feeds the Recent group and the
        // Favorites tab.
        Prefs.insertArrStatistics(context, arrayListOf(Statistics(App.ID.VK, 2, Date(), true, Date())))
        // Wikipedia at position 0 leads the All list, ahead of the custom order.
        Prefs.insertArrPosition(context, arrayListOf(Position(App.ID.WIKIPEDIA, 0)))
        // Files at position 0 leads the Categories list.
        Prefs.insertArrCategoriesPosition(context, arrayListOf(Position(Category.Id.FILES, 0)))
        val main = driver.start()
        assertTrue(main is MainTabbedActivity)
        assertEquals(39, driver.app.arrApps.size)
        assertEquals(13, driver.app.arrCategory.size)
        val all = shown(main, R.id.recyclerview_all)
        assertEquals(39, all.size)
        assertEquals("Wikipedia", all[0])
        assertFalse(visible(main, R.id.layout_all_group_most_used))
        assertEquals(listOf("Recent", "VK"), shown(main, R.id.layout_all_group_recent))
        tab(main, 0)
        assertEquals("Files", shown(main, R.id.recyclerview_category)[0])
        tab(main, 2)
        assertEquals(listOf("VK"), shown(main, R.id.recyclerview_favorites))
    }

    @Test
    fun threeTabsLastTabRestoredColumnsFollowOrientation() {
        var main = driver.start() as MainTabbedActivity
        val tabs = main.findViewById<TabLayout>(R.id.tab_layout_main_tabbed)
        assertEquals(listOf("Categories", "All", "Favorites"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val grid = main.findViewById<RecyclerView>(R.id.recyclerview_all)
        val margin = main.resources.getDimension(R.dimen.default_padding_margin).toInt()
        fun cell() = grid.getChildAt(0).findViewById<View>(R.id.layout_app_container).width
        assertEquals(4, (grid.layoutManager as GridLayoutManager).spanCount)
        // Cell width is the screen width minus one margin, divided by the span count with integer
        // division. For example, 1080 px with a 32 px margin gives 1048 / 4 = 262 in 4 columns;
        // landscape uses 5 columns.
        assertEquals((main.resources.displayMetrics.widthPixels - margin) / 4, cell())
        driver.rotate("+land")
        assertEquals(5, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals((main.resources.displayMetrics.widthPixels - margin) / 5, cell())
        // Leaving tab 2 selected before the restart shows that the current tab is saved and
        // restored into the ViewPager.
        tab(main, 2)
        main = driver.restart() as MainTabbedActivity
        assertEquals(2, main.findViewById<ViewPager>(R.id.view_pager_main_tabbed).currentItem)
    }

    @Test
    fun searchFiltersEveryTabAndClosingRestoresThem() {
        // Facebook and Vimeo are favorites, so the Favorites tab has something for the search to
        // filter.
        favorites(App.ID.FACEBOOK, App.ID.VIMEO)
        val main = driver.start()
        val field = search(main)
        field.setText("vi")
        // A tap on the text of the unfocused field, away from its search icon, is handled as a text tap.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { field.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, field.width - 2f, 1f, 0)) }
        driver.idle()
        // The tap must focus the field without leaving it in the pressed state.
        assertTrue(field.isFocused)
        assertFalse(field.isPressed)
        // Matching ignores case: "vi" finds DeviantArt and Vimeo, the Video category, and only
        // Vimeo among the favorites.
        assertEquals(listOf("DeviantArt", "Vimeo"), shown(main, R.id.recyclerview_all))
        assertEquals(listOf("Video"), shown(main, R.id.recyclerview_category))
        assertEquals(listOf("Vimeo"), shown(main, R.id.recyclerview_favorites))
        // A lone ACTION_UP at x = right - 1 clears the search: the field empties and all three
        // tabs show their full lists, favorites in saved order.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.right - 1f, 1f, 0))
        driver.idle()
        assertEquals("", field.text.toString())
        assertEquals(39, shown(main, R.id.recyclerview_all).size)
        assertEquals(13, shown(main, R.id.recyclerview_category).size)
        assertEquals(listOf("Facebook", "Vimeo"), shown(main, R.id.recyclerview_favorites))
    }

    @Test
    fun searchMatchingNothingShowsNotFoundPlaceholders() {
        favorites(App.ID.FACEBOOK)
        val main = driver.start()
        search(main).setText("zzz")
        driver.idle()
        // Each tab shows its own not-found placeholder, and the All list itself is hidden.
        assertEquals(listOf("No app found", "Nothing matches your search."), shown(main, R.id.layout_all_placeholder))
        assertFalse(visible(main, R.id.recyclerview_all))
        assertEquals(listOf("No category found", "Nothing matches your search."), shown(main, R.id.layout_category_placeholder))
        assertEquals(listOf("No app found", "Nothing matches your search."), shown(main, R.id.layout_favorites_placeholder))
        // The + button is hidden while the favorites search finds nothing.
        assertFalse(visible(main, R.id.fab_add_to_favorites))
    }

    @Test
    fun sortReordersListsAndIsKeptForTheNextStart() {
        var main = driver.start()
        sortBy(main, R.id.radiobutton_sort_by_a_to_z)
        // A–Z puts 9GAG first among apps and Blogging first among categories.
        assertEquals("9GAG", shown(main, R.id.recyclerview_all)[0])
        assertEquals("Blogging", shown(main, R.id.recyclerview_category)[0])
        // The chosen sort survives a restart.
        main = driver.restart()
        assertEquals("9GAG", shown(main, R.id.recyclerview_all)[0])
        sortBy(main, R.id.radiobutton_sort_by_z_to_a)
        assertEquals("Youtube", shown(main, R.id.recyclerview_all)[0])
        // Custom returns to the stored order, in which Facebook leads; that choice is also kept by
        // the next restart.
        sortBy(main, R.id.radiobutton_sort_by_custom)
        assertEquals("Facebook", shown(main, R.id.recyclerview_all)[0])
        main = driver.restart()
        assertEquals("Facebook", shown(main, R.id.recyclerview_all)[0])
    }

    @Test
    fun groupsDialogAndSectionTitlesShowHideAndAreSaved() {
        // One use with a last-open date puts Twitter in both Most used and Recent.
        Prefs.insertArrStatistics(context, arrayListOf(Statistics(App.ID.TWITTER, 1, Date())))
        var main = driver.start()
        assertEquals(listOf("Most used", "Twitter"), shown(main, R.id.layout_all_group_most_used))
        menu(main, R.id.menu_show_groups)
        // Unchecking Most used only applies once the positive button confirms the dialog.
        dialog().findViewById<View>(R.id.checkbox_group_most_used).performClick()
        dialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        driver.idle()
        assertFalse(visible(main, R.id.layout_all_group_most_used))
        assertEquals(listOf("Recent", "Twitter"), shown(main, R.id.layout_all_group_recent))
        // A click on the Recent title collapses the group, leaving the title alone.
        main.findViewById<View>(R.id.textview_all_group_recent).performClick()
        driver.idle()
        assertEquals(listOf("Recent"), shown(main, R.id.layout_all_group_recent))
        // After the restart, both the unchecked group and the collapsed state are kept.
        main = driver.restart()
        assertFalse(visible(main, R.id.layout_all_group_most_used))
        assertEquals(listOf("Recent"), shown(main, R.id.layout_all_group_recent))
        // Clicking the title again expands Recent and brings Twitter back.
        main.findViewById<View>(R.id.textview_all_group_recent).performClick()
        driver.idle()
        assertEquals(listOf("Recent", "Twitter"), shown(main, R.id.layout_all_group_recent))
    }

    @Test
    fun dragReordersAllCategoriesAndFavoritesAndTheOrderComesBack() {
        favorites(App.ID.FACEBOOK, App.ID.VIMEO)
        driver.start()
        // A new start in the same process rebuilds the main screen around the same fragments.
        var main = driver.start(driver.launcherIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK))
        // Categories are dragged with the default idle; the favorites and All drags below pass 0,
        // so their follow-up work is still pending when the app is left.
        tab(main, 0)
        drag(main, R.id.recyclerview_category, 0, 1)
        tab(main, 2)
        drag(main, R.id.recyclerview_favorites, 0, 1, 0)
        drag(main, R.id.recyclerview_all, 0, 2, 0)
        // The app is left within the second, before the order is saved.
        driver.leave()
        main = driver.restart()
        // Both lists dragged with no idle still come back reordered, so leaving the app saves the
        // pending order.
        assertEquals(listOf("Vimeo", "Facebook"), shown(main, R.id.recyclerview_favorites))
        tab(main, 1)
        // Facebook, first in the custom order, moved from 0 to 2, so Instagram and Twitter shift
        // up one each.
        assertEquals(listOf("Instagram", "Twitter", "Facebook"), shown(main, R.id.recyclerview_all).take(3))
        tab(main, 0)
        // Moving category 0 to 1 swaps the first two categories, leaving Pictures above Social.
        assertEquals(listOf("Pictures", "Social"), shown(main, R.id.recyclerview_category).take(2))
    }

    @Test
    fun dragWhileSearchingLeavesTheSavedOrder() {
        favorites(App.ID.FACEBOOK, App.ID.TWITTER, App.ID.VIMEO)
        var main = driver.start()
        val tabs = listOf(0 to R.id.recyclerview_category, 1 to R.id.recyclerview_all, 2 to R.id.recyclerview_favorites)
        // Reads each tab's visible list, selecting the tab first.
        fun lists(a: Activity) = tabs.map { (i, id) -> tab(a, i); shown(a, id) }
        val before = lists(main)
        search(main).setText("i")
        driver.idle()
        // Every tab gets a 0→1 drag on its filtered list.
        tabs.forEach { (i, id) -> tab(main, i); drag(main, id, 0, 1) }
        main = driver.restart()
        // After the restart all three lists match the order from before the search, so moves made
        // while filtering are not saved.
        assertEquals(before, lists(main))
    }

    @Test
    fun bannersRequestedInPortraitOnlyAndHiddenOffline() {
        val main = driver.start()
        // The ads SDK reports an initialization status once main has started.
        assertNotNull(MobileAds.getInitializationStatus())
        val banner = main.findViewById<AdView>(R.id.adview_banner_main_tabbed)
        assertTrue(banner.isLoading)
        // After 5 s the banner has started loading but is still not shown in this environment.
        driver.idle(5000)
        assertFalse(banner.isShown)
        val height = main.resources.configuration.screenHeightDp
        // The keyboard opens to half the screen height and then closes again; the banner stays
        // hidden, and the pager keeps no bottom padding for it.
        keyboard(main, height / 2)
        keyboard(main, height)
        assertFalse(banner.isShown)
        assertEquals(0, main.findViewById<View>(R.id.view_pager_main_tabbed).paddingBottom)
        menu(main, R.id.menu_main_settings)
        val settings = driver.settle()
        assertTrue(settings is SettingsActivity)
        // Settings also requests its banner without showing it.
        assertTrue(settings.findViewById<AdView>(R.id.adview_banner_settings).isLoading)
        assertFalse(settings.findViewById<View>(R.id.adview_banner_settings).isShown)
        driver.back(settings)
        driver.rotate("+land")
        assertFalse(banner.isShown)
        menu(main, R.id.menu_main_about)
        val about = driver.settle()
        assertTrue(about is AboutActivity)
        // In landscape the About screen does not even start loading its banner, so banners load in
        // portrait only.
        assertFalse(about.findViewById<AdView>(R.id.adview_banner_about).isLoading)
        assertFalse(about.findViewById<View>(R.id.adview_banner_about).isShown)
    }

    @Test
    fun analyticsEventsRunOnTheRealSdk() {
        val main = driver.start()
        // The real FirebaseAnalytics instance is created, so the events fired below go through the
        // SDK.
        assertNotNull(FirebaseAnalytics.getInstance(main))
        sortBy(main, R.id.radiobutton_sort_by_z_to_a)
        search(main).setText("Twit")
        driver.idle(3500)
        tap(main, "Twitter")
        // The tap after the sort and search still opens Twitter and counts one use.
        assertEquals(1, driver.app.arrApps.first { it.id == App.ID.TWITTER }.numberOfUses)
    }
}
