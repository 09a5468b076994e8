/*
 * Converts dp values to pixels with the context's display metrics; the Int version truncates the
 * result.
 */
package br.com.meldedex.allinone.shared.extensions

import android.content.Context
import android.util.TypedValue

fun Float.dpToPx(context: Context): Float {
    val res = context.resources
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, res.displayMetrics)
}

fun Int.dpToPx(context: Context): Int = this.toFloat().dpToPx(context).toInt()
