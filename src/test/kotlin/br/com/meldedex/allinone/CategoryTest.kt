/*
 * Covers the category screen, reached from the categories tab of the main screen. openCategory
 * taps tab 0, finds the category cell by its tag and expects a CategoryListActivity on top. The
 * tests then check the list adapter, the long-press menu and the placeholder shown when a category
 * has no apps.
 */
package br.com.meldedex.allinone

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.meldedex.allinone.model.app.App
import br.com.meldedex.allinone.model.category.Category
import br.com.meldedex.allinone.view.base.BaseRecyclerViewAdapter
import br.com.meldedex.allinone.view.category.CategoryListActivity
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

/** The category screen. */
@RunWith(RobolectricTestRunner::class)
class CategoryTest {
    private val driver = AppDriver()
    /**
     * Each test instance launches the app once, so every test starts on a fresh main screen.
     */
    private val main = driver.start()

    private fun app(list: View, name: String) = find(list) { (it.tag as? App)?.name == name }!!
    private fun openCategory(name: String): Activity {
        main.findViewById<TabLayout>(R.id.tab_layout_main_tabbed).getTabAt(0)!!.view.performClick()
        driver.settle()
        // Cells carry their Category as tag, which lets the test find a cell by name rather than
        // by position.
        find(main.findViewById(R.id.recyclerview_category)) { (it.tag as? Category)?.name == name }!!.performClick()
        return driver.settle().also { assertTrue(it is CategoryListActivity) }
    }

    @Test
    fun categoryListsItsAppsOpensOneAndOffersTheContextMenu() {
        val screen = openCategory("Mail")
        assertEquals("Mail", screen.findViewById<TextView>(R.id.textview_category_list_title).text.toString())
        val list = screen.findViewById<RecyclerView>(R.id.recyclerview_category_list)
        // The listed apps must be exactly those catalogue apps that hold the category, in
        // catalogue order.
        assertEquals(driver.app.arrApps.filter { Category.Id.MAIL in it.arrCategoryId }.map { it.name },
            (list.adapter as BaseRecyclerViewAdapter).arrLineItem.map { (it.obj as App).name })
        app(list, "Gmail").performLongClick()
        val menu = ShadowDialog.getLatestDialog() as AlertDialog
        // Item 1 of the long-press menu is the favorites action. Clicking it marks the app as
        // favorite in MyApplication and shows a confirmation text.
        assertEquals("Add to favorites", menu.listView.adapter.getItem(1).toString())
        shadowOf(menu).clickOnItem(1)
        driver.settle()
        assertTrue(texts(screen.window.decorView).contains("Gmail added to favorites"))
        assertTrue(driver.app.arrApps.first { it.name == "Gmail" }.favorite)
        app(list, "Gmail").performClick()
        assertTrue(driver.settle() is WebViewActivity)
        // Opening an app finishes the category screen, and the open is counted once in
        // numberOfUses.
        assertTrue(screen.isFinishing)
        assertEquals(1, driver.app.arrApps.first { it.name == "Gmail" }.numberOfUses)
    }

    @Test
    fun categoryWithoutAppsShowsPlaceholder() {
        // Every category of the catalogue has apps; Jobs loses its only one (Linkedin).
        driver.app.arrApps.forEach { it.arrCategoryId.remove(Category.Id.JOBS) }
        val screen = openCategory("Jobs")
        // With no apps the list is hidden, and only the title and placeholder texts are shown.
        assertFalse(screen.findViewById<View>(R.id.recyclerview_category_list).isShown)
        assertEquals(listOf("Jobs", "Empty category", "This category has no apps."), texts(screen.window.decorView))
    }
}
