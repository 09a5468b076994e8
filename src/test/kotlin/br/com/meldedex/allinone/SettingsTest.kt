/*
 * Checks the Settings screen end to end: switching the theme, deleting usage statistics, restoring
 * defaults, and the switch that reopens the last app at the next start. Tests reach Settings from
 * the main menu and act with plain clicks, each followed by driver.settle. They then compare what
 * is drawn with what is stored in the prefs file. ShadowAlertDialog hands out the most recent
 * dialog, so confirm can read the follow-up message only after the positive button has opened it.
 */
package br.com.meldedex.allinone

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.widget.TextView
import br.com.meldedex.allinone.model.theme.Theme
import br.com.meldedex.allinone.view.mainTabbed.MainTabbedActivity
import br.com.meldedex.allinone.view.settings.SettingsActivity
import br.com.meldedex.allinone.view.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val driver = AppDriver()
    /**
     * Read anew on each use from the app's prefs file, which holds THEME, ARR_STATISTICS and
     * OPEN_CURRENT_APP.
     */
    private val prefs get() = driver.app.getSharedPreferences("prefs", Context.MODE_PRIVATE)

    private fun settings(main: Activity): Activity {
        main.onOptionsItemSelected(RoboMenuItem(R.id.menu_main_settings))
        return driver.settle()
    }

    /**
     * click drops the activity that settle returns; it is meant for clicks that keep the user on
     * the same screen.
     */
    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        driver.settle()
    }

    /** Answers Yes to the dialog on screen and returns the message of the one that follows. */
    private fun confirm(): String {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        driver.settle()
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Expects the background to be a plain ColorDrawable; the tests compare its colour with the
     * theme's colour resource.
     */
    private fun background(view: View) = (view.background as ColorDrawable).color

    /** Taps the cell showing [text], as a finger on its row would. */
    private fun tap(activity: Activity, text: String): Activity {
        val found = ArrayList<View>()
        // found.first() takes the first match and throws if nothing shows the text. The loop then
        // climbs the parents until it reaches one with a click listener, which is the row cell.
        activity.window.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        var view = found.first()
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        return driver.settle()
    }


    @Test
    fun themeDeleteStatisticsAndRestoreDefaultsThenBackRestartsFromTheSplash() {
        val main = driver.start()
        // Opening one app gives the statistics something to delete. Back returns to the main
        // screen, whose menu opens Settings.
        tap(main, "Facebook")
        val settings = settings(driver.back())
        assertTrue(settings is SettingsActivity)
        click(settings, R.id.textview_settings_theme)
        // The radio click applies at once: no settle runs before the label, background and status
        // bar are read.
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.radiobutton_theme_dark).performClick()
        val dark = settings.getColor(R.color.grey_background_dark)
        assertEquals("Theme: Dark", text(settings, R.id.textview_settings_theme))
        assertEquals(dark, background(settings.findViewById(R.id.layout_settings_parent)))
        assertEquals(dark, settings.window.statusBarColor)
        assertEquals(Theme.Id.DARK, prefs.getInt("THEME", -1))

        click(settings, R.id.textview_settings_delete_statistics)
        // Dialogs follow the theme too, so the confirmation window's background is the dark
        // colour.
        assertEquals(dark, background(ShadowAlertDialog.getLatestAlertDialog().window!!.decorView))
        assertEquals("Usage statistics deleted.", confirm())
        // Deleting the statistics leaves the key holding "[]" instead of removing it.
        assertEquals("[]", prefs.getString("ARR_STATISTICS", null))

        click(settings, R.id.textview_settings_restore_default)
        assertEquals("Default settings restored.", confirm())
        // Restoring removes the THEME key rather than writing MEDIUM, and the label shows Medium,
        // the theme used when none is stored.
        assertEquals("Theme: Medium", text(settings, R.id.textview_settings_theme))
        assertFalse(prefs.contains("THEME"))

        // Back from Settings after a restore starts a new main screen, painted in the medium
        // background, instead of returning to the old one.
        val restarted = driver.back(settings)
        assertTrue(restarted is MainTabbedActivity && restarted !== main)
        assertEquals(settings.getColor(R.color.grey_background_medium), background(restarted.findViewById(R.id.layout_main_tabbed_parent)))
        assertTrue(tap(restarted, "Instagram") is WebViewActivity)
    }

    @Test
    fun openCurrentAppSwitchReopensTheLastAppAtTheNextStart() {
        val main = driver.start()
        val facebook = "https://" + driver.app.arrApps.first { it.name == "Facebook" }.url
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(driver.app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(facebook)), browser)
        tap(main, "Facebook")
        // outside records the intents handed out of the app. It is cleared so the following
        // asserts see only what the restarts send.
        driver.outside.clear()

        val settings = settings(driver.restart())
        // While the switch is still off, a restart opens nothing outside the app.
        assertTrue(driver.outside.isEmpty())
        click(settings, R.id.switch_settings_open_current_app)
        assertTrue(prefs.getBoolean("OPEN_CURRENT_APP", false))

        assertTrue(driver.restart() is MainTabbedActivity)
        // Once the switch is on, the restart lands on the main screen and hands out exactly one
        // intent, for the Facebook URL.
        assertEquals(facebook, driver.outside.single().dataString)
    }
}
