/*
 * Tests the web view screen's client rules directly. It starts WebViewActivity with an App extra
 * and calls its WebViewClient through Robolectric's shadow instead of loading real pages. It
 * covers which URLs are taken out of the page and handed to other apps, which load errors only
 * close the loading dialog and which show the no-connection placeholder, and what the screen shows
 * when no app is passed. The request and error helpers build minimal objects so the callback
 * overloads can be called with chosen values.
 */
package br.com.meldedex.allinone

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.meldedex.allinone.model.app.App
import br.com.meldedex.allinone.view.customView.webview.MyWebView
import br.com.meldedex.allinone.view.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.Serializable

/** The rules the web view screen rests on: MyWebViewClient's URL overrides and error routing, PlaceholderHelper. */
@RunWith(RobolectricTestRunner::class)
class WebViewRulesTest {
    private val driver = AppDriver()
    /**
     * The title and body the placeholder shows for a lost connection, in the order texts returns
     * them.
     */
    private val noConnection = listOf("No connection", "Check your internet connection. Tap or pull down to try again.")

    @Test
    fun datingAppLoadsWithoutPullToRefreshAndLinksToOtherAppsLeaveThePage() {
        val web = open(App(App.ID.TINDER, "Tinder", "tinder.com"))
        val webView = web.findViewById<MyWebView>(R.id.myWebView)
        assertEquals("https://tinder.com", shadowOf(webView).lastLoadedUrl)
        // For this app the web view is not wrapped in a swipe refresh layout, so no pull reaches
        // it.
        assertFalse(webView.parent is SwipeRefreshLayout)

        val mail = ComponentName("com.example.mail", "com.example.mail.Compose")
        // Only the mail activity is registered, so of the five non-web URLs only mailto can be
        // handed out.
        shadowOf(driver.app.packageManager).addActivityIfNotPresent(mail)
        shadowOf(driver.app.packageManager).addIntentFilterForActivity(mail,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("mailto") })
        val client = shadowOf(webView).webViewClient
        // handed out when an app takes it, cancelled either way
        for (url in listOf("mailto:team@example.com", "tel:5550100", "intent://scan/#Intent;end", "market://details?id=x", "reddit://r/all"))
            assertTrue(url, client.shouldOverrideUrlLoading(webView, request(url)))
        // A plain https link on the same site stays in the web view.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://tinder.com/app")))
        driver.settle()
        // All five links are cancelled, yet outside records only the mailto intent, because no app
        // was registered for the others.
        assertEquals(listOf(Uri.parse("mailto:team@example.com")), driver.outside.map { it.data })
    }

    @Test
    fun onlyADisconnectionOrNoNetworkShowsTheNoConnectionPlaceholder() {
        val web = open(App(App.ID.MYSPACE, "Myspace", "myspace.com"))
        val webView = web.findViewById<MyWebView>(R.id.myWebView)
        val client = shadowOf(webView).webViewClient
        val loading = ShadowDialog.getLatestDialog()
        val placeholder = web.findViewById<View>(R.id.layout_webview_placeholder)

        // a resource on the mis-encoded host is loaded from .com instead, and its failure is not reported
        client.onLoadResource(webView, "https://myspace.xn--com-9o0a/music")
        assertEquals("https://myspace.com/music", shadowOf(webView).lastLoadedUrl)
        client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://myspace.xn--com-9o0a/")
        assertTrue(loading.isShowing)

        // A lookup error on the real host, while the network still has its capabilities, only
        // closes the loading dialog and leaves the placeholder hidden.
        client.onReceivedError(webView, request("https://myspace.com/x"), error(-2, "net::ERR_NAME_NOT_RESOLVED"))
        assertFalse(loading.isShowing)
        assertFalse(placeholder.isShown)

        val connectivity = web.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Capabilities without any flag make the active network look unconnected, so the same
        // error code now shows the no-connection placeholder and hides the web view.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance())
        client.onReceivedError(webView, request("https://myspace.com/x"), error(-2, "net::ERR_NAME_NOT_RESOLVED"))
        assertEquals(noConnection, texts(placeholder))
        assertFalse(webView.isShown)
    }

    @Test
    fun startedWithoutAnAppTheScreenShowsFailedToLoadWithoutReloadOrShortcut() {
        val web = open(null)
        val placeholder = web.findViewById<View>(R.id.layout_webview_placeholder)
        // The texts differ from the no-connection pair, and the placeholder cannot be tapped or
        // pulled.
        assertEquals(listOf("Failed to load", "The page could not be loaded."), texts(placeholder))
        assertFalse(web.findViewById<View>(R.id.layout_placeholder_views).hasOnClickListeners())
        assertFalse(web.findViewById<SwipeRefreshLayout>(R.id.swiperefresh_placeholder).isEnabled)
        assertNull(web.findViewById(R.id.myWebView))
        assertFalse(web.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_webview_add_shortcut).isVisible)
    }

    /** Starts the web view screen as WebViewHelper does. */
    private fun open(app: App?): WebViewActivity = driver.start(Intent(driver.app, WebViewActivity::class.java)
        .apply { app?.let { putExtra(WebViewActivity.EXTRA_APP, it as Serializable) } }) as WebViewActivity

    /**
     * Every request is a main-frame GET with a gesture and no redirect; only the URL varies.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * Lets a test choose the code and description that the onReceivedError overload taking a
     * WebResourceError reads.
     */
    private fun error(code: Int, description: String) = object : WebResourceError() {
        override fun getErrorCode() = code
        override fun getDescription() = description
    }
}
