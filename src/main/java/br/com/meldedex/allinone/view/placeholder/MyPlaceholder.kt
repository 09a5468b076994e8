/*
 * Turns a shared placeholder layout into one of six message screens, all inside the constructor,
 * so creating an instance applies the state at once and no further call is needed. Each step looks
 * up the child views inside placeholderView by id. The steps hide the message container, wire or
 * clear click and swipe-refresh handling depending on which listeners were passed, fill image,
 * texts, colors and gravity from the type, and toggle the caller's views. Only then is the
 * placeholder itself shown. The only state is what gets written into those views.
 */
package br.com.meldedex.allinone.view.placeholder

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import br.com.meldedex.allinone.R

import org.jetbrains.anko.setTextColorResource

/**
 * placeholderView must contain the five ids used below. findViewById returns null for a missing
 * id, and writing a property on that null throws. The optional arrays may be null or empty, and
 * then nothing is toggled.
 */
class MyPlaceholder(
    val context: Context,
    val type: PlaceHolderType,
    val placeholderView: View,
    val clickListener: View.OnClickListener? = null,
    val swipeRefreshListener: SwipeRefreshLayout.OnRefreshListener? = null,
    val viewsToHide: Array<View>? = null,
    val viewsToShow: Array<View>? = null
) {

    init {
        // The container starts hidden, and only a matching type branch below makes it visible
        // again. A type value with no branch therefore leaves the message hidden.
        placeholderView.findViewById<LinearLayout>(R.id.layout_placeholder_views).visibility = View.GONE

        // Set click action
        if (clickListener == null) {
            // Clickability, ripple background and listener are all reset here too. A
            // placeholderView reused from an earlier instance that had a listener would otherwise
            // keep its old handler and feedback.
            placeholderView.findViewById<LinearLayout>(R.id.layout_placeholder_views).isClickable = false
            placeholderView.findViewById<LinearLayout>(R.id.layout_placeholder_views).background = null
            placeholderView.findViewById<LinearLayout>(R.id.layout_placeholder_views).setOnClickListener(null)
        } else {
            // With resolveRefs true, resolveAttribute follows the theme reference so that
            // outValue.resourceId holds the actual selectableItemBackground drawable. That
            // drawable gives the tappable container press feedback.
            val outValue = TypedValue()
            context.theme.resolveAttribute(
                android.R.attr.selectableItemBackground,
                outValue, true
            )

            placeholderView.findViewById<LinearLayout>(R.id.layout_placeholder_views).isClickable = true
            placeholderView.findViewById<LinearLayout>(R.id.layout_placeholder_views).setBackgroundResource(outValue.resourceId)
            placeholderView.findViewById<LinearLayout>(R.id.layout_placeholder_views).setOnClickListener(clickListener)
        }

        // Set swipe action
        if (swipeRefreshListener != null) {
            // Disabling the SwipeRefreshLayout blocks the pull gesture entirely, so a placeholder
            // without a refresh listener shows no spinner when pulled.
            placeholderView.findViewById<SwipeRefreshLayout>(R.id.swiperefresh_placeholder).isEnabled = true
        } else {
            placeholderView.findViewById<SwipeRefreshLayout>(R.id.swiperefresh_placeholder).isEnabled = false
        }
        if (swipeRefreshListener == null) {
            // Passing null replaces any listener set by an earlier instance on the same view.
            placeholderView.findViewById<SwipeRefreshLayout>(R.id.swiperefresh_placeholder).setOnRefreshListener(null)
        } else {
            placeholderView.findViewById<SwipeRefreshLayout>(R.id.swiperefresh_placeholder).setOnRefreshListener(swipeRefreshListener)
        }

        // Set title, description and image
        when (type) {
            PlaceHolderType.NO_INTERNET_CONNECTION -> {
                // The two error types center their content both vertically and horizontally, while
                // the not-found and blank types are pinned to the top.
                placeholderView.findViewById<LinearLayout>(R.id.layout_placeholder_views).gravity = Gravity.CENTER
                placeholderView.findViewById<ImageView>(R.id.imageview_placeholder_image).setImageResource(R.drawable.ic_portable_wifi_off_128dp)
                placeholderView.findViewById<TextView>(R.id.textview_placeholder_title).setText(R.string.placeholder_no_connection_title)
                placeholderView.findViewById<TextView>(R.id.textview_placeholder_description).setText(R.string.placeholder_no_connection_description)
                // Only the no-connection type uses grey_text. Every other type uses text_color.
                placeholderView.findViewById<TextView>(R.id.textview_placeholder_title).setTextColorResource(R.color.grey_text)
                placeholderView.findViewById<TextView>(R.id.textview_placeholder_description).setTextColorResource(R.color.grey_text)
                placeholderView.findViewById<LinearLayout>(R.id.layout_placeholder_views).visibility = View.VISIBLE
            }
            PlaceHolderType.FAILED_TO_LOAD -> {
                placeholderView.findViewById<LinearLayout>(R.id.layout_placeholder_views).gravity = Gravity.CENTER
                placeholderView.findViewById<ImageView>(R.id.imageview_placeholder_image).setImageResource(R.drawable.ic_do_not_disturb_128dp)
                placeholderView.findViewById<TextView>(R.id.textview_placeholder_title).setText(R.string.placeholder_failed_to_load_title)
                placeholderView.findViewById<TextView>(R.id.textview_placeholder_description).setText(R.string.placeholder_failed_to_load_description)
                placeholderView.findViewById<TextView>(R.id.textview_placeholder_title).setTextColorResource(R.color.text_color)
                placeholderView.findViewById<TextView>(R.id.textview_placeholder_description).setTextColorResource(R.color.text_color)
                placeholderView.findViewById<LinearLayout>(R.id.layout_placeholder_views).visibility = View.VISIBLE
            }
            PlaceHolderType.CATEGORY_NOT_FOUND -> {
                // OR-ing the flags combines them, so the content sits at the top edge and is
                // centered across the width.
                placeholderView.findViewById<LinearLayout>(R.id.layout_placeholder_views).gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                placeholderView.findViewById<ImageView>(R.id.imageview_placeholder_image).setImageResource(R.drawable.ic_not_found_64dp)
                placeholderView.findViewById<TextView>(R.id.textview_placeholder_title).setText(R.string.placeholder_category_not_found_title)
                // This description string is shared with APPLICATION_NOT_FOUND. Only the title
                // tells the two types apart.
                placeholderView.findViewById<TextView>(R.id.textview_placeholder_description).setText(R.string.placeholder_not_found_description)
                placeholderView.findViewById<TextView>(R.id.textview_placeholder_title).setTextColorResource(R.color.text_color)
                placeholderView.findViewById<TextView>(R.id.textview_placeholder_description).setTextColorResource(R.color.text_color)
                placeholderView.findViewById<LinearLayout>(R.id.layout_placeholder_views).visibility = View.VISIBLE
            }
            PlaceHolderType.APPLICATION_NOT_FOUND -> {
                placeholderView.findViewById<LinearLayout>(R.id.layout_placeholder_views).gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                placeholderView.findViewById<ImageView>(R.id.imageview_placeholder_image).setImageResource(R.drawable.ic_not_found_64dp)
                placeholderView.findViewById<TextView>(R.id.textview_placeholder_title).setText(R.string.placeholder_application_not_found_title)
                placeholderView.findViewById<TextView>(R.id.textview_placeholder_description).setText(R.string.placeholder_not_found_description)
                placeholderView.findViewById<TextView>(R.id.textview_placeholder_title).setTextColorResource(R.color.text_color)
                placeholderView.findViewById<TextView>(R.id.textview_placeholder_description).setTextColorResource(R.color.text_color)
                placeholderView.findViewById<LinearLayout>(R.id.layout_placeholder_views).visibility = View.VISIBLE
            }
            // The image and top gravity match the not-found types. Only the favorites strings
            // differ.
            PlaceHolderType.FAVORITES_BLANK -> {
                placeholderView.findViewById<LinearLayout>(R.id.layout_placeholder_views).gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                placeholderView.findViewById<ImageView>(R.id.imageview_placeholder_image).setImageResource(R.drawable.ic_not_found_64dp)
                placeholderView.findViewById<TextView>(R.id.textview_placeholder_title).setText(R.string.placeholder_favorites_title)
                placeholderView.findViewById<TextView>(R.id.textview_placeholder_description).setText(R.string.placeholder_favorites_description)
                placeholderView.findViewById<TextView>(R.id.textview_placeholder_title).setTextColorResource(R.color.text_color)
                placeholderView.findViewById<TextView>(R.id.textview_placeholder_description).setTextColorResource(R.color.text_color)
                placeholderView.findViewById<LinearLayout>(R.id.layout_placeholder_views).visibility = View.VISIBLE
            }
            PlaceHolderType.CATEGORY_LIST_BLANK -> {
                placeholderView.findViewById<LinearLayout>(R.id.layout_placeholder_views).gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                placeholderView.findViewById<ImageView>(R.id.imageview_placeholder_image).setImageResource(R.drawable.ic_not_found_64dp)
                placeholderView.findViewById<TextView>(R.id.textview_placeholder_title).setText(R.string.placeholder_category_list_title)
                placeholderView.findViewById<TextView>(R.id.textview_placeholder_description).setText(R.string.placeholder_category_list_description)
                placeholderView.findViewById<TextView>(R.id.textview_placeholder_title).setTextColorResource(R.color.text_color)
                placeholderView.findViewById<TextView>(R.id.textview_placeholder_description).setTextColorResource(R.color.text_color)
                placeholderView.findViewById<LinearLayout>(R.id.layout_placeholder_views).visibility = View.VISIBLE
            }
        }

        // Hide necessary views
        viewsToHide?.forEach { it.visibility = View.GONE }
        // Show necessary views
        viewsToShow?.forEach { it.visibility = View.VISIBLE }

        // Show placeholder view
        placeholderView.visibility = View.VISIBLE
    }

    /**
     * Each value picks one branch in the init block, which sets image, texts, colors and gravity
     * together. A new value also needs its own branch, or its container stays GONE.
     */
    enum class PlaceHolderType {
        NO_INTERNET_CONNECTION,
        FAILED_TO_LOAD,
        CATEGORY_NOT_FOUND,
        APPLICATION_NOT_FOUND,
        FAVORITES_BLANK,
        CATEGORY_LIST_BLANK
    }
}
