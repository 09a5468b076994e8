package br.com.meldedex.allinone.model.theme

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.ViewGroup
import android.view.WindowManager
import br.com.meldedex.allinone.shared.extensions.getColorEx
import br.com.meldedex.allinone.socializing.R

/** A class to control `Themes` */
class Theme(val id: Int) {

    /** an object containing all 'ID's' */
    object Id {
        val LIGHT = 0
        val MEDIUM = 1
        val DARK = 2
    }

    /** get the resource id of the radio button the associated to this theme */
    fun getRadioButtonResourceId(): Int {
        // Any unknown id falls back to the medium theme, as in the color and description lookups.
        return when (id) {
            Id.LIGHT -> R.id.radiobutton_theme_light
            Id.DARK -> R.id.radiobutton_theme_dark
            Id.MEDIUM -> R.id.radiobutton_theme_medium
            else -> R.id.radiobutton_theme_medium
        }
    }

    /** get the resource id of the color the associated to this theme */
    fun getColorResourceId(): Int {
        return when (id) {
            Id.LIGHT -> br.com.meldedex.allinone.R.color.grey_background_light
            Id.DARK -> br.com.meldedex.allinone.R.color.grey_background_dark
            Id.MEDIUM -> br.com.meldedex.allinone.R.color.grey_background_medium
            else -> br.com.meldedex.allinone.R.color.grey_background_medium
        }
    }

    /** get the resource id of the style the associated to this theme */
    fun getDialogStyle(): Int {
        // Unlike the other lookups, an unknown id falls back to the dark dialog style rather than
        // medium.
        return when (id) {
            Id.LIGHT -> br.com.meldedex.allinone.R.style.AlertDialogStyleLight
            Id.DARK -> br.com.meldedex.allinone.R.style.AlertDialogStyleDark
            Id.MEDIUM -> br.com.meldedex.allinone.R.style.AlertDialogStyleMedium
            else -> br.com.meldedex.allinone.R.style.AlertDialogStyleDark
        }
    }

    /** get the description (name) of this theme, ex: `getDescription() = "Light"` */
    fun getDescription(context: Context): String {
        return when (id) {
            Id.LIGHT -> context.getString(br.com.meldedex.allinone.R.string.theme_light)
            Id.DARK -> context.getString(br.com.meldedex.allinone.R.string.theme_dark)
            Id.MEDIUM -> context.getString(br.com.meldedex.allinone.R.string.theme_medium)
            else -> context.getString(br.com.meldedex.allinone.R.string.theme_medium)
        }
    }

    /** apply this theme to the origin view (layout) on activity/fragment */
    fun applyTheme(context: Context, activity: Activity?, layoutBackground: ViewGroup) {
        layoutBackground.setBackgroundColor(context.getColorEx(getColorResourceId()))
        // With a null activity only the layout background is themed and the status bar is left
        // unchanged.
        activity?.run { changeStatusBarColor(this, getColorResourceId()) }
    }

    /** change the color of the status bar (API >= 21) */
    private fun changeStatusBarColor(activity: Activity, colorResourceId: Int) {
        // Window.statusBarColor exists only from API 21; on older versions the status bar keeps
        // its color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar color only shows when the translucent flag is cleared and the window
            // draws the system bar backgrounds, so both flags come before setting it.
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            activity.window.statusBarColor = activity.getColorEx(colorResourceId)
        }
    }
}
