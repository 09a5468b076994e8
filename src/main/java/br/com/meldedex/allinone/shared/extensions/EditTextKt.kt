/*
 * Shows and clears errors on an EditText placed inside a TextInputLayout, and moves the cursor to
 * the end of the text. A file-level flag shared by every EditText lets only the first showError
 * that asks for focus take it. clearError resets that flag.
 */
package br.com.meldedex.allinone.shared.extensions

import android.content.Context
import android.widget.EditText
import androidx.annotation.StringRes
import com.google.android.material.textfield.TextInputLayout

fun EditText.clearError() {
    error = null
    clearFocus()
    focusRequested = false
}

fun EditText.showError(context: Context, @StringRes errorStringId: Int, showHint: Boolean = true, requestFocus: Boolean = true) {
    // The grandparent must be a TextInputLayout, or the cast throws.
    val inputLayout = this.parent.parent as TextInputLayout
    if(inputLayout.isPasswordVisibilityToggleEnabled) {
        inputLayout.isPasswordVisibilityToggleEnabled = false
    }
    if(showHint) {
        // The hint is prefixed and asterisks are stripped. A hint "Email*" with the message "is
        // required" gives "Email is required".
        this.error = "${inputLayout.hint} ${context.getString(errorStringId)}".replace("*", "")
    } else {
        this.error = context.getString(errorStringId)
    }
    // A null keyListener marks a field that cannot be edited, so it never takes focus.
    if (requestFocus && !focusRequested && this.keyListener != null) {
        this.requestFocus()
        focusRequested = true
    }
}

fun EditText.setSelectionAtEnd() {
    val pos = this.text.toString().length
    val resolvedPos = if(pos < 0) 0 else pos
    // post defers the focus and selection until the view's pending work has run.
    post {
        try {
            this.requestFocus()
            this.setSelection(resolvedPos)
        } catch (e: Exception) {
            //Empty
        }
    }
}

/**
 * One flag for the whole process, not one per field.
 */
private var focusRequested: Boolean = false
