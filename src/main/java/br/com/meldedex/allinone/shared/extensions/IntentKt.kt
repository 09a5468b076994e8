/*
 * Adds the allow-multiple flag to an Intent, but only on API 18 and later.
 */
package br.com.meldedex.allinone.shared.extensions

import android.content.Intent
import android.os.Build

/*** Intent methods ***/

fun Intent.putExtraAllowMultiple() {
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        this.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
    }
}
