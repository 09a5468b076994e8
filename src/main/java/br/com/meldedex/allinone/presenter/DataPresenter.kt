package br.com.meldedex.allinone.presenter

import android.app.Activity
import android.content.Context
import br.com.meldedex.allinone.interactor.DataInteractor
import br.com.meldedex.allinone.interactor.DataListener
import br.com.meldedex.allinone.model.app.App
import br.com.meldedex.allinone.model.category.Category
import br.com.meldedex.allinone.model.sortBy.SortBy
import java.util.ArrayList

class DataPresenter(private val context: Context, private val view: DataView) : DataListener {

    /**
     * The interactor reports every result back through this presenter's DataListener methods.
     */
    private val interactor: DataInteractor = DataInteractor(context, this)
    /**
     * The cast throws ClassCastException at construction unless the context is an Activity, which
     * runOnUiThread needs below.
     */
    private var activity: Activity = context as Activity

    /** search for the most used apps on database <br> */
    fun searchMostUsedApps() {
        interactor.searchMostUsedApps()
    }

    /** search for recently opened apps on database <br> */
    fun searchRecents() {
        interactor.searchRecents()
    }

    /** search for categories, sorting by `sortBy`, on database <br> */
    fun searchCategories(searchFor: String, sortBy: SortBy) {
        interactor.searchCategories(searchFor, sortBy)
    }

    /** search for favorite apps, sorting by `sortBy`, on database <br> */
    fun searchFavorites(searchFor: String, sortBy: SortBy) {
        interactor.searchFavorites(searchFor, sortBy)
    }

    /** search for apps, sorting by `sortBy`, on database <br> */
    fun searchAndSortApps(searchFor: String,  categoryId: Int?, sortBy: SortBy) {
        interactor.searchAndSortApps(searchFor, categoryId, sortBy)
    }

    /** launch app on another activity */
    fun openApp(app: App) {
        interactor.openApp(app)
    }

    /** add some app to favorites */
    fun addToFavorites(app: App) {
        interactor.addToFavorites(app)
    }

    /** remove some app from favorites */
    fun removeFromFavorites(app: App) {
        interactor.removeFromFavorites(app)
    }

    /** delete all statistics from database */
    fun deleteAllStatistics() {
        interactor.deleteAllStatistics()
    }

    override fun onDataSearchAndSortApps(arrResult: ArrayList<App>) {
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise. The view is therefore always called on the UI thread, whichever thread the
        // interactor reports from.
        activity.runOnUiThread {
            view.onDataSearchAndSortApps(arrResult)
        }
    }

    override fun onDataSearchMostUsedApps(arrResult: ArrayList<App>) {
        activity.runOnUiThread {
            view.onDataSearchMostUsedApps(arrResult)
        }
    }

    override fun onDataSearchRecents(arrResult: ArrayList<App>) {
        activity.runOnUiThread {
            view.onDataSearchRecents(arrResult)
        }
    }

    override fun onDataSearchFavorites(arrResult: ArrayList<App>) {
        activity.runOnUiThread {
            view.onDataSearchFavorites(arrResult)
        }
    }

    override fun onDataSearchCategories(arrResult: ArrayList<Category>) {
        activity.runOnUiThread {
            view.onDataSearchCategories(arrResult)
        }
    }

    override fun onDataAppOpened(app: App) {
        activity.runOnUiThread {
            view.onDataAppOpened(app)
        }
    }

    override fun onDataDeleteAllStatistics() {
        activity.runOnUiThread {
            view.onDataDeleteAllStatistics()
        }
    }

    override fun onDataAddedToFavorites(app: App) {
        activity.runOnUiThread {
            view.onDataAddedToFavorites(app)
        }
    }

    override fun onDataRemovedFromFavorites(app: App) {
        activity.runOnUiThread {
            view.onDataRemovedFromFavorites(app)
        }
    }
}
