/*
 * Sends Firebase Analytics events from the app's screens. The nested objects hold string
 * constants: event names, parameter keys, and the values that may be sent for those keys. Each
 * public log function puts its arguments into a new Bundle under fixed keys. It then passes the
 * Bundle to the private helper, which gets the FirebaseAnalytics instance and logs the event.
 * Values are plain strings, so nothing here checks that a value comes from its matching constant
 * group.
 */
package br.com.meldedex.allinone.view.firebase

import android.content.Context
import android.os.Bundle
import br.com.meldedex.allinone.model.app.App
import com.google.firebase.analytics.FirebaseAnalytics

object MyFirebaseAnalytics {

	/**
	 * logSearchFor, logSortBy, logScreenLock and logAppError send these names themselves;
	 * logMenuItem, logContextMenuItem and logApp take the event name from the caller.
	 */
	object Event {
		val APP_OPEN = "app_open"
		val APP_ERROR = "app_error"
		val SEARCH_FOR = "search_for"
		val SORT_BY = "sort_by"
		val SCREEN_LOCK = "screen_lock"
		val MENU_MAIN = "menu_main"
		val MENU_WEBVIEW = "menu_webview"
		val CONTEXT_MENU_MAIN = "context_menu_main"
	}

	object Param {
		val APP_NAME = "app_name"
		val MENU_ITEM = "menu_item"
		val CONTEXT_MENU_ITEM = "context_menu_item"
		val SORT_OPTION_SELECTED = "sort_option_selected"
		val SCREEN_LOCK_OPTION_SELECTED = "screen_lock_option_selected"
		val SEARCH_CONTENT = "search_content"
		val ERROR_CODE = "error_code"
		val ERROR_DESCRIPTION = "error_description"
		val PLACEHOLDER_DISPLAYED = "placeholder_displayed"
	}

	/**
	 * Values for the PLACEHOLDER_DISPLAYED key sent by logAppError.
	 */
	object PlaceholderDisplayed {
		val NONE = "none"
		val NO_CONNECTION = "no_connection"
		val FAILED_TO_LOAD = "failed_to_load"
		val BLANK = "blank"
	}

	object MenuItem {
		val HOME = "home"
		val SORT_BY = "sort_by"
		val SHOW_GROUPS = "show_groups"
		val SETTINGS = "settings"
		val ABOUT = "about"
		val ADD_SHORTCUT = "add_shortcut"
	}

	object ContextMenuItem {
		val OPEN = "open"
		val ADD_TO_FAVORITES = "add_to_favorites"
		val REMOVE_FROM_FAVORITES = "remove_from_favorites"
		val ADD_SHORTCUT = "add_shortcut"
	}

	object SortOptionSelected {
		val CUSTOM = "custom"
		val DEFAULT = "default"
		val A_Z = "a_z"
		val Z_A = "z_a"
		val MOST_USED = "most_used"
		val RECENT_USED = "recent_used"
		val CANCEL = "cancel"
	}

	object ScreenLockOptionSelected {
		val NONE = "none"
		val SYSTEM = "system"
		val DEFINE_PASSWORD = "define_password"
		val CANCEL = "cancel"
	}

	/**
	 * The instance is fetched for each event from the given Context instead of being stored, so
	 * this singleton holds no Context between calls.
	 */
	private fun logEventBase(context: Context, event: String, params: Bundle) {
		val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
		firebaseAnalytics.logEvent(event, params)
	}

	/**
	 * For example, Event.MENU_MAIN with MenuItem.SORT_BY logs event "menu_main" with menu_item set
	 * to "sort_by".
	 */
	fun logMenuItem(context: Context, event: String, menuItem: String) {
		val bundle = Bundle()
		bundle.putString(Param.MENU_ITEM, menuItem)
		logEventBase(context, event, bundle)
	}

	/**
	 * Records both the chosen context-menu entry and the name of the App it was opened on.
	 */
	fun logContextMenuItem(context: Context, event: String, contextMenuItem: String, app: App) {
		val bundle = Bundle()
		bundle.putString(Param.CONTEXT_MENU_ITEM, contextMenuItem)
		bundle.putString(Param.APP_NAME, app.name)
		logEventBase(context, event, bundle)
	}

	fun logApp(context: Context, event: String, app: App) {
		val bundle = Bundle()
		bundle.putString(Param.APP_NAME, app.name)
		logEventBase(context, event, bundle)
	}

	/**
	 * The search text is sent exactly as given, with no trimming or length limit applied here.
	 */
	fun logSearchFor(context: Context, searchContent: String) {

		val bundle = Bundle()
		bundle.putString(Param.SEARCH_CONTENT, searchContent)
		logEventBase(context, Event.SEARCH_FOR, bundle)
	}

	fun logSortBy(context: Context, sortOptionSelected: String) {
		val bundle = Bundle()
		bundle.putString(Param.SORT_OPTION_SELECTED, sortOptionSelected)
		logEventBase(context, Event.SORT_BY, bundle)
	}

	fun logScreenLock(context: Context, screenLockOptionSelected: String) {
		val bundle = Bundle()
		bundle.putString(Param.SCREEN_LOCK_OPTION_SELECTED, screenLockOptionSelected)
		logEventBase(context, Event.SCREEN_LOCK, bundle)
	}

	/**
	 * All four values go into one app_error event, so a single record shows the app, the error,
	 * and which placeholder was shown.
	 */
	fun logAppError(context: Context, app: App, errorCode: String, errorDescription: String,
					placeholderDisplayed: String) {
		val bundle = Bundle()
		bundle.putString(Param.APP_NAME, app.name)
		bundle.putString(Param.ERROR_CODE, errorCode)
		bundle.putString(Param.ERROR_DESCRIPTION, errorDescription)
		bundle.putString(Param.PLACEHOLDER_DISPLAYED, placeholderDisplayed)
		logEventBase(context, Event.APP_ERROR, bundle)
	}
}
