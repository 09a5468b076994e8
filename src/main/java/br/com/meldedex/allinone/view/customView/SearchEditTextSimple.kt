package br.com.meldedex.allinone.view.customView

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.EditText

import br.com.meldedex.allinone.R

/**
 * Variant without icons: it only forwards key, text, touch and focus events to the callbacks.
 */
class SearchEditTextSimple(context: Context?, attrs: AttributeSet?) : EditText(context, attrs) {
    var keyboardEnterMethod: (() -> Unit)? = null
    var searchMethod: (() -> Unit)? = null
    var touchMethod: (() -> Unit)? = null
    var clearMethod: (() -> Unit)? = null
    var focusMethod: ((Boolean) -> Unit)? = null

    private val DEFAULT_COLOR_RESOURCE_ID = R.color.white
    var colorResourceId = DEFAULT_COLOR_RESOURCE_ID

    /**
     * Set on the first onTextChanged. It is checked with isInitialized so that an initial blank
     * text never fires clearMethod.
     */
    private lateinit var previousText: String

    //when false, the next clear callback is skipped once
    var performClearMethod = true

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        //Notify the listener when the enter key is pressed
        if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
            keyboardEnterMethod?.invoke()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onTextChanged(text: CharSequence, start: Int, lengthBefore: Int, lengthAfter: Int) {
        when(text.isNotBlank()) {
            true -> searchMethod?.invoke()
            // Clear fires only when non-blank text becomes blank: "ab" to "" fires, "" to " " does
            // not.
            false -> if (this::previousText.isInitialized && previousText.isNotEmpty()){
                // When the text became blank, check if we should trigger the clear method
                if (performClearMethod) clearMethod?.invoke() else performClearMethod = true
            }
        }
        // Stored trimmed, so whitespace-only text is saved as "" and a later blank change is not
        // treated as a clear.
        previousText = text.toString().trim()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null || event.action != MotionEvent.ACTION_UP) return super.onTouchEvent(event)
        // Runs before the default handling on release.
        touchMethod?.invoke()
        return super.onTouchEvent(event)
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        //Set the text cursor visibility according to the focusable state
        isCursorVisible = focused
        focusMethod?.invoke(focused)
    }
}
