/*
 * Checks what a tap on a tile in the All list does. When some activity handles https links, the
 * app's mobile URL is sent out as a Custom Tabs intent, a use is counted, and the Most used and
 * Recent groups refresh. Myspace and VK, and Facebook when no browser is installed, open
 * WebViewActivity instead. Offline, a tap only shows a message. An app listed in
 * ConstantsFlavor.arrSocialMediaToDisableSoon first shows a warning. Intents sent outside the app
 * are read from driver.outside.
 */
package br.com.meldedex.allinone

import android.app.AlertDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.browser.customtabs.CustomTabsIntent
import br.com.meldedex.allinone.model.app.App
import br.com.meldedex.allinone.view.mainTabbed.MainTabbedActivity
import br.com.meldedex.allinone.view.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Opening an app by a tap, and the disable-soon warning. */
@RunWith(RobolectricTestRunner::class)
class OpenAppTest {
    private val driver = AppDriver()
    private val main = driver.start()

    private fun tap(name: String) = tile(main.findViewById(R.id.recyclerview_all), name).performClick().let { driver.settle() }
    private fun uses(name: String) = driver.app.arrApps.first { it.name == name }.numberOfUses

    /**
     * Registers an activity with a VIEW filter for https in the default category, so the package
     * manager finds a browser for web links.
     */
    private fun installBrowser() {
        val browser = ComponentName("org.browser", "org.browser.Main")
        shadowOf(driver.app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(driver.app.packageManager).addIntentFilterForActivity(browser,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
    }

    @Test
    fun tapOpensAppInCustomTabsCountsItAndRefreshesGroups() {
        installBrowser()
        assertEquals(emptyList<String>(), texts(main.findViewById(R.id.layout_all_group_most_used)))
        tap("Twitter")
        val opened = driver.outside.single()
        assertEquals(Uri.parse("https://mobile.twitter.com"), opened.data)
        // The session extra marks the intent as a Custom Tabs launch rather than a plain VIEW.
        assertTrue(opened.hasExtra(CustomTabsIntent.EXTRA_SESSION))
        assertEquals(listOf("Most used", "Twitter"), texts(main.findViewById(R.id.layout_all_group_most_used)))
        assertEquals(listOf("Recent", "Twitter"), texts(main.findViewById(R.id.layout_all_group_recent)))
        // The restart shows that the use count, the last-open date and the Most used group were
        // saved.
        val again = driver.restart()
        assertEquals(1, uses("Twitter"))
        assertTrue(driver.app.arrApps.first { it.name == "Twitter" }.lastOpenedIn != null)
        assertEquals(listOf("Most used", "Twitter"), texts(again.findViewById(R.id.layout_all_group_most_used)))
    }

    @Test
    fun myspaceVkOrNoBrowserOpenInTheWebViewScreen() {
        for ((name, browser) in listOf("Facebook" to false, "Myspace" to true, "VK" to true)) {
            // Facebook runs first with no browser; a browser is then registered before Myspace and
            // VK, and addActivityIfNotPresent keeps the second call from adding it twice.
            if (browser) installBrowser()
            val screen = tap(name)
            assertTrue(screen is WebViewActivity)
            assertEquals(name, (screen.intent.extras!!.get(WebViewActivity.EXTRA_APP) as App).name)
            assertTrue(driver.back(screen) is MainTabbedActivity)
        }
        // None of the three taps sent an intent outside the app.
        assertTrue(driver.outside.isEmpty())
    }

    @Test
    fun offlineTapOnlyShowsSnackbar() {
        val cm = main.getSystemService(ConnectivityManager::class.java)
        // Empty network capabilities make the active network count as offline.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())
        // The tap leaves main in front and counts no use.
        assertTrue(tap("Twitter") === main)
        assertTrue(texts(main.window.decorView).contains("No internet connection"))
        assertTrue(driver.outside.isEmpty())
        assertEquals(0, uses("Twitter"))
    }

    @Test
    fun appListedToDisableSoonWarnsBeforeOpening() {
        // A global value, reset in finally so later tests do not see Twitter listed.
        ConstantsFlavor.arrSocialMediaToDisableSoon = intArrayOf(App.ID.TWITTER)
        try {
            installBrowser()
            tap("Twitter")
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(texts(dialog.window!!.decorView).contains("Twitter will soon stop being available in this app."))
            // Until the warning is confirmed, nothing is opened.
            assertTrue(driver.outside.isEmpty())
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            driver.settle()
            assertEquals(Uri.parse("https://mobile.twitter.com"), driver.outside.single().data)
            assertEquals(1, uses("Twitter"))
        } finally {
            ConstantsFlavor.arrSocialMediaToDisableSoon = intArrayOf()
        }
    }
}
