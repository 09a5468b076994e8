package br.com.meldedex.allinone.shared.extensions

import android.graphics.drawable.Drawable
import android.util.Base64
import java.io.ByteArrayOutputStream

/**
 * DEFAULT wraps lines at 76 characters and adds padding.
 */
fun Drawable.toBase64(): String {
    val outputStream = ByteArrayOutputStream()
    val imageBytes = outputStream.toByteArray()
    return Base64.encodeToString(imageBytes, Base64.DEFAULT)
}
