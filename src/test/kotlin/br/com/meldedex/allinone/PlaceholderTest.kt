/*
 * Checks MyPlaceholder against a freshly inflated placeholder layout. Each PlaceHolderType must
 * set the image, title, description, content gravity and text color, and make the view and its
 * content visible. A second test checks three things: the tap and pull-to-refresh callbacks work
 * only when passed, a view set up again without them loses them, and the two view arrays hide and
 * then show views.
 */
package br.com.meldedex.allinone

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.meldedex.allinone.view.placeholder.MyPlaceholder
import br.com.meldedex.allinone.view.placeholder.MyPlaceholder.PlaceHolderType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** The placeholder types of view/placeholder/MyPlaceholder.kt. */
@RunWith(RobolectricTestRunner::class)
class PlaceholderTest {
    /**
     * A started main activity serves as the context, so inflation and colors use the app's theme.
     */
    private val context = AppDriver().start()
    private fun inflate() = LayoutInflater.from(context).inflate(R.layout.layout_placeholder, null)

    @Test
    fun eachTypeShowsItsImageTextsAndLayout() {
        // Search and blank types anchor their content at the top; connection and load failures
        // center it.
        val top = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        val expected = mapOf(
            PlaceHolderType.NO_INTERNET_CONNECTION to listOf(R.drawable.ic_portable_wifi_off_128dp, "No connection", "Check your internet connection. Tap or pull down to try again.", Gravity.CENTER, R.color.grey_text),
            PlaceHolderType.FAILED_TO_LOAD to listOf(R.drawable.ic_do_not_disturb_128dp, "Failed to load", "The page could not be loaded.", Gravity.CENTER, R.color.text_color),
            PlaceHolderType.CATEGORY_NOT_FOUND to listOf(R.drawable.ic_not_found_64dp, "No category found", "Nothing matches your search.", top, R.color.text_color),
            PlaceHolderType.APPLICATION_NOT_FOUND to listOf(R.drawable.ic_not_found_64dp, "No app found", "Nothing matches your search.", top, R.color.text_color),
            PlaceHolderType.FAVORITES_BLANK to listOf(R.drawable.ic_not_found_64dp, "No favorites", "You have no favorites yet. Tap + to add some.", top, R.color.text_color),
            PlaceHolderType.CATEGORY_LIST_BLANK to listOf(R.drawable.ic_not_found_64dp, "Empty category", "This category has no apps.", top, R.color.text_color))
        // Every enum value must have an entry, so a new type fails here until one is added.
        assertEquals(PlaceHolderType.values().toSet(), expected.keys)
        for ((type, values) in expected) {
            // Starts GONE so the assertion below proves that setup makes the view visible.
            val view = inflate().apply { visibility = View.GONE }
            MyPlaceholder(context, type, view)
            val title = view.findViewById<TextView>(R.id.textview_placeholder_title)
            val description = view.findViewById<TextView>(R.id.textview_placeholder_description)
            val content = view.findViewById<LinearLayout>(R.id.layout_placeholder_views)
            // createdFromResId identifies which drawable resource the image view was given.
            assertEquals(values.take(4), listOf(shadowOf(view.findViewById<ImageView>(R.id.imageview_placeholder_image).drawable).createdFromResId,
                title.text.toString(), description.text.toString(), content.gravity))
            // Index 4 holds the color resource, which title and description must both use.
            val color = context.getColor(values[4] as Int)
            assertEquals(listOf(color, color), listOf(title.currentTextColor, description.currentTextColor))
            assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(view.visibility, content.visibility))
        }
    }

    @Test
    fun tapAndPullAreWiredOnlyWhenGivenAndViewsAreHiddenThenShown() {
        val view = inflate()
        val content = view.findViewById<View>(R.id.layout_placeholder_views)
        val swipe = view.findViewById<SwipeRefreshLayout>(R.id.swiperefresh_placeholder)
        val hidden = View(context)
        // Listed in both arrays, this view ends VISIBLE, so the show array is applied after the
        // hide array.
        val listedTwice = View(context).apply { visibility = View.GONE }
        var taps = 0
        var pulls = 0
        MyPlaceholder(context, PlaceHolderType.NO_INTERNET_CONNECTION, view, { taps++ }, { pulls++ }, arrayOf(hidden, listedTwice), arrayOf(listedTwice))
        content.performClick()
        // The refresh listener is private in SwipeRefreshLayout, so it is read by reflection and
        // invoked directly.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(swipe, "mListener").onRefresh()
        assertEquals(listOf(1, 1), listOf(taps, pulls))
        assertTrue(swipe.isEnabled)
        // With listeners given, pull to refresh is enabled and the content gets a background.
        assertTrue(content.background != null)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(hidden.visibility, listedTwice.visibility))

        // The same view set up again without listeners loses both.
        MyPlaceholder(context, PlaceHolderType.FAILED_TO_LOAD, view)
        // performClick returns false because no click listener is left.
        assertFalse(content.performClick())
        assertEquals(null, content.background)
        assertFalse(swipe.isEnabled)
        assertEquals(null, ReflectionHelpers.getField<Any?>(swipe, "mListener"))
        // Neither the click above nor anything else ran the old tap callback a second time.
        assertEquals(1, taps)
    }
}
