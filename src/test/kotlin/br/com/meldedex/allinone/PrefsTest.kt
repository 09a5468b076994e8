/*
 * Checks the round trip through Prefs: values written by one run are read back by the next start,
 * where Prefs.loadSettings fills a new MyApplication. One test reads an empty store and expects
 * the defaults. Another writes every setting, statistics and the three position lists, then
 * compares each value. A third shows that insertDefaults resets settings while keeping statistics,
 * positions and currentAppId, and that insertDefaultPosition then clears all position lists.
 */
package br.com.meldedex.allinone

import br.com.meldedex.allinone.app.MyApplication
import br.com.meldedex.allinone.model.group.Group
import br.com.meldedex.allinone.model.position.Position
import br.com.meldedex.allinone.model.screenLock.ScreenLock
import br.com.meldedex.allinone.model.sortBy.SortBy
import br.com.meldedex.allinone.model.statistics.Statistics
import br.com.meldedex.allinone.model.theme.Theme
import br.com.meldedex.allinone.shared.preferences.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date

/** Prefs: what one run writes, the next start (Prefs.loadSettings into a new MyApplication) reads back. */
@RunWith(RobolectricTestRunner::class)
class PrefsTest {
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * A bare MyApplication filled by loadSettings from the test application's storage, standing in
     * for the app's next launch.
     */
    private fun nextStart() = MyApplication().also { Prefs.loadSettings(context, it) }
    private fun List<Position>.pairs() = map { it.itemId to it.position }
    /**
     * Compares Statistics field by field, in the order appId, uses, last opened, favorite, added
     * to favorites.
     */
    private fun List<Statistics>.rows() = map { listOf(it.appId, it.numberOfUses, it.lastOpenedIn, it.favorite, it.addedToFavoritesIn) }

    /**
     * The settings insertDefaults restores; currentAppId, the statistics and the positions are
     * checked separately because it leaves them as they are.
     */
    private fun assertDefaults(app: MyApplication) = with(app) {
        assertEquals(listOf(Group.Id.MOST_USED, Group.Id.RECENT), arrCheckedGroup.map { it.id })
        assertEquals(mapOf(Group.Id.MOST_USED to true, Group.Id.RECENT to true), mapExpandedGroup)
        assertEquals(SortBy.Id.CUSTOM, sortBy.id)
        assertEquals(SortBy.Id.DEFAULT, addToFavoritesSortBy.id)
        assertEquals(Theme.Id.MEDIUM, theme.id)
        assertEquals(1, currentTab)
        assertEquals(ScreenLock.Id.NONE, screenLock.id)
        assertNull(screenLockPassword)
        assertFalse(openCurrentApp)
    }

    @Test
    fun nothingSavedReadsTheDefaults() {
        val app = nextStart()
        assertDefaults(app)
        // With nothing saved, currentAppId reads as -1.
        assertEquals(-1, app.currentAppId)
        assertFalse(app.screenLockRequested)
        assertTrue(app.arrStatistics.isEmpty())
        assertTrue(Prefs.getArrPosition(context).isEmpty())
    }

    @Test
    fun everyWrittenValueReadsBackOnTheNextStart() {
        // The second row has nulls in both dates, so absent dates must round-trip as null.
        val stats = arrayListOf(Statistics(1, 3, Date(1000), true, Date(2000)), Statistics(2, 0, null, false, null))
        // An empty list reads back empty rather than falling back to the default groups.
        Prefs.insertArrCheckedGroup(context, arrayListOf())
        Prefs.insertMapExpandedGroup(context, hashMapOf(Group.Id.MOST_USED to false, Group.Id.RECENT to true))
        Prefs.insertSortBy(context, SortBy(SortBy.Id.Z_A))
        Prefs.insertAddToFavoritesSortBy(context, SortBy(SortBy.Id.A_Z))
        Prefs.insertTheme(context, Theme(Theme.Id.LIGHT))
        Prefs.insertCurrentTab(context, 2)
        Prefs.insertScreenLock(context, ScreenLock(ScreenLock.Id.PASSWORD))
        Prefs.insertScreenLockPassword(context, "0123")
        Prefs.insertOpenCurrentApp(context, true)
        Prefs.insertCurrentAppId(context, 16)
        Prefs.insertScreenLockRequested(context, true)
        Prefs.insertArrStatistics(context, stats)
        Prefs.insertArrPosition(context, arrayListOf(Position(23, 0), Position(1, 1)))
        Prefs.insertArrFavoritesPosition(context, arrayListOf(Position(16, 0)))
        Prefs.insertArrCategoriesPosition(context, arrayListOf(Position(14, 0), Position(1, 1)))
        with(nextStart()) {
            assertTrue(arrCheckedGroup.isEmpty())
            assertEquals(mapOf(Group.Id.MOST_USED to false, Group.Id.RECENT to true), mapExpandedGroup)
            assertEquals(SortBy.Id.Z_A, sortBy.id)
            assertEquals(SortBy.Id.A_Z, addToFavoritesSortBy.id)
            assertEquals(Theme.Id.LIGHT, theme.id)
            assertEquals(2, currentTab)
            assertEquals(ScreenLock.Id.PASSWORD, screenLock.id)
            assertEquals("0123", screenLockPassword)
            assertTrue(openCurrentApp)
            assertEquals(16, currentAppId)
            assertTrue(screenLockRequested)
            assertEquals(stats.rows(), arrStatistics.rows())
        }
        assertEquals(listOf(23 to 0, 1 to 1), Prefs.getArrPosition(context).pairs())
        assertEquals(listOf(16 to 0), Prefs.getArrFavoritesPosition(context).pairs())
        assertEquals(listOf(14 to 0, 1 to 1), Prefs.getArrCategoriesPosition(context).pairs())
        // Writing null clears the saved password.
        Prefs.insertScreenLockPassword(context, null)
        assertNull(nextStart().screenLockPassword)
    }

    @Test
    fun restoringDefaultsDropsSettingsOnlyAndDefaultPositionDropsOrders() {
        Prefs.insertSortBy(context, SortBy(SortBy.Id.A_Z))
        Prefs.insertTheme(context, Theme(Theme.Id.DARK))
        Prefs.insertOpenCurrentApp(context, true)
        Prefs.insertCurrentAppId(context, 16)
        Prefs.insertArrStatistics(context, arrayListOf(Statistics(16, 1)))
        Prefs.insertArrPosition(context, arrayListOf(Position(16, 0)))
        Prefs.insertArrFavoritesPosition(context, arrayListOf(Position(16, 0)))
        Prefs.insertArrCategoriesPosition(context, arrayListOf(Position(1, 0)))
        // Resets only the settings, so currentAppId, the statistics and the position list survive.
        Prefs.insertDefaults(context)
        val app = nextStart()
        assertDefaults(app)
        assertEquals(16, app.currentAppId)
        assertEquals(listOf(16), app.arrStatistics.map { it.appId })
        assertEquals(1, Prefs.getArrPosition(context).size)
        // Clears the app, favorites and category positions together.
        Prefs.insertDefaultPosition(context)
        assertTrue(Prefs.getArrPosition(context).isEmpty())
        assertTrue(Prefs.getArrFavoritesPosition(context).isEmpty())
        assertTrue(Prefs.getArrCategoriesPosition(context).isEmpty())
    }
}
