/*
 * Keeps process-wide state in one Application object: the current and shortcut apps, the loaded
 * app and category lists, statistics, and user settings, each starting from its Prefs default. The
 * companion gives activities shared helpers. checkGlobalValues restarts at SplashScreenActivity
 * when no apps are loaded, openApp chooses between an in-app web view and a custom tab, and
 * checkAppToDisableSoon shows a warning dialog before going on for ids listed in ConstantsFlavor.
 */
package br.com.meldedex.allinone.app

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import br.com.meldedex.allinone.ConstantsFlavor
import br.com.meldedex.allinone.R
import br.com.meldedex.allinone.model.app.App
import br.com.meldedex.allinone.model.category.Category
import br.com.meldedex.allinone.model.group.Group
import br.com.meldedex.allinone.model.screenLock.ScreenLock
import br.com.meldedex.allinone.model.sortBy.SortBy
import br.com.meldedex.allinone.model.statistics.Statistics
import br.com.meldedex.allinone.model.theme.Theme
import br.com.meldedex.allinone.shared.extensions.hasActivityToResolveIntent
import br.com.meldedex.allinone.shared.preferences.Prefs
import br.com.meldedex.allinone.view.splash.SplashScreenActivity
import br.com.meldedex.allinone.view.widget.CustomTabsHelper
import br.com.meldedex.allinone.view.widget.MyAlertDialog
import br.com.meldedex.allinone.view.widget.WebViewHelper

class MyApplication : MultiDexApplication() {
	var currentApp: App? = null
	var shortcutApp: App? = null
	/**
	 * Each Prefs default is cast to a concrete type, so a default of another type throws
	 * ClassCastException when the object is built.
	 */
	var arrCheckedGroup = Prefs.Pref.ARR_CHECKED_GROUP.default as ArrayList<Group>
	var mapExpandedGroup = Prefs.Pref.MAP_EXPANDED_GROUP.default as HashMap<Int, Boolean>
	var sortBy = Prefs.Pref.SORT_BY.default as SortBy
	var addToFavoritesSortBy = Prefs.Pref.ADD_TO_FAVORITES_SORT_BY.default as SortBy
	var theme = Prefs.Pref.THEME.default as Theme
	var currentTab = Prefs.Pref.CURRENT_TAB.default as Int
	var screenLock = Prefs.Pref.SCREEN_LOCK.default as ScreenLock
	var screenLockPassword = Prefs.Pref.SCREEN_LOCK_PASSWORD.default as String?
	var openCurrentApp = Prefs.Pref.OPEN_CURRENT_APP.default as Boolean
	var currentAppId = Prefs.Pref.CURRENT_APP_ID.default as Int
	var arrStatistics = ArrayList<Statistics>()
	
	var arrApps = ArrayList<App>()
	var arrCategory = ArrayList<Category>()
	
	var screenLockRequested = Prefs.Pref.SCREEN_LOCK_REQUESTED.default as Boolean
	
	override fun onCreate() {
		super.onCreate()
	}
	
	override fun attachBaseContext(context: Context) {
		super.attachBaseContext(context)
		// Installs the secondary dex files during base-context attachment, which comes before
		// onCreate.
		MultiDex.install(this)
	}
	
	companion object {
		/**
		 * Apps with these ids always open in the in-app web view and never in a custom tab.
		 */
		val arrOpenInWebView = intArrayOf(App.ID.MYSPACE, App.ID.VK)
		
		fun checkGlobalValues(activity: Activity, myApplication: MyApplication): Boolean {
			// An empty list means the apps are not loaded, so the task is cleared and restarted at
			// the splash screen. Returning false tells the caller to stop its own setup.
			if (myApplication.arrApps.isEmpty()) {
				val intent = Intent(activity, SplashScreenActivity::class.java)
				intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
				activity.startActivity(intent)
				activity.finish()
				return false
			}
			return true
		}
		
		fun openApp(activity: Activity, app: App) {
			if (arrOpenInWebView.contains(app.id) || !activity.hasActivityToResolveIntent("https://${app.url}")) WebViewHelper.open(activity, app) else CustomTabsHelper.open(activity, app.url)
		}
		
		fun checkAppToDisableSoon(context: Context, app: App, continueMethod: () -> Unit = {}) {
			// The dialog's positive button runs continueMethod, so the caller's action waits until
			// the user confirms.
			val onClickListener = DialogInterface.OnClickListener { _, _ -> continueMethod.invoke() }
			if (ConstantsFlavor.arrSocialMediaToDisableSoon.contains(app.id)) {
				MyAlertDialog.create(context, false, app.name, messageText = context.getString(R.string.message_app_to_disable_soon, app.name), positiveButtonText = context.getString(R.string.ok), positiveColorResourceId = R.color.colorPrimary, positiveListener = onClickListener).show()
			} else {
				// Ids not in the list go on at once without a dialog.
				continueMethod.invoke()
			}
		}
	}
}
