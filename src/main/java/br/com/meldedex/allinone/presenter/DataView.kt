/*
 * Defines the callbacks that DataPresenter forwards each DataInteractor result to, after posting
 * it with the activity's runOnUiThread, so implementers receive one method call per finished
 * search or action.
 */
package br.com.meldedex.allinone.presenter

import br.com.meldedex.allinone.model.app.App
import br.com.meldedex.allinone.model.category.Category
import java.util.ArrayList

/**
 * Callbacks that receive the results of `Data` operations on the UI thread
 */
interface DataView {
    fun onDataSearchMostUsedApps(arrResult: ArrayList<App>)
    fun onDataSearchRecents(arrResult: ArrayList<App>)
    fun onDataSearchAndSortApps(arrResult: ArrayList<App>)
    fun onDataSearchFavorites(arrResult: ArrayList<App>)
    fun onDataSearchCategories(arrResult: ArrayList<Category>)
    fun onDataAppOpened(app: App)
    /**
     * Carries no data; it only signals that deleting all statistics has finished.
     */
    fun onDataDeleteAllStatistics()
    fun onDataAddedToFavorites(app: App)
    fun onDataRemovedFromFavorites(app: App)
}
