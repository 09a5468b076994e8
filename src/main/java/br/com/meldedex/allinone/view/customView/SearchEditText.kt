package br.com.meldedex.allinone.view.customView

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.EditText

import br.com.meldedex.allinone.R
import br.com.meldedex.allinone.shared.extensions.getDrawableEx

/**
 * Search field with a compound icon: a search icon while unfocused, a close icon at the end while
 * focused. The tag records which icon is showing.
 */
class SearchEditText(context: Context?, attrs: AttributeSet?) : EditText(context, attrs) {
    var keyboardEnterMethod: (() -> Unit)? = null
    var searchMethod: (() -> Unit)? = null
    var closeMethod: (() -> Unit)? = null
    var focusMethod: ((Boolean) -> Unit)? = null

    companion object {
        enum class Status {
            Search,
            Close
        }
    }

    enum class SearchIconPosition {
        LEFT,
        RIGHT,
        TOP,
        BOTTOM
    }

    private val DEFAULT_COLOR_RESOURCE_ID = R.color.white
    var colorResourceId = DEFAULT_COLOR_RESOURCE_ID
    val searchIconPosition = SearchIconPosition.LEFT

    /**
     * Sets the initial icon and tag, so the touch handler finds Status.Search before any focus
     * change.
     */
    init {
        setSearchIcon()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        //Notify the listener when the enter key is pressed
        if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
            keyboardEnterMethod?.invoke()
        }
        return super.onKeyDown(keyCode, event)
    }

    //Method for determining where to position the search icon
    fun setSearchIcon() {
        val searchIcon = context.getDrawableEx(R.drawable.ic_search_white_24dp)

        when(searchIconPosition) {
            SearchIconPosition.LEFT ->
                setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null)
            SearchIconPosition.RIGHT ->
                setCompoundDrawablesWithIntrinsicBounds(null,null, searchIcon, null)
            SearchIconPosition.TOP ->
                setCompoundDrawablesWithIntrinsicBounds(null, searchIcon, null, null)
            SearchIconPosition.BOTTOM ->
                setCompoundDrawablesWithIntrinsicBounds(null, null, null, searchIcon)
        }

        // onTouchEvent reads this tag to decide whether a tap on the left icon requests focus.
        tag = Status.Search
    }

    //Method for setting up the close icon
    private fun setCloseIcon() {
        //Image resource for close icon
        val closeIcon = context.getDrawableEx(R.drawable.ic_close_white_24dp)
        //Set Drawable close icon at end(right) of EditText.
        setCompoundDrawablesWithIntrinsicBounds(null, null, closeIcon, null)
        //Set tag to Close
        tag = Status.Close
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        //Call the search method when there is text, otherwise the close method
        if (!text.isNullOrEmpty()) searchMethod?.invoke() else closeMethod?.invoke()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Only the release is handled, so a tap acts once. Down and move events keep the default
        // EditText handling.
        if (event == null || event.action != MotionEvent.ACTION_UP) return super.onTouchEvent(event)

        //Check if Drawable on some side of EditText is present.
        val drawableLeft = compoundDrawables[0]
        // compoundDrawables is ordered left, top, right, bottom.
        val drawableRight = compoundDrawables[2]

        // The left icon is tested first and consumes the touch even when the tag is not Search.
        when (drawableLeft != null && event.rawX <= (left + drawableLeft.bounds.width())) {
            true -> {
                when (tag) {
                    //If Drawable is search icon then focus the EditText
                    Status.Search -> requestFocus()
                }
                return true
            }
            false -> {
                when (drawableRight != null && event.rawX >= (right - drawableRight.bounds.width())) {
                    true -> {
                        //Close icon touched: reset the icon, clear the text and drop the focus
                        setSearchIcon()
                        text.clear()
                        clearFocus()
                        // Runs last, so the listener sees empty text and no focus.
                        closeMethod?.invoke()
                        return true
                    }
                    false -> return super.onTouchEvent(event)
                }
            }
        }
    }

    /**
     * Focus swaps the icons. focusMethod runs after the icon and cursor are updated.
     */
    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        //Check if is focused to change the Drawable
        when (focused) {
            true -> setCloseIcon()
            false -> setSearchIcon()
        }
        //Set the text cursor visibility according to the focusable state
        isCursorVisible = focused
        focusMethod?.invoke(focused)
    }
}
