/*
 * Builds the long-press menu for an app view and passes the chosen entry to a listener.
 * onCreateContextMenu reads the App from the view's tag and keeps it in tempApp.
 * onContextItemSelected then logs the choice with MyFirebaseAnalytics, calls the matching listener
 * method with that App and clears tempApp. The two calls must come in that order; a selection with
 * no App stored returns without doing anything.
 */
package br.com.meldedex.allinone.view.mainTabbed

import android.content.Context
import android.view.ContextMenu
import android.view.MenuItem
import android.view.View

import br.com.meldedex.allinone.R
import br.com.meldedex.allinone.app.MyApplication
import br.com.meldedex.allinone.model.app.App
import br.com.meldedex.allinone.view.firebase.MyFirebaseAnalytics

class ContextMenuHelper(
    val context: Context,
    val listener: Listener
) {
    private var myApplication: MyApplication
    /**
     * Holds the App between building the menu and handling the selection. It is null otherwise.
     */
    private var tempApp: App? = null

    interface Listener {
        fun onContextMenuOpen(app: App)
        fun onContextMenuAddShortcut(app: App)
        fun onContextMenuAddToFavorites(app: App)
        fun onContextMenuRemoveFromFavorites(app: App)
    }

    /**
     * Item ids used when the menu is built and matched when an item is selected. Because group and
     * order are always 0, entries appear in the order they are added.
     */
    object ContextMenuItemId {
        val OPEN                    = 1
        val SHORTCUT                = 2
        val ADD_TO_FAVORITES        = 3
        val REMOVE_FROM_FAVORITES   = 4
    }

    init {
        myApplication = context.applicationContext as MyApplication
    }

    fun onCreateContextMenu(menu: ContextMenu?, v: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
        // A view without a tag gets no entries.
        if (v == null) return
        if (v.tag == null) return

        // The tag must be an App, or this cast throws.
        tempApp = v.tag as App

        menu?.add(0, ContextMenuItemId.OPEN, 0, context.getString(R.string.context_menu_open))
        // Exactly one favorites entry is shown, chosen by the current flag. For example,
        // favorite=true gives Open, Remove from favorites, Add shortcut.
        if (!this.tempApp!!.favorite) {
            menu?.add(0, ContextMenuItemId.ADD_TO_FAVORITES, 0, context.getString(R.string.context_menu_add_to_favorites))
        } else {
            menu?.add(0, ContextMenuItemId.REMOVE_FROM_FAVORITES, 0, context.getString(R.string.context_menu_remove_from_favorites))
        }
        menu?.add(0, ContextMenuItemId.SHORTCUT, 0, context.getString(R.string.context_menu_add_shortcut))
    }

    fun onContextItemSelected(item: MenuItem?) {
        if (tempApp == null) return

        // A null item, or an id outside ContextMenuItemId, matches no branch, but tempApp is still
        // cleared below.
        when (item?.itemId) {
            ContextMenuItemId.OPEN -> {
                MyFirebaseAnalytics.logContextMenuItem(context, MyFirebaseAnalytics.Event.CONTEXT_MENU_MAIN, MyFirebaseAnalytics.ContextMenuItem.OPEN, tempApp!!)
                listener.onContextMenuOpen(tempApp!!)
            }
            ContextMenuItemId.ADD_TO_FAVORITES -> {
                MyFirebaseAnalytics.logContextMenuItem(context, MyFirebaseAnalytics.Event.CONTEXT_MENU_MAIN, MyFirebaseAnalytics.ContextMenuItem.ADD_TO_FAVORITES, tempApp!!)
                listener.onContextMenuAddToFavorites(tempApp!!)
            }
            ContextMenuItemId.REMOVE_FROM_FAVORITES -> {
                MyFirebaseAnalytics.logContextMenuItem(context, MyFirebaseAnalytics.Event.CONTEXT_MENU_MAIN, MyFirebaseAnalytics.ContextMenuItem.REMOVE_FROM_FAVORITES, tempApp!!)
                listener.onContextMenuRemoveFromFavorites(tempApp!!)
            }
            ContextMenuItemId.SHORTCUT -> {
                MyFirebaseAnalytics.logContextMenuItem(context, MyFirebaseAnalytics.Event.CONTEXT_MENU_MAIN, MyFirebaseAnalytics.ContextMenuItem.ADD_SHORTCUT, tempApp!!)
                listener.onContextMenuAddShortcut(tempApp!!)
            }
        }

        // Clearing tempApp means a second selection without a new menu does nothing.
        tempApp = null
    }
}
