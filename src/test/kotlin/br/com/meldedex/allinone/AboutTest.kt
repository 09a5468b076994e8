package br.com.meldedex.allinone

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.widget.TextView
import br.com.meldedex.allinone.view.about.AboutActivity
import br.com.meldedex.allinone.view.test.TestColorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The About screen, from the main screen's menu, and the colour test screen. */
@RunWith(RobolectricTestRunner::class)
class AboutTest {
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh driver whose init
     * resets the process-wide singletons.
     */
    private val driver = AppDriver()
    /**
     * The store page that the share text ends with, and that the rate row opens when only a web
     * handler exists.
     */
    private val store = "https://play.google.com/store/apps/details?id=br.com.meldedex.allinone"

    @Test
    fun aboutShowsTheVersionRatesInTheStoreAppSharesAndOpensThePrivacyPolicy() {
        handler("market")
        handler("https")
        val about = openAbout()
        assertEquals("Version 1.0", about.findViewById<TextView>(R.id.textview_about_app_version).text.toString())

        // With a market handler installed, rating goes straight to the store app's details link
        // for the package.
        assertEquals(Uri.parse("market://details?id=br.com.meldedex.allinone"), click(about, R.id.textview_about_rate).data)
        val share = click(about, R.id.textview_about_share)
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        // The chooser carries the real share intent as its EXTRA_INTENT, and that intent holds the
        // subject and text.
        val sent = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("All in One", sent.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.let { it.startsWith("All in One") && it.endsWith(store) })
        assertEquals(Uri.parse("https://www.example.com/privacy-policy"), click(about, R.id.textview_about_privacy_policy).data)
    }

    @Test
    fun withoutTheStoreAppRateOpensTheStorePageAndWithoutABrowserBothShowTheNoBrowserDialog() {
        val about = openAbout()
        for (id in listOf(R.id.textview_about_rate, R.id.textview_about_privacy_policy)) {
            about.findViewById<TextView>(id).performClick()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertTrue(dialog.isShowing)
            assertEquals(listOf("No browser found", "Install a web browser to open this link.", "OK"), texts(dialog.window!!.decorView))
            dialog.dismiss()
        }
        // Neither tap sent any intent out of the app, since nothing could handle it.
        assertTrue(driver.outside.isEmpty())
        handler("https")
        assertEquals(Uri.parse(store), click(about, R.id.textview_about_rate).data)
    }

    @Test
    fun colourTestScreenShowsItsLayout() {
        val screen = driver.start(Intent(driver.app, TestColorActivity::class.java))
        assertEquals(listOf("Light", "Medium", "Dark"), texts(screen.window.decorView))
    }

    private fun openAbout(): Activity {
        val main = driver.start()
        shadowOf(main).clickMenuItem(R.id.menu_main_about)
        return driver.settle().also { assertTrue(it is AboutActivity) }
    }

    /** Taps [id] and returns the intent it sent out of the app. */
    private fun click(about: Activity, id: Int): Intent {
        about.findViewById<TextView>(id).performClick()
        driver.settle()
        // Removing the latest intent leaves the list holding only intents not yet checked.
        return driver.outside.removeAt(driver.outside.size - 1)
    }

    /** Installs an app that views [scheme] links. */
    private fun handler(scheme: String) {
        val activity = ComponentName("com.example.$scheme", "com.example.$scheme.View")
        shadowOf(driver.app.packageManager).addActivityIfNotPresent(activity)
        shadowOf(driver.app.packageManager).addIntentFilterForActivity(activity,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme(scheme) })
    }
}
