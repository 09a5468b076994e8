/*
 * Drives the web view screen the way a user reaches it: search the main screen for Myspace, tap
 * its tile, then act on the page through the shadows of the web view and its two clients. The
 * tests cover loading, pull to refresh, Back through history, pinning a shortcut, the
 * no-connection placeholder, the upload chooser with its chosen-app receiver, and page requests
 * for location, pop-ups, downloads and full-screen video. Steps that raise a runtime permission
 * request call allow straight after, and install registers fake activities so outgoing intents
 * resolve.
 */
package br.com.meldedex.allinone

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ShortcutManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Environment
import android.os.Message
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.meldedex.allinone.view.customView.MySwipeRefreshLayout
import br.com.meldedex.allinone.view.customView.webview.MyWebChromeClient
import br.com.meldedex.allinone.view.customView.webview.MyWebView
import br.com.meldedex.allinone.view.mainTabbed.MainTabbedActivity
import br.com.meldedex.allinone.view.webview.WebViewActivity
import br.com.meldedex.allinone.view.widget.LoadingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File

/** The web view screen and the upload chooser's receiver. */
@RunWith(RobolectricTestRunner::class)
class WebViewTest {
    private val driver = AppDriver()

    @Test
    fun myspaceFromTheMainScreenLoadsRefreshesGoesBackAndAddsAShortcut() {
        val web = openMyspace()
        assertTrue(web is WebViewActivity)
        val webView = web.findViewById<MyWebView>(R.id.myWebView)
        // The tile loads the App's URL with https added, titles the bar with the app name, and
        // shows a LoadingDialog until onPageFinished.
        assertEquals("https://myspace.com", shadowOf(webView).lastLoadedUrl)
        assertEquals("Myspace", (web as WebViewActivity).supportActionBar!!.title)
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading is LoadingDialog && loading.isShowing)
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://myspace.com")
        assertFalse(loading.isShowing)

        pull(webView.parent as MySwipeRefreshLayout)
        // pull calls the layout's refresh listener directly, so one pull gives one reload.
        assertEquals(1, shadowOf(webView).reloadInvocations)

        shadowOf(web).clickMenuItem(R.id.menu_webview_add_shortcut)
        // The shortcut is read only after allow answers the permission request raised by the menu
        // item.
        allow(web)
        val pinned = web.getSystemService(ShortcutManager::class.java).pinnedShortcuts.single()
        assertEquals("30" to "Myspace", pinned.id to pinned.shortLabel)

        shadowOf(webView).pushEntryToHistory("https://myspace.com")
        shadowOf(webView).pushEntryToHistory("https://myspace.com/music")
        // With two history entries, Back goes back in the page and keeps the same activity; the
        // second Back returns to the main screen.
        assertSame(web, driver.back(web))
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertTrue(driver.back(web) is MainTabbedActivity)
    }

    @Test
    fun noConnectionPlaceholderReloadsOnTapAndPull() {
        val web = openMyspace()
        val webView = web.findViewById<MyWebView>(R.id.myWebView)
        // The four-argument error with the disconnected description shows the placeholder, hides
        // the content and closes the loading dialog.
        shadowOf(webView).webViewClient.onReceivedError(webView, -2, "net::ERR_INTERNET_DISCONNECTED", "https://myspace.com")
        val placeholder = web.findViewById<View>(R.id.layout_webview_placeholder)
        assertEquals(listOf("No connection", "Check your internet connection. Tap or pull down to try again."), texts(placeholder))
        assertFalse(web.findViewById<View>(R.id.layout_webview_content).isShown)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        // A tap and a pull each reload once, giving two reloads in all.
        web.findViewById<View>(R.id.layout_placeholder_views).performClick()
        pull(web.findViewById(R.id.swiperefresh_placeholder))
        assertEquals(2, shadowOf(webView).reloadInvocations)
        var cancelled = false
        // The client is called with a null SslError and still answers with cancel.
        shadowOf(webView).webViewClient.onReceivedSslError(webView, object : SslErrorHandler() { override fun cancel() { cancelled = true } }, null)
        assertTrue(cancelled)
        // A new page start and finish brings the web view back and hides the placeholder.
        shadowOf(webView).webViewClient.onPageStarted(webView, "https://myspace.com", null)
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://myspace.com")
        assertFalse(placeholder.isShown)
        assertTrue(webView.isShown)
    }

    @Test
    fun uploadChooserResultReachesThePageAndTheChosenAppIsLogged() {
        val gallery = ComponentName("com.example.gallery", "com.example.gallery.Pick")
        // The gallery is installed with a label, which is what the chosen-app log prints later.
        // Its ACTION_PICK filter for any type puts it among the chooser's initial intents.
        install(gallery, "Gallery", IntentFilter(Intent.ACTION_PICK, "*/*"))
        val web = openMyspace()
        val webView = web.findViewById<MyWebView>(R.id.myWebView)
        var uploaded: Array<Uri>? = null
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, ValueCallback { uploaded = it }, params("image/png"))
        allow(web)
        // peekNextStartedActivityForResult leaves the intent queued. The chooser then gets its
        // result through driver.result with request code 1.
        val chooser = shadowOf(web).peekNextStartedActivityForResult().intent
        assertEquals(Intent.ACTION_CHOOSER to "Choose a file", chooser.action to chooser.getStringExtra(Intent.EXTRA_TITLE))
        assertEquals("image/*", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)

        val photo = Uri.parse("content://media/external/images/7")
        driver.result(web, 1, Activity.RESULT_OK, Intent().setData(photo))
        // The picked Uri reaches the ValueCallback that was passed to onShowFileChooser.
        assertEquals(listOf(photo), uploaded!!.toList())

        assertTrue(gallery in chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.map { (it as Intent).component })
        // The chooser carries an IntentSender; sending it with EXTRA_CHOSEN_COMPONENT mirrors what
        // the system does after the user picks an app.
        chooser.getParcelableExtra<IntentSender>(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER)!!
            .sendIntent(web, 0, Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, gallery), null, null)
        // Robolectric hands explicit broadcasts only to receivers with intent filters: deliver it as the system does.
        val sent = shadowOf(driver.app).broadcastIntents.last()
        (Class.forName(sent.component!!.className).newInstance() as BroadcastReceiver).onReceive(web, sent)
        // The receiver logs the chosen app's label under this tag.
        assertEquals("Gallery", ShadowLog.getLogsForTag("Selected Application: ").single().msg)

        // Where no photo file can be made, the older chooser still opens, without the camera.
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }, "AllSocialNetworks").writeText("")
        (shadowOf(webView).webChromeClient as MyWebChromeClient).openFileChooser(ValueCallback<Uri> {}, "image/*", "")
        // openFileChooser is the single-Uri entry point, and it too waits for a permission answer
        // before starting the chooser.
        allow(web)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(web).peekNextStartedActivityForResult().intent.action)
    }

    @Test
    fun pageAsksForLocationOpensAPopUpHandsOutADownloadAndPlaysFullScreen() {
        val web = openMyspace()
        val webView = web.findViewById<MyWebView>(R.id.myWebView)
        val chrome = shadowOf(webView).webChromeClient
        var allowed: Boolean? = null
        // The location callback is not called while the permission request is pending; after allow
        // grants it, the callback receives allow as true.
        chrome.onGeolocationPermissionsShowPrompt("https://myspace.com/", GeolocationPermissions.Callback { _, allow, _ -> allowed = allow })
        assertNull(allowed)
        allow(web)
        assertEquals(true, allowed)

        val transport = webView.WebViewTransport()
        // onCreateWindow returns true and shows the new web view, already attached, in an
        // AlertDialog with a Close button; the transport in the message receives that web view.
        assertTrue(chrome.onCreateWindow(webView, false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, transport)))
        val popup = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(popup.isShowing)
        assertEquals("Close", popup.getButton(AlertDialog.BUTTON_NEGATIVE).text.toString())
        assertTrue(transport.webView!!.parent != null)
        popup.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // idle lets the dismissal run on the main looper before the check.
        driver.idle()
        assertFalse(popup.isShowing)
        // The browser button before the pop-up has a page, or a renderer the system reclaims, closes it.
        val reclaimed = object : RenderProcessGoneDetail() { override fun didCrash() = false; override fun rendererPriorityAtExit() = 0 }
        // Each close action receives the pop-up dialog and the pop-up's own web view, so the
        // renderer-gone case goes through that view's client.
        for (close in listOf<(AlertDialog, WebView) -> Unit>({ p, _ -> p.getButton(AlertDialog.BUTTON_NEUTRAL).performClick() },
                { _, w -> shadowOf(w).webViewClient.onRenderProcessGone(w, reclaimed) })) {
            val window = webView.WebViewTransport()
            chrome.onCreateWindow(webView, false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, window))
            close(ShadowAlertDialog.getLatestAlertDialog(), window.webView!!)
            driver.idle()
            assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        }

        install(ComponentName("com.example.browser", "com.example.browser.Main"), "Browser", IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("https") })
        // The download leaves the app as a VIEW intent for the file URL, resolved by the browser
        // installed just before; single filters on the action because outside may hold other
        // intents.
        shadowOf(webView).downloadListener.onDownloadStart("https://myspace.com/song.mp3", "", "", "audio/mpeg", 1L)
        driver.settle()
        assertEquals(Uri.parse("https://myspace.com/song.mp3"), driver.outside.single { it.action == Intent.ACTION_VIEW }.data)

        // The full-screen view is added to the window's decor view, and hiding it removes the view
        // and calls the callback.
        val video = View(web)
        var hidden = false
        chrome.onShowCustomView(video, WebChromeClient.CustomViewCallback { hidden = true })
        assertSame(web.window.decorView, video.parent)
        chrome.onHideCustomView()
        assertNull(video.parent)
        assertTrue(hidden)
    }

    private fun openMyspace(): Activity {
        val main = driver.start()
        // Typing in the search box filters the tiles, and idle lets the filter run before tile
        // looks up Myspace.
        main.findViewById<EditText>(R.id.searchedittext_main_tabbed).setText("Myspace")
        driver.idle()
        tile(main.window.decorView, "Myspace").performClick()
        return driver.settle()
    }

    /** The user allows what the system's permission dialog asks for. */
    private fun allow(web: Activity) = shadowOf(web).lastRequestedPermission.let {
        // Grants every permission of the last request under its own request code, as the system
        // dialog would after the user allows.
        web.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, IntArray(it.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
    }

    private fun install(activity: ComponentName, label: String, filter: IntentFilter) {
        val pm = shadowOf(driver.app.packageManager)
        // The package gets an application label so the chooser and the log can name it.
        // CATEGORY_DEFAULT is added to the filter, which is changed in place, because implicit
        // activity starts match only filters that have it.
        pm.installPackage(PackageInfo().apply { packageName = activity.packageName; applicationInfo = ApplicationInfo().apply { packageName = activity.packageName; nonLocalizedLabel = label } })
        pm.addActivityIfNotPresent(activity)
        pm.addIntentFilterForActivity(activity, filter.apply { addCategory(Intent.CATEGORY_DEFAULT) })
    }

    /**
     * A single-file open for one MIME type, without capture; createIntent returns a GET_CONTENT
     * intent.
     */
    private fun params(type: String) = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf(type)
        override fun isCaptureEnabled() = false
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
    }

    /** The user pulls [layout] down: it calls its refresh listener. */
    private fun pull(layout: SwipeRefreshLayout) =
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}
