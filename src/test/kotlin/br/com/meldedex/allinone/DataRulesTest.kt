/*
 * Checks DataInteractor's searches against a fresh catalogue built before each test. Every
 * listener callback stores the names from its result in found, so each assertion reads the result
 * of the search called just before it. The last test covers ColumnNumber, whose counts are shared
 * static state and are put back afterwards.
 */
package br.com.meldedex.allinone

import android.content.res.Configuration
import br.com.meldedex.allinone.app.AppConstants.ColumnNumber
import br.com.meldedex.allinone.app.MyApplication
import br.com.meldedex.allinone.interactor.DataInteractor
import br.com.meldedex.allinone.interactor.DataListener
import br.com.meldedex.allinone.model.app.App
import br.com.meldedex.allinone.model.app.AppHelper
import br.com.meldedex.allinone.model.category.Category
import br.com.meldedex.allinone.model.category.CategoryHelper
import br.com.meldedex.allinone.model.sortBy.SortBy
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.ArrayList
import java.util.Date

/** The searches and sorts of DataInteractor, and AppConstants.ColumnNumber. */
@RunWith(RobolectricTestRunner::class)
class DataRulesTest {
    private val app get() = RuntimeEnvironment.getApplication() as MyApplication
    private var found = listOf<String>()
    /**
     * The assertions placed right after each call assume the interactor calls back before
     * returning.
     */
    private val listener = object : DataListener {
        override fun onDataSearchMostUsedApps(arrResult: ArrayList<App>) { found = arrResult.map { it.name } }
        override fun onDataSearchRecents(arrResult: ArrayList<App>) { found = arrResult.map { it.name } }
        override fun onDataSearchCategories(arrResult: ArrayList<Category>) { found = arrResult.map { it.name } }
        override fun onDataSearchAndSortApps(arrResult: ArrayList<App>) { found = arrResult.map { it.name } }
        override fun onDataSearchFavorites(arrResult: ArrayList<App>) { found = arrResult.map { it.name } }
        override fun onDataAppOpened(app: App) {}
        override fun onDataAddedToFavorites(app: App) {}
        override fun onDataRemovedFromFavorites(app: App) {}
        override fun onDataDeleteAllStatistics() {}
    }
    /**
     * Lazy, so the interactor is built on first use, after catalogue has replaced the app lists.
     */
    private val interactor by lazy { DataInteractor(app, listener) }
    private fun app(id: Int) = app.arrApps.first { it.id == id }
    private val custom = SortBy(SortBy.Id.CUSTOM)
    private val aToZ = SortBy(SortBy.Id.A_Z)
    private val zToA = SortBy(SortBy.Id.Z_A)

    @Before
    fun catalogue() {
        app.arrApps = AppHelper.createArrApp()
        app.arrCategory = CategoryHelper.createArrCategory(app)
    }

    @Test
    fun mostUsedAndRecentListOnlyOpenedApps() {
        // Most used sorts by numberOfUses descending and breaks a tie by the later lastOpenedIn:
        // VK has 5 uses, then Twitter (3 uses, opened at 3), then Facebook (3 uses, opened at 2).
        // Recents sort by lastOpenedIn alone: 3, 2, 1. Apps never opened appear in neither list.
        app(App.ID.VK).apply { numberOfUses = 5; lastOpenedIn = Date(1) }
        app(App.ID.FACEBOOK).apply { numberOfUses = 3; lastOpenedIn = Date(2) }
        app(App.ID.TWITTER).apply { numberOfUses = 3; lastOpenedIn = Date(3) }
        interactor.searchMostUsedApps()
        assertEquals(listOf("VK", "Twitter", "Facebook"), found)
        interactor.searchRecents()
        assertEquals(listOf("Twitter", "Facebook", "VK"), found)
    }

    @Test
    fun appsAreFilteredByCategorySearchedIgnoringCaseAndSorted() {
        app(App.ID.WIKIPEDIA).position = 0
        // A query of only spaces filters nothing, so all 39 apps come back, and position 0 puts
        // the app first. The DEFAULT sort gives the same first app.
        interactor.searchAndSortApps("  ", null, custom)
        assertEquals(39, found.size)
        assertEquals("Wikipedia", found[0])
        interactor.searchAndSortApps("", null, SortBy(SortBy.Id.DEFAULT))
        assertEquals("Wikipedia", found[0])
        // Matching ignores case, so "MAIL" and "mail" find the same four apps. The custom sort
        // keeps their positions, while A_Z and Z_A sort by name.
        interactor.searchAndSortApps("MAIL", null, custom)
        assertEquals(listOf("Gmail", "Yahoo Mail", "AOL Mail", "Mail.com"), found)
        interactor.searchAndSortApps("mail", null, aToZ)
        assertEquals(listOf("AOL Mail", "Gmail", "Mail.com", "Yahoo Mail"), found)
        interactor.searchAndSortApps("mail", null, zToA)
        assertEquals(listOf("Yahoo Mail", "Mail.com", "Gmail", "AOL Mail"), found)
        interactor.searchAndSortApps("", Category.Id.DATES, custom)
        assertEquals(listOf("OkCupid", "Badoo", "Lovoo", "Hot or Not"), found)
        // A category and a query together keep only apps matching both: two of the four apps in
        // the category.
        interactor.searchAndSortApps("OO", Category.Id.DATES, custom)
        assertEquals(listOf("Badoo", "Lovoo"), found)
    }

    @Test
    fun favoritesFollowTheirOwnOrderThenTheOrderOfAddition() {
        // A favorite with an explicit favoritesPosition comes first, then the rest by
        // addedToFavoritesIn, earliest first: time 1 before time 2.
        app(App.ID.VIMEO).apply { favorite = true; addedToFavoritesIn = Date(2) }
        app(App.ID.FACEBOOK).apply { favorite = true; addedToFavoritesIn = Date(1) }
        app(App.ID.TWITTER).apply { favorite = true; favoritesPosition = 0 }
        interactor.searchFavorites("", custom)
        assertEquals(listOf("Twitter", "Facebook", "Vimeo"), found)
        // The query "O" drops the one favorite whose name has no o in either case.
        interactor.searchFavorites("O", custom)
        assertEquals(listOf("Facebook", "Vimeo"), found)
        interactor.searchFavorites("", aToZ)
        assertEquals(listOf("Facebook", "Twitter", "Vimeo"), found)
        interactor.searchFavorites("", zToA)
        assertEquals(listOf("Vimeo", "Twitter", "Facebook"), found)
    }

    @Test
    fun categoriesAreSearchedAndSortedButTheDefaultSortKeepsTheirOrder() {
        // The same rules apply to categories. A null query lists all 13, position 0 moves a
        // category first, and DEFAULT ignores positions and keeps the catalogue order.
        app.arrCategory.first { it.id == Category.Id.FILES }.position = 0
        interactor.searchCategories(null, custom)
        assertEquals(13, found.size)
        assertEquals("Files", found[0])
        interactor.searchCategories("", SortBy(SortBy.Id.DEFAULT))
        assertEquals("Social", found[0])
        interactor.searchCategories("MU", aToZ)
        assertEquals(listOf("Music"), found)
        interactor.searchCategories(null, aToZ)
        assertEquals(listOf("Blogging", "Cinema"), found.take(2))
        interactor.searchCategories(null, zToA)
        assertEquals(listOf("Video", "Streaming"), found.take(2))
    }

    @Test
    fun columnsFollowTheOrientationAndFewAppsGetFewerColumns() {
        // defineColumnNumber changes static column counts that every test shares, so the finally
        // block restores 4 and 5 even when an assertion fails.
        try {
            // With 39 apps the counts stay at 4 in portrait and 5 in landscape, and an undefined
            // orientation uses the portrait count. With 12 apps each count drops by one, to 3 and
            // 4.
            ColumnNumber.defineColumnNumber(39)
            assertEquals(4, ColumnNumber.getColumnNumberFor(Configuration.ORIENTATION_PORTRAIT))
            assertEquals(5, ColumnNumber.getColumnNumberFor(Configuration.ORIENTATION_LANDSCAPE))
            assertEquals(4, ColumnNumber.getColumnNumberFor(Configuration.ORIENTATION_UNDEFINED))
            ColumnNumber.defineColumnNumber(12)
            assertEquals(3, ColumnNumber.getColumnNumberFor(Configuration.ORIENTATION_PORTRAIT))
            assertEquals(4, ColumnNumber.getColumnNumberFor(Configuration.ORIENTATION_LANDSCAPE))
        } finally {
            ColumnNumber.PORTRAIT = 4
            ColumnNumber.LANDSCAPE = 5
        }
    }
}
