/*
 * Follows a home-screen shortcut from creation to use. A long press on a catalogue tile opens a
 * menu whose third item pins a shortcut, and the pinned shortcut's intent is then started as a
 * launcher would. The shortcut targets the splash screen, which opens the web view for its app and
 * counts one use per start, both while the catalogue is loaded and after it has been emptied.
 */
package br.com.meldedex.allinone

import android.app.AlertDialog
import android.content.pm.ShortcutManager
import android.view.View
import android.view.ViewGroup
import br.com.meldedex.allinone.model.app.App
import br.com.meldedex.allinone.view.splash.SplashScreenActivity
import br.com.meldedex.allinone.view.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The home-screen shortcut. */
@RunWith(RobolectricTestRunner::class)
class ShortcutTest {

    @Test
    fun pinnedShortcutStartsTheSplashWhichOpensItsApp() {
        val driver = AppDriver()
        // A device grants this normal permission at install, as the manifest asks for it.
        shadowOf(driver.app).grantPermissions("com.android.launcher.permission.INSTALL_SHORTCUT")
        val main = driver.start()
        // find searches the recycler view with a predicate on each item's tag, so it only matches
        // items that carry their App as tag.
        find(main.findViewById(R.id.recyclerview_all)) { (it.tag as? App)?.name == "Facebook" }!!.performLongClick()
        val menu = ShadowDialog.getLatestDialog() as AlertDialog
        // Item 2 is checked by label before the test clicks it by position.
        assertEquals("Add shortcut", menu.listView.adapter.getItem(2).toString())
        shadowOf(menu).clickOnItem(2)
        val shortcut = main.getSystemService(ShortcutManager::class.java).pinnedShortcuts.single()
        assertEquals("Facebook", shortcut.shortLabel)
        assertEquals(SplashScreenActivity::class.java.name, shortcut.intent!!.component!!.className)

        val screen = driver.start(shortcut.intent!!)
        assertTrue(screen is WebViewActivity)
        assertEquals("Facebook", (screen.intent.extras!!.get(WebViewActivity.EXTRA_APP) as App).name)
        // Each start through the shortcut adds one to numberOfUses: 1 here, and 2 after the second
        // start.
        assertEquals(1, driver.app.arrApps.first { it.name == "Facebook" }.numberOfUses)
        // The shortcut's intent clears the task, so Back leaves the app.
        assertTrue(main.isDestroyed)
        screen.onBackPressed()
        assertTrue(screen.isFinishing)

        // Tapped while the app is not running: the splash builds the catalogue first.
        driver.app.arrApps.clear()
        assertTrue(driver.start(shortcut.intent!!) is WebViewActivity)
        // The count reaches 2, so the use from the first start survives the catalogue being
        // emptied and rebuilt.
        assertEquals(2, driver.app.arrApps.first { it.name == "Facebook" }.numberOfUses)
    }
}
