/*
 * Wraps a screen-lock id and maps it to the id of its radio-button view and to a localized
 * description. It also holds string event names.
 */
package br.com.meldedex.allinone.model.screenLock

import android.content.Context
import br.com.meldedex.allinone.socializing.R

class ScreenLock (val id: Int) {

    /**
     * An unknown id falls back to the NONE radio button, so every id resolves to a view.
     */
    val radioButtonResourceId : Int
        get() {
            return when (id) {
                ScreenLock.Id.NONE -> R.id.radiobutton_screen_lock_none
                ScreenLock.Id.SYSTEM -> R.id.radiobutton_screen_lock_system
                ScreenLock.Id.PASSWORD -> R.id.radiobutton_screen_lock_password
                else -> R.id.radiobutton_screen_lock_none
            }
        }

    /**
     * View ids come from the socializing R, but these strings come from the app's R. An unknown id
     * gets the NONE text, for example, id 7 reads as none.
     */
    fun getDescription(context: Context): String {
        return when (id) {
            ScreenLock.Id.NONE -> context.getString(br.com.meldedex.allinone.R.string.screen_lock_none)
            ScreenLock.Id.SYSTEM -> context.getString(br.com.meldedex.allinone.R.string.screen_lock_system)
            ScreenLock.Id.PASSWORD -> context.getString(br.com.meldedex.allinone.R.string.screen_lock_password)
            else -> context.getString(br.com.meldedex.allinone.R.string.screen_lock_none)
        }
    }

    object Id {
        val NONE = 0
        val SYSTEM = 1
        val PASSWORD = 2
    }

    /**
     * Snake-case event names grouped inside this class. Nothing in this file reads them.
     */
    object Event {
        val SOCIAL_MEDIA_OPEN = "social_media_open"
        val SOCIAL_MEDIA_CLOSE = "social_media_close"
        val SOCIAL_MEDIA_ERROR = "social_media_error"
        val SEARCH_FOR = "search_for"
        val SEARCH_FOCUS = "search_focus"
        val SEARCH_CLOSE = "search_close"
        val NAV_VIEW = "nav_view"
        val SORT_BY = "sort_by"
        val DISPLAY_MODE = "display_mode"
        val SCREEN_LOCK = "screen_lock"
        val MENU_MAIN = "menu_main"
        val MENU_SOCIAL_MEDIA = "menu_social_media"
        val ABOUT_SCREEN = "about_screen"
    }
}
