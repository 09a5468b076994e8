package br.com.meldedex.allinone.model.statistics

import java.io.Serializable
import java.util.Date

/** A class to control `Statistics` for each app */
class Statistics (var appId: Int = 0,
                  var numberOfUses: Int = 0,
                  var lastOpenedIn: Date? = null,
                  var favorite: Boolean = false,
                  var addedToFavoritesIn: Date? = null): Serializable
