/*
 * Answers list queries and records app usage over the app and category lists held in
 * MyApplication, which it reaches by casting the application context. Each search filters and
 * sorts the shared list, copies the result into a new ArrayList and hands it synchronously to the
 * matching DataListener callback. Usage and favorite changes are written onto the App object,
 * mirrored into a Statistics entry, and persisted as the whole statistics list through Prefs
 * before the listener is told.
 */
package br.com.meldedex.allinone.interactor

import android.content.Context
import br.com.meldedex.allinone.app.MyApplication
import br.com.meldedex.allinone.model.app.App
import br.com.meldedex.allinone.model.category.Category
import br.com.meldedex.allinone.model.sortBy.SortBy
import br.com.meldedex.allinone.model.statistics.Statistics
import br.com.meldedex.allinone.shared.preferences.Prefs
import java.util.Date

class DataInteractor(private val context: Context, private val listener: DataListener) {

    private var myApplication: MyApplication

    init {
        // Throws ClassCastException if the application object is not a MyApplication.
        myApplication = context.applicationContext as MyApplication
    }

    fun searchMostUsedApps() {

        var arrResult = myApplication.arrApps.filter { it.numberOfUses > 0 }
        arrResult = arrResult.sortedByDescending { it.lastOpenedIn }
        // sortedByDescending is stable, so sorting by date first and by use count second leaves
        // recency as the tie-breaker: of two apps with 3 uses each, the one opened later comes
        // first.
        arrResult = arrResult.sortedByDescending { it.numberOfUses }

        // The copy gives the listener its own list, so adding or removing items there leaves the
        // shared list untouched; the App objects themselves are still shared.
        val arrResult2 = ArrayList<App>()                                                           //Create a new object to hold the new array
        arrResult2.addAll(arrResult)

        listener.onDataSearchMostUsedApps(arrResult2)
    }

    fun searchRecents() {

        var arrResult = myApplication.arrApps.filter { it.numberOfUses > 0 }
        // A null lastOpenedIn compares as smallest, so such apps end up last.
        arrResult = arrResult.sortedByDescending { it.lastOpenedIn }

        val arrResult2 = ArrayList<App>()                                                           //Create a new object to hold the new array
        arrResult2.addAll(arrResult)

        listener.onDataSearchRecents(arrResult2)
    }

    fun searchFavorites(searchFor: String, sortBy: SortBy) {

        // Filter
        var arrResult = myApplication.arrApps.filter { it.favorite }

        // Search
        if (searchFor.isNotBlank()) {
            arrResult = arrResult.filter { it.name.contains(searchFor, ignoreCase = true) }
        }

        // Sort
        if (sortBy.id == SortBy.Id.CUSTOM || sortBy.id == SortBy.Id.DEFAULT) {                      // Custom Sort
            // Ties on favoritesPosition, such as two apps at 0, fall back to addedToFavoritesIn
            // ascending, so the earlier addition comes first; any other sort id keeps the stored
            // order.
            arrResult = arrResult.sortedWith(compareBy(App::favoritesPosition, App::addedToFavoritesIn))
        } else if (sortBy.id == SortBy.Id.A_Z) {
            arrResult = arrResult.sortedBy { it.name }
        } else if (sortBy.id == SortBy.Id.Z_A) {
            arrResult = arrResult.sortedByDescending { it.name }
        }

        val arrResult2 = ArrayList<App>()                                                           //Create a new object to hold the new array
        arrResult2.addAll(arrResult)

        listener.onDataSearchFavorites(arrResult2)
    }

    fun searchAndSortApps(searchFor: String, categoryId: Int?, sortBy: SortBy) {

        // Filter by category
        var arrResult = if (categoryId == null) {
            // With no category this is the shared list itself, until a later filter or sort
            // replaces it.
            myApplication.arrApps
        } else {
            myApplication.arrApps.filter { it.arrCategoryId.contains(categoryId) }
        }

        // Search
        if (searchFor.isNotBlank()) {
            arrResult = arrResult.filter { it.name.contains(searchFor, ignoreCase = true) }
        }

        // Sort
        if (sortBy.id == SortBy.Id.CUSTOM || sortBy.id == SortBy.Id.DEFAULT) {                      // Custom Sort
            arrResult = arrResult.sortedBy { it.position }
        } else if (sortBy.id == SortBy.Id.A_Z) {
            arrResult = arrResult.sortedBy { it.name }
        } else if (sortBy.id == SortBy.Id.Z_A) {
            arrResult = arrResult.sortedByDescending { it.name }
        }

        val arrResult2 = ArrayList<App>()                                                           //Create a new object to hold the new array
        arrResult2.addAll(arrResult)

        listener.onDataSearchAndSortApps(arrResult2)
    }

    fun searchCategories(searchFor: String?, sortBy: SortBy) {

        var arrResult: List<Category> = myApplication.arrCategory
        // Unlike the app searches, blank text is not skipped here; an empty string matches every
        // name.
        if (searchFor != null) {
           arrResult = arrResult.filter { it.name.contains(searchFor, ignoreCase = true) }
        }
        // Only CUSTOM sorts by position here; DEFAULT and any other id keep the stored order.
        if (sortBy.id == SortBy.Id.CUSTOM) {                                                        //Custom Sort
            arrResult = arrResult.sortedBy { it.position }
        } else if (sortBy.id == SortBy.Id.A_Z) {
            arrResult = arrResult.sortedBy { it.name }
        } else if (sortBy.id == SortBy.Id.Z_A) {
            arrResult = arrResult.sortedByDescending { it.name }
        }

        val arrResult2 = ArrayList<Category>()                                                      //Create a new object to hold the new array
        arrResult2.addAll(arrResult)

        listener.onDataSearchCategories(arrResult2)
    }

    fun openApp(app: App) {
        app.numberOfUses += 1
        app.lastOpenedIn = Date()
        // Runs after the counter and date change, so the persisted entry holds the new values.
        saveStatistics(app)
        myApplication.currentApp = app
        myApplication.currentAppId = app.id
        // Stores the id in Prefs alongside the in-memory current app.
        Prefs.insertCurrentAppId(context, myApplication.currentAppId)
        listener.onDataAppOpened(app)
    }

    fun addToFavorites(app: App) {
        app.favorite = true
        app.addedToFavoritesIn = Date()
        saveStatistics(app)
        listener.onDataAddedToFavorites(app)
    }

    fun removeFromFavorites(app: App) {
        app.favorite = false
        // addToFavorites does not reset this, so a re-added app keeps 1000 and sorts behind lower
        // custom positions.
        app.favoritesPosition = 1000
        app.addedToFavoritesIn = null
        saveStatistics(app)
        listener.onDataRemovedFromFavorites(app)
    }

    private fun saveStatistics(app: App){

        // Find-or-create keeps one entry per app id for entries added through this method.
        var statistics = myApplication.arrStatistics.firstOrNull { it.appId == app.id }         // Search statistics

        if (statistics == null) {                                                               // If statistics not found create a new statistics
            statistics = Statistics()
            statistics.appId = app.id
            myApplication.arrStatistics.add(statistics)
        }
        statistics.numberOfUses = app.numberOfUses
        statistics.lastOpenedIn = app.lastOpenedIn
        statistics.favorite = app.favorite
        statistics.addedToFavoritesIn = app.addedToFavoritesIn

        // The whole list is written on every change, not just the edited entry.
        Prefs.insertArrStatistics(context, myApplication.arrStatistics)
    }

    fun deleteAllStatistics(){
        // Favorite flags on the App objects stay as they are, though clearing the list drops their
        // saved copies too.
        for (app in myApplication.arrApps){
            app.numberOfUses = 0
            app.lastOpenedIn = null
        }
        myApplication.arrStatistics.clear()
        Prefs.insertArrStatistics(context, myApplication.arrStatistics)

        listener.onDataDeleteAllStatistics()
    }
}
