/*
 * Receives every DataInteractor result: five callbacks take freshly copied search lists, and four
 * confirm a change, getting the changed App, or nothing once statistics are wiped.
 */
package br.com.meldedex.allinone.interactor

import br.com.meldedex.allinone.model.app.App
import br.com.meldedex.allinone.model.category.Category

interface DataListener {
    fun onDataSearchMostUsedApps(arrResult: ArrayList<App>)
    fun onDataSearchRecents(arrResult: ArrayList<App>)
    fun onDataSearchCategories(arrResult: ArrayList<Category>)
    fun onDataSearchAndSortApps(arrResult: ArrayList<App>)
    fun onDataSearchFavorites(arrResult: ArrayList<App>)
    fun onDataAppOpened(app: App)
    fun onDataAddedToFavorites(app: App)
    fun onDataRemovedFromFavorites(app: App)
    fun onDataDeleteAllStatistics()
}
