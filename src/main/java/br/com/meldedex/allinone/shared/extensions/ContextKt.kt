/*
 * Wraps common Context lookups so callers get resources, screen and status bar sizes, the current
 * locale and the keyboard in one call. Each function reads from the given Context when called and
 * keeps no state between calls. The tinting helper builds on the drawable and color lookups here.
 */
package br.com.meldedex.allinone.shared.extensions

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ArrayRes
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import java.util.Locale

/*** Default methods ***/

fun Context.getStringArray(@ArrayRes arrayResourceId: Int): Array<String> = resources.getStringArray(arrayResourceId)

fun Context.getDrawableEx(@DrawableRes drawableResourceId: Int) = ContextCompat.getDrawable(this, drawableResourceId)

/**
 * Loads the drawable, wraps it for tint support and applies the color resource as its tint.
 */
fun Context.getTintedDrawable(@DrawableRes drawableId: Int, @ColorRes colorResourceId: Int): Drawable {
    // The !! throws if getDrawableEx yields null for the id.
    val drawable = DrawableCompat.wrap(getDrawableEx(drawableId)!!)
    DrawableCompat.setTint(drawable, getColorEx(colorResourceId))
    // MULTIPLY multiplies each pixel by the tint, so white areas take the full color and
    // transparent areas stay transparent.
    DrawableCompat.setTintMode(drawable, PorterDuff.Mode.MULTIPLY)
    return drawable
}

fun Context.getColorEx(@ColorRes colorResourceId: Int) = ContextCompat.getColor(this, colorResourceId)

fun Context.getDimenEx(@DimenRes dimenResourceId: Int) = resources.getDimension(dimenResourceId)

/**
 * Float.toInt truncates toward zero, so a dimension of 12.7px becomes 12.
 */
fun Context.getDimenAsInt(@DimenRes dimenResourceId: Int) = resources.getDimension(dimenResourceId).toInt()

/**
 * A null id gives null instead of a string lookup.
 */
fun Context.getStringEx(stringResourceId: Int?) = stringResourceId?.let { getString(it) }

fun Context.getStatusBarHeight(): Int {
    // getIdentifier returns 0 when the platform has no such dimension, and the when then yields 0.
    val resourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
    return when {
        resourceId > 0 -> resources.getDimensionPixelSize(resourceId)
        else -> 0
    }
}

/**
 * Each call reads the default display's size into a new Point. The height function below does the
 * same and returns y.
 */
fun Context.getScreenWidth(): Int {
    val wm = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = wm.defaultDisplay
    val size = Point()
    display.getSize(size)
    return size.x
}

fun Context.getScreenHeight(): Int {
    val wm = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = wm.defaultDisplay
    val size = Point()
    display.getSize(size)
    return size.y
}

/**
 * Uri.parse does not validate the string; the result only says whether some activity handles
 * ACTION_VIEW for it.
 */
fun Context.hasActivityToResolveIntent(url: String): Boolean {
    val uri = Uri.parse(url)
    val intent = Intent(Intent.ACTION_VIEW, uri)
    return intent.resolveActivity(packageManager) != null
}

/**
 * From API 24 the first locale of the configuration's list is used; older versions read the single
 * locale field.
 */
fun Context.getLocale(): Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) resources.configuration.locales[0]
else resources.configuration.locale

/** One of Configuration.ORIENTATION_*. */
fun getCurrentOrientation(context: Context): Int = context.resources.configuration.orientation

/**
 * The view's window token tells the input method which window to hide the keyboard for. A flags
 * value of 0 sets no extra hide conditions.
 */
fun hideKeyboard(context: Context, view: View) {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
}

fun showKeyboard(context: Context, view: View) {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}

/** Animates the next layout changes under root. */
fun smoothTransition(context: Context, root: ViewGroup) = TransitionManager.beginDelayedTransition(root)
