/*
 * Pins the tables that turn a stored theme id or screen-lock id into a radio button, a colour, a
 * dialog style and a display name. Each test runs a map of id to expected values through the model
 * and compares whole lists, so a failure shows the entire row.
 */
package br.com.meldedex.allinone

import br.com.meldedex.allinone.model.screenLock.ScreenLock
import br.com.meldedex.allinone.model.theme.Theme
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The Theme and ScreenLock mappings the settings dialogs and screens rest on, unknown ids included. */
@RunWith(RobolectricTestRunner::class)
class ThemeRulesTest {
    /**
     * The application context is used only to resolve the name strings.
     */
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun themeIdsGiveRadioButtonColourDialogStyleAndNameWithFallbacks() {
        // For the unknown id 7, the radio button, colour and name fall back to Medium, but the
        // dialog style falls back to the dark one, so the fallback differs by property.
        mapOf(
            Theme.Id.LIGHT to listOf(R.id.radiobutton_theme_light, R.color.grey_background_light, R.style.AlertDialogStyleLight, "Light"),
            Theme.Id.MEDIUM to listOf(R.id.radiobutton_theme_medium, R.color.grey_background_medium, R.style.AlertDialogStyleMedium, "Medium"),
            Theme.Id.DARK to listOf(R.id.radiobutton_theme_dark, R.color.grey_background_dark, R.style.AlertDialogStyleDark, "Dark"),
            7 to listOf(R.id.radiobutton_theme_medium, R.color.grey_background_medium, R.style.AlertDialogStyleDark, "Medium")
        ).forEach { (id, expected) ->
            Theme(id).run { assertEquals(expected, listOf(getRadioButtonResourceId(), getColorResourceId(), getDialogStyle(), getDescription(context))) }
        }
    }

    @Test
    fun screenLockIdsGiveRadioButtonAndNameWithNoneAsFallback() {
        // The unknown id 7 maps to None for both the radio button and the name. Here
        // radioButtonResourceId is read as a property, while Theme uses getters.
        mapOf(
            ScreenLock.Id.NONE to listOf(R.id.radiobutton_screen_lock_none, "None"),
            ScreenLock.Id.SYSTEM to listOf(R.id.radiobutton_screen_lock_system, "System screen lock"),
            ScreenLock.Id.PASSWORD to listOf(R.id.radiobutton_screen_lock_password, "Password"),
            7 to listOf(R.id.radiobutton_screen_lock_none, "None")
        ).forEach { (id, expected) ->
            ScreenLock(id).run { assertEquals(expected, listOf(radioButtonResourceId, getDescription(context))) }
        }
    }
}
