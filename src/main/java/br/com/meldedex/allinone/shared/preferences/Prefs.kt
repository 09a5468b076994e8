/*
 * Gives the rest of the app typed access to one private preferences file. loadSettings copies
 * every setting and the usage statistics into MyApplication fields in one pass, and the insert
 * functions save single values back as the user changes them. Writes go through put, which picks
 * the storage type from the value. Reads go through get, which calls the decoder only when the key
 * exists and otherwise hands back a new default. The saved orders of apps, favorites and
 * categories are not read by loadSettings but on demand by the getArr*Position functions.
 */
package br.com.meldedex.allinone.shared.preferences

import android.content.Context
import android.content.SharedPreferences
import br.com.meldedex.allinone.app.MyApplication
import br.com.meldedex.allinone.model.group.Group
import br.com.meldedex.allinone.model.position.Position
import br.com.meldedex.allinone.model.screenLock.ScreenLock
import br.com.meldedex.allinone.model.sortBy.SortBy
import br.com.meldedex.allinone.model.statistics.Statistics
import br.com.meldedex.allinone.model.theme.Theme
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

/**
 * Settings and usage data in one SharedPreferences file, keyed by Pref name. Ints and booleans are
 * stored as such, SortBy/Theme/ScreenLock by id, lists and maps as org.json text. A missing key
 * reads as the Pref default. Entries up to OPEN_CURRENT_APP are the settings insertDefaults resets.
 */
@Suppress("UNCHECKED_CAST")
object Prefs {
	/**
	 * The entry name is the storage key, so renaming an entry loses what was saved under the old
	 * name. The declaration order matters too: insertDefaults clears by ordinal, so any entry
	 * placed above OPEN_CURRENT_APP joins the reset set.
	 */
	enum class Pref(private val make: () -> Any?) {
		ARR_CHECKED_GROUP({ arrayListOf(Group(Group.Id.MOST_USED), Group(Group.Id.RECENT)) }),
		MAP_EXPANDED_GROUP({ hashMapOf(Group.Id.MOST_USED to true, Group.Id.RECENT to true) }),
		SORT_BY({ SortBy(SortBy.Id.CUSTOM) }),
		ADD_TO_FAVORITES_SORT_BY({ SortBy(SortBy.Id.DEFAULT) }),
		THEME({ Theme(Theme.Id.MEDIUM) }),
		CURRENT_TAB({ 1 }),
		SCREEN_LOCK({ ScreenLock(ScreenLock.Id.NONE) }),
		SCREEN_LOCK_PASSWORD({ null }),
		OPEN_CURRENT_APP({ false }),
		/**
		 * A missing key reads as -1. The 0 that loadSettings passes to getInt is never used,
		 * because get calls the reader only for keys that exist.
		 */
		CURRENT_APP_ID({ -1 }),
		SCREEN_LOCK_REQUESTED({ false }),
		ARR_STATISTICS({ ArrayList<Statistics>() }),
		ARR_POSITION({ ArrayList<Position>() }),
		ARR_FAVORITES_POSITION({ ArrayList<Position>() }),
		ARR_CATEGORIES_POSITION({ ArrayList<Position>() });

		/** A fresh instance on each read, as the app changes the lists and maps in place. */
		val default: Any? get() = make()
	}

	private fun prefs(context: Context) = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)

	/**
	 * Null removes the key, so the entry reads as its default again. Ints and booleans keep their
	 * type, and anything else, the JSON values included, is stored as its toString text. A key
	 * must keep the type it was first written with, as reading it with another typed getter throws
	 * ClassCastException. apply updates memory at once and writes to disk in the background.
	 */
	private fun put(context: Context, pref: Pref, value: Any?) = prefs(context).edit().also {
		when (value) {
			null -> it.remove(pref.name)
			is Int -> it.putInt(pref.name, value)
			is Boolean -> it.putBoolean(pref.name, value)
			else -> it.putString(pref.name, value.toString())
		}
	}.apply()

	/**
	 * Example: with no SORT_BY key this returns SortBy(SortBy.Id.CUSTOM) without calling read. The
	 * cast to T is unchecked, so the reader and the default must produce the same type.
	 */
	private fun <T> get(context: Context, pref: Pref, read: SharedPreferences.(String) -> T): T =
		prefs(context).run { if (contains(pref.name)) read(pref.name) else pref.default as T }

	/**
	 * Parses the stored text as a JSON array and builds a new ArrayList by calling item for each
	 * index in order. Text that is not a JSON array throws JSONException.
	 */
	private fun <T> list(context: Context, pref: Pref, item: (JSONArray, Int) -> T): ArrayList<T> =
		get(context, pref) { JSONArray(getString(it, null)).let { a -> (0 until a.length()).mapTo(ArrayList()) { i -> item(a, i) } } }

	/**
	 * Dates are stored as epoch milliseconds; a missing key gives null.
	 */
	private fun date(o: JSONObject, key: String) = if (o.has(key)) Date(o.getLong(key)) else null

	/**
	 * Each position is a two-item array, the item id at index 0 and the position at index 1, the
	 * same order insertPositions writes.
	 */
	private fun positions(context: Context, pref: Pref) = list(context, pref) { a, i -> a.getJSONArray(i).run { Position(getInt(0), getInt(1)) } }

	private fun insertPositions(context: Context, pref: Pref, arr: ArrayList<Position>) =
		put(context, pref, JSONArray(arr.map { JSONArray(listOf(it.itemId, it.position)) }))

	fun loadSettings(context: Context, myApplication: MyApplication) = with(myApplication) {
		arrCheckedGroup = list(context, Pref.ARR_CHECKED_GROUP) { a, i -> Group(a.getInt(i)) }
		// JSON object names are strings, so a stored {"3":true} comes back as the map entry 3 to
		// true.
		mapExpandedGroup = get(context, Pref.MAP_EXPANDED_GROUP) { JSONObject(getString(it, null)).run { keys().asSequence().associateTo(HashMap()) { k -> k.toInt() to getBoolean(k) } } }
		sortBy = get(context, Pref.SORT_BY) { SortBy(getInt(it, 0)) }
		addToFavoritesSortBy = get(context, Pref.ADD_TO_FAVORITES_SORT_BY) { SortBy(getInt(it, 0)) }
		theme = get(context, Pref.THEME) { Theme(getInt(it, 0)) }
		currentTab = get(context, Pref.CURRENT_TAB) { getInt(it, 0) }
		screenLock = get(context, Pref.SCREEN_LOCK) { ScreenLock(getInt(it, 0)) }
		screenLockPassword = get(context, Pref.SCREEN_LOCK_PASSWORD) { getString(it, null) }
		openCurrentApp = get(context, Pref.OPEN_CURRENT_APP) { getBoolean(it, false) }
		currentAppId = get(context, Pref.CURRENT_APP_ID) { getInt(it, 0) }
		screenLockRequested = getScreenLockRequested(context)
		arrStatistics = list(context, Pref.ARR_STATISTICS) { a, i -> a.getJSONObject(i).let {
			Statistics(it.getInt("appId"), it.getInt("numberOfUses"), date(it, "lastOpenedIn"), it.getBoolean("favorite"), date(it, "addedToFavoritesIn")) } }
	}

	fun insertArrStatistics(context: Context, arr: ArrayList<Statistics>) = put(context, Pref.ARR_STATISTICS, JSONArray(arr.map {
		// org.json drops a key put with a null value. A statistic with no lastOpenedIn or
		// addedToFavoritesIn is therefore saved without that key, and date reads it back as null.
		JSONObject().put("appId", it.appId).put("numberOfUses", it.numberOfUses).put("lastOpenedIn", it.lastOpenedIn?.time)
			.put("favorite", it.favorite).put("addedToFavoritesIn", it.addedToFavoritesIn?.time) }))

	fun getArrPosition(context: Context) = positions(context, Pref.ARR_POSITION)
	fun getArrFavoritesPosition(context: Context) = positions(context, Pref.ARR_FAVORITES_POSITION)
	fun getArrCategoriesPosition(context: Context) = positions(context, Pref.ARR_CATEGORIES_POSITION)
	fun insertArrPosition(context: Context, arr: ArrayList<Position>) = insertPositions(context, Pref.ARR_POSITION, arr)
	fun insertArrFavoritesPosition(context: Context, arr: ArrayList<Position>) = insertPositions(context, Pref.ARR_FAVORITES_POSITION, arr)
	fun insertArrCategoriesPosition(context: Context, arr: ArrayList<Position>) = insertPositions(context, Pref.ARR_CATEGORIES_POSITION, arr)

	fun insertArrCheckedGroup(context: Context, arr: ArrayList<Group>) = put(context, Pref.ARR_CHECKED_GROUP, JSONArray(arr.map { it.id }))
	/**
	 * Keys become strings because JSON object names must be strings; for example {2=true} is saved
	 * as {"2":true}.
	 */
	fun insertMapExpandedGroup(context: Context, map: HashMap<Int, Boolean>) = put(context, Pref.MAP_EXPANDED_GROUP, JSONObject(map.mapKeys { it.key.toString() }))
	fun insertCurrentTab(context: Context, tab: Int) = put(context, Pref.CURRENT_TAB, tab)
	fun insertSortBy(context: Context, sortBy: SortBy) = put(context, Pref.SORT_BY, sortBy.id)
	fun insertAddToFavoritesSortBy(context: Context, sortBy: SortBy) = put(context, Pref.ADD_TO_FAVORITES_SORT_BY, sortBy.id)
	fun insertTheme(context: Context, theme: Theme) = put(context, Pref.THEME, theme.id)
	fun insertScreenLock(context: Context, screenLock: ScreenLock) = put(context, Pref.SCREEN_LOCK, screenLock.id)
	/**
	 * A null password removes the key rather than storing a value.
	 */
	fun insertScreenLockPassword(context: Context, password: String?) = put(context, Pref.SCREEN_LOCK_PASSWORD, password)
	fun insertOpenCurrentApp(context: Context, open: Boolean) = put(context, Pref.OPEN_CURRENT_APP, open)
	fun insertCurrentAppId(context: Context, id: Int) = put(context, Pref.CURRENT_APP_ID, id)
	fun insertScreenLockRequested(context: Context, requested: Boolean) = put(context, Pref.SCREEN_LOCK_REQUESTED, requested)
	fun getScreenLockRequested(context: Context) = get(context, Pref.SCREEN_LOCK_REQUESTED) { getBoolean(it, false) }

	/** Drops the stored settings (those on the settings screen, sort, groups and tab), so they read as defaults. Usage data stays. */
	fun insertDefaults(context: Context) = prefs(context).edit().also { e ->
		Pref.values().filter { it.ordinal <= Pref.OPEN_CURRENT_APP.ordinal }.forEach { e.remove(it.name) }
	}.apply()

	/** Drops the saved orders of apps, favorites and categories. */
	fun insertDefaultPosition(context: Context) = prefs(context).edit()
		.remove(Pref.ARR_POSITION.name).remove(Pref.ARR_FAVORITES_POSITION.name).remove(Pref.ARR_CATEGORIES_POSITION.name).apply()
}
