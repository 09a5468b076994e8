/*
 * Holds app-wide constant strings for flavors and build types, plus the app grid's column counts
 * per orientation.
 */
package br.com.meldedex.allinone.app

import android.content.res.Configuration
import br.com.meldedex.allinone.BuildConfig

object AppConstants {
	object Flavor {
		val SOCIALIZING = "socializing"
		val MAIL = "mail"
		val DATES = "dates"
		val CURRENT = BuildConfig.FLAVOR
	}
	
	object BuildTypes {
		val DEBUG = "debug"
		val RELEASE = "release"
	}
	
	object ColumnNumber {
		private val FEW_APPS_NUMBER = 12
		var PORTRAIT = 4
		var LANDSCAPE = 5
		
		/**
		 * Can only lower the counts, to 3 and 4 when there are 12 or fewer apps; a later call with
		 * more apps keeps them.
		 */
		fun defineColumnNumber(totalApps: Int) {
			if (totalApps <= FEW_APPS_NUMBER) {
				PORTRAIT = 3
				LANDSCAPE = 4
			}
		}
		
		/**
		 * Orientations other than portrait or landscape get the portrait count.
		 */
		fun getColumnNumberFor(orientation: Int): Int {
			var column = PORTRAIT
			when (orientation) {
				Configuration.ORIENTATION_PORTRAIT -> column = PORTRAIT
				Configuration.ORIENTATION_LANDSCAPE -> column = LANDSCAPE
			}
			return column
		}
	}
}
