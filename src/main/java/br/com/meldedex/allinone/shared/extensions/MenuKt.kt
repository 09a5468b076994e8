/*
 * Sets group dividers on a Menu and makes its optional icons show. The icon function requires the
 * menu to be a MenuBuilder, or the cast throws.
 */
package br.com.meldedex.allinone.shared.extensions

import android.view.Menu
import androidx.appcompat.view.menu.MenuBuilder
import androidx.core.view.MenuCompat

/*** Menu methods ***/

fun Menu.setGroupDivider(enable: Boolean) = MenuCompat.setGroupDividerEnabled(this, enable)


fun Menu.makeMenuIconsVisible() {
    (this as MenuBuilder).run { setOptionalIconsVisible(true) }
}
