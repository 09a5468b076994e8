// A small stand-in for the discontinued Anko library (org.jetbrains.anko), which no registry serves:
// only the members this app calls, doing the same work.
package org.jetbrains.anko

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat

fun TextView.setTextColorResource(colorRes: Int) = setTextColor(ContextCompat.getColor(context, colorRes))

var View.backgroundColor: Int
	get() = throw UnsupportedOperationException("setter only")
	set(value) = setBackgroundColor(value)
