/*
 * Shows and clears TextInputLayout errors and moves focus to the first field that gets one. The
 * file-level focusRequested flag is shared by every layout, so focus stays put until clearError
 * resets it.
 */
package br.com.meldedex.allinone.shared.extensions

import android.content.Context
import android.view.ViewGroup
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout

private var focusRequested: Boolean = false

fun TextInputLayout.clearError() {
    error = null
    isErrorEnabled = false

    clearFocus()
    focusRequested = false
}

fun TextInputLayout.showError(context: Context, errorStringId: Int, showHint: Boolean = true) {
    isErrorEnabled = true

    if (showHint)
        // Hint "Email*" with message "is required" gives "Email is required".
        error = "$hint ${context.getString(errorStringId)}".replace("*", "")
    else
        error = context.getString(errorStringId)

    if (childCount >= 1 && !focusRequested) {
        val child = getChildAt(0) as? ViewGroup

        if (child != null && child.childCount >= 1) {
            val edit = (child.getChildAt(0) as? EditText)

            // Only an editable EditText, found as the first child of the first child, takes focus.
            if (edit != null && edit.keyListener != null) {
                edit.requestFocus()
                focusRequested = true
            }
        }
    }
}
