/*
 * Drives the app through Robolectric to check the screen lock. It covers choosing a lock in
 * Settings, defining, confirming and changing a four-digit password, and being asked for that
 * password, or for the device credential, when the app starts again. Each test moves between
 * screens through its AppDriver and reads the stored choice back from the preferences file the app
 * writes. The helpers follow the usual path: open Settings from the main menu, open the lock
 * dialog, pick a radio button, then tap keys on the password keypad. Each step ends with settle,
 * and the tests inspect the activity it returns.
 */
package br.com.meldedex.allinone

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import br.com.meldedex.allinone.model.app.App
import br.com.meldedex.allinone.model.screenLock.ScreenLock
import br.com.meldedex.allinone.shared.preferences.Prefs
import br.com.meldedex.allinone.view.mainTabbed.MainTabbedActivity
import br.com.meldedex.allinone.view.splash.SplashScreenActivity
import br.com.meldedex.allinone.view.webview.WebViewActivity
import br.com.meldedex.allinone.view.webview.WebViewActivity.Companion.EXTRA_APP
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
class ScreenLockTest {
    /**
     * JUnit makes a new test instance for each test, so each test starts with a fresh driver.
     */
    private val driver = AppDriver()
    /**
     * This is a getter rather than a stored value, so each use asks driver.app again. The tests
     * read the keys SCREEN_LOCK and SCREEN_LOCK_PASSWORD from this file.
     */
    private val prefs get() = driver.app.getSharedPreferences("prefs", Context.MODE_PRIVATE)
    /**
     * The list is indexed by digit value, so digits[k] is the button for key k, and type relies on
     * this order.
     */
    private val digits = listOf(R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
        R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9)

    /** From the main screen's menu to Settings, then the screen lock dialog; returns Settings. */
    private fun screenLockDialog(main: Activity): Activity {
        // RoboMenuItem fakes the menu item, so the activity's own handler runs without an inflated
        // menu.
        main.onOptionsItemSelected(RoboMenuItem(R.id.menu_main_settings))
        val settings = driver.settle()
        settings.findViewById<View>(R.id.textview_settings_screen_lock).performClick()
        return settings
    }

    /**
     * Clicks a radio button in the newest alert dialog, which is the lock dialog opened by
     * screenLockDialog. It returns the screen the click leads to: the password screen for the
     * password option, Settings for the others.
     */
    private fun choose(option: Int): Activity {
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(option).performClick()
        return driver.settle()
    }

    /** Taps the keypad: a digit, or '<' for backspace. */
    private fun type(activity: Activity, keys: String): Activity {
        // '<' maps to backspace, and any other character is taken as a digit, so '7' - '0' = 7
        // picks digits[7]. All keys are tapped before a single settle, so only the screen after
        // the last key is returned.
        keys.forEach { activity.findViewById<View>(if (it == '<') R.id.imagebutton_backspace else digits[it - '0']).performClick() }
        return driver.settle()
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()
    /**
     * action and error read the password screen's two text lines: the prompt, and the message
     * below it.
     */
    private fun action(activity: Activity) = text(activity, R.id.textview_screen_lock_password_action)
    private fun error(activity: Activity) = text(activity, R.id.textview_screen_lock_password_message)

    @Test
    fun passwordIsDefinedConfirmedAndAskedAtTheNextStart() {
        val settings = screenLockDialog(driver.start())
        // The keyguard is not set secure in this test, so the system option is hidden; the next
        // test sets it and sees the option shown.
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.radiobutton_screen_lock_system).visibility)
        var lock = choose(R.id.radiobutton_screen_lock_password)
        assertEquals("Define a 4-digit password", action(lock))
        // Four digits move the screen on to confirmation without any button press.
        lock = type(lock, "1234")
        assertEquals("Confirm the password", action(lock))
        assertEquals("Passwords don't match", error(type(lock, "1243")))
        // The wrong confirmation stays in the field, so four backspaces clear it. A matching
        // confirmation closes the lock screen and returns the same Settings activity.
        assertEquals(settings, type(lock, "<<<<1234"))
        assertEquals("Screen lock: Password", text(settings, R.id.textview_settings_screen_lock))
        // The choice is stored as the ScreenLock.Id int, and the password is stored as the typed
        // digits under its own key.
        assertEquals(ScreenLock.Id.PASSWORD, prefs.getInt("SCREEN_LOCK", -1))
        assertEquals("1234", prefs.getString("SCREEN_LOCK_PASSWORD", null))

        // Because a password lock is stored, restart shows the lock screen before anything else.
        lock = driver.restart()
        assertEquals("Unlock the app", action(lock))
        assertEquals("Wrong password", error(type(lock, "9999")))
        // Only the right password lets the start go on to the main screen.
        assertTrue(type(lock, "<<<<1234") is MainTabbedActivity)
        // A start whose intent carries other extras asks again, though the apps are loaded.
        assertEquals("Unlock the app", action(driver.start(driver.launcherIntent().putExtra("profile", 1))))
    }

    @Test
    fun systemLockShowsTheDeviceCredentialScreenAtStart() {
        // Robolectric's keyguard shadow reports a secure device only when told to; both flags are
        // set so the app offers the system option.
        val keyguard = shadowOf(driver.app.getSystemService(KeyguardManager::class.java))
        keyguard.setIsKeyguardSecure(true)
        keyguard.setIsDeviceSecure(true)
        val settings = screenLockDialog(driver.start())
        assertEquals(View.VISIBLE, ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.radiobutton_screen_lock_system).visibility)
        choose(R.id.radiobutton_screen_lock_system)
        assertEquals("Screen lock: System screen lock", text(settings, R.id.textview_settings_screen_lock))
        assertEquals(ScreenLock.Id.SYSTEM, prefs.getInt("SCREEN_LOCK", -1))

        // With SYSTEM stored, the start stops at the splash and hands one intent out of the app:
        // the confirm-credential action.
        val splash = driver.restart()
        assertTrue(splash is SplashScreenActivity)
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, driver.outside.single().action)
        // The cancelled result and the accepted result use the same request code, and only
        // RESULT_OK moves on to the main screen.
        shadowOf(splash).callOnActivityResult(99, Activity.RESULT_CANCELED, null)
        assertEquals(splash, driver.settle())
        assertTrue(driver.result(splash, 99, Activity.RESULT_OK) is MainTabbedActivity)
    }

    @Test
    fun changeRejectsAWrongOldPasswordAndANewOneEqualToItAndNoneDropsIt() {
        // Seeds a password lock directly through Prefs, so the start asks for 1234 before the main
        // screen shows.
        Prefs.insertScreenLock(driver.app, ScreenLock(ScreenLock.Id.PASSWORD))
        Prefs.insertScreenLockPassword(driver.app, "1234")
        val settings = screenLockDialog(type(driver.start(), "1234"))
        choose(R.id.radiobutton_screen_lock_password)
        // Here the positive button is pressed after the radio button, and the following settle
        // returns the password screen in change mode.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var lock = driver.settle()
        assertEquals("Enter your current password", action(lock))
        // The change flow checks the current password first, then asks for a new one, then asks
        // for confirmation.
        assertEquals("Wrong password", error(type(lock, "0000")))
        lock = type(lock, "<<<<1234")
        assertEquals("Define the new password", action(lock))
        // Retyping the current password as the new one is refused with its own message, and the
        // digits stay in the field.
        assertEquals("The new password is the same as the current one", error(type(lock, "1234")))
        // A fifth digit is not taken.
        assertEquals("1234", text(type(lock, "5"), R.id.edittext_screen_lock_password))
        lock = type(lock, "<<<<5678")
        assertEquals("Confirm the password", action(lock))
        assertEquals(settings, type(lock, "5678"))
        assertEquals("5678", prefs.getString("SCREEN_LOCK_PASSWORD", null))

        // Opening the dialog again from the same Settings and choosing None sets the id and also
        // removes the stored password.
        settings.findViewById<View>(R.id.textview_settings_screen_lock).performClick()
        choose(R.id.radiobutton_screen_lock_none)
        assertEquals(ScreenLock.Id.NONE, prefs.getInt("SCREEN_LOCK", -1))
        assertFalse(prefs.contains("SCREEN_LOCK_PASSWORD"))
    }

    @Test
    fun rightPasswordOpensTheShortcutsAppOrTheLastOpenedApp() {
        Prefs.insertScreenLock(driver.app, ScreenLock(ScreenLock.Id.PASSWORD))
        Prefs.insertScreenLockPassword(driver.app, "1234")
        // This intent has the shape of a shortcut's: ACTION_CREATE_SHORTCUT with the app id extra,
        // aimed at the splash.
        val shortcut = Intent(driver.app, SplashScreenActivity::class.java).setAction(Intent.ACTION_CREATE_SHORTCUT)
            .putExtra(MainTabbedActivity.EXTRA_SHORTCUT_APP_ID, App.ID.INSTAGRAM)
        // The lock comes before the shortcut's target. After the password, the start goes straight
        // to the web view for that app instead of the main screen.
        val web = type(driver.start(shortcut), "1234")
        assertTrue(web is WebViewActivity)
        assertEquals("Instagram", (web.intent.getSerializableExtra(EXTRA_APP) as App).name)

        // With OPEN_CURRENT_APP on, a fake browser is registered for the Instagram URL so the
        // outgoing VIEW intent resolves. After unlocking, the main screen shows and that URL is
        // handed out.
        Prefs.insertOpenCurrentApp(driver.app, true)
        val browser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } }
        shadowOf(driver.app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com")), browser)
        assertTrue(type(driver.restart(), "1234") is MainTabbedActivity)
        assertEquals("https://instagram.com", driver.outside.single().dataString)
    }
}
