/*
 * Checks the first screen a launcher start reaches: the main tabbed activity, with the full
 * catalogue loaded into the application object, three tabs, the middle tab selected, and known app
 * names drawn on screen.
 */
package br.com.meldedex.allinone

import br.com.meldedex.allinone.view.mainTabbed.MainTabbedActivity
import com.google.android.material.tabs.TabLayout
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherStartOpensMainScreenWithTheCatalogue() {
        val driver = AppDriver()
        val main = driver.start()
        assertTrue(main is MainTabbedActivity)
        assertEquals(39, driver.app.arrApps.size)
        assertEquals(13, driver.app.arrCategory.size)
        val tabs = main.findViewById<TabLayout>(R.id.tab_layout_main_tabbed)
        assertEquals(listOf("Categories", "All", "Favorites"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Page 1 is the All tab, so the full list of apps is what shows first.
        assertEquals(1, main.findViewById<ViewPager>(R.id.view_pager_main_tabbed).currentItem)
        val shown = texts(main.window.decorView)
        assertTrue(shown.containsAll(listOf("Facebook", "Instagram", "Twitter")))
    }
}
