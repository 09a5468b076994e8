/*
 * Sets up a WebView that lives inside a host Activity. createClients installs a chrome client
 * chosen by an app id, plus a MyWebViewClient. applySettings enables JavaScript, DOM storage,
 * cookies, geolocation and a download handler. The constructor casts the Context to Activity, so
 * the view must be inflated with an Activity context. Both lateinit listeners must be set before
 * use: myWebViewClientListener before createClients, and listener before the first scroll change.
 * Touch and over-scroll handling switch an enclosing SwipeRefreshLayout off and on, and scroll
 * changes are counted per direction to report sustained scrolling.
 */
package br.com.meldedex.allinone.view.customView.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.URLUtil
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import br.com.meldedex.allinone.BuildConfig
import br.com.meldedex.allinone.app.AppConstants
import br.com.meldedex.allinone.model.app.App
import br.com.meldedex.allinone.shared.extensions.hasActivityToResolveIntent

@SuppressLint("HardwareIds", "SetJavaScriptEnabled")
class MyWebView(context: Context, attrs: AttributeSet?): WebView(context, attrs) {

    interface Listener {
        fun onWebViewScrollDown()
        fun onWebViewScrollUp()
    }

    companion object {
        /**
         * Clears cookies from the shared CookieManager, not navigation history. From Lollipop the
         * asynchronous removeAllCookies is used with no completion callback, so the removal may
         * still be running when this returns. Older versions use the synchronous call.
         */
        fun clearHistory(context: Context) {
            CookieSyncManager.createInstance(context)
            val cookieManager = CookieManager.getInstance()
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeAllCookies(null)
            }
            else {
                cookieManager.removeAllCookie()
            }
        }
    }

    enum class ScrollDirection {
        DOWN, UP
    }

    private var gestureDetector: GestureDetector? = null
    /**
     * Counts consecutive onScrollChanged calls in currentScrollDirection and is reset to 0 each
     * time the direction flips.
     */
    private var scrollCount = 0
    var errorCode: Int? = null
    private var currentScrollDirection: ScrollDirection? = null
    /**
     * Evaluated at construction, so a context that is not an Activity throws ClassCastException
     * here.
     */
    private var activity: Activity = context as Activity
    lateinit var listener: MyWebView.Listener
    lateinit var myWebViewClientListener: MyWebViewClient.Listener

    /**
     * App.ID.INSTAGRAM gets MyWebChromeClient and every other id gets the full-screen variant.
     * This reads myWebViewClientListener, so that property must be assigned before the call or it
     * throws UninitializedPropertyAccessException.
     */
    fun createClients(socialMediaId: Int) {
        when(socialMediaId) {
            App.ID.INSTAGRAM -> {
                this.webChromeClient = MyWebChromeClient(context)
            }
            else -> {
                this.webChromeClient = MyWebChromeClientWithFullScreen(context)
            }
        }
        this.webViewClient = MyWebViewClient(context, myWebViewClientListener)
    }

    /**
     * Zoom is disabled both as on-screen controls and as gesture support. Wide viewport together
     * with overview mode makes pages lay out at their declared width, scaled to fit the view.
     */
    fun applySettings() {
        /**
         * DISABLE zoom
         */
        this.settings.builtInZoomControls = false
        this.settings.databaseEnabled = true
        this.settings.displayZoomControls = false
        this.settings.domStorageEnabled = true
        this.settings.javaScriptEnabled = true
        this.settings.javaScriptCanOpenWindowsAutomatically = true
        this.settings.setSupportMultipleWindows(true)
        this.settings.loadsImagesAutomatically = true
        this.overScrollMode = OVER_SCROLL_IF_CONTENT_SCROLLS

        this.settings.setGeolocationEnabled(true)
        this.settings.setGeolocationDatabasePath(context.filesDir.path)
        this.settings.loadWithOverviewMode = true
        this.settings.setNeedInitialFocus(false)
        this.settings.setSupportZoom(false)
        this.settings.useWideViewPort = true

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.isNestedScrollingEnabled = true
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // In compatibility mode the WebView decides which insecure subresources it may still
            // load on HTTPS pages, rather than blocking all of them.
            this.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        // Remote content debugging is switched on only when the build type equals the debug
        // constant, and only from KitKat, where the API exists.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && AppConstants.BuildTypes.DEBUG == BuildConfig.BUILD_TYPE) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookie acceptance is set per WebView and is available only from
            // Lollipop.
            cookieManager.setAcceptThirdPartyCookies(this, true)
        }

        this.settings.setLightTouchEnabled(false)

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Bound priority keeps the renderer at the host's importance; true waives that
            // priority while the view is not visible.
            this.setRendererPriorityPolicy(RENDERER_PRIORITY_BOUND, true)
        }
        this.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Hardware layer from KitKat, software layer below it.
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } else {
            @Suppress("DEPRECATION")
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }

        isSaveEnabled = true
        setSaveFromParentEnabled(true)

        // Every download the page starts is routed to processDownload instead of being fetched
        // inside the WebView.
        setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            processDownload(url, userAgent, contentDisposition, mimetype, contentLength)
        }
        this.isLongClickable = true
    }

    private fun processDownload(url: String, userAgent: String, contentDisposition: String, mimetype: String, contentLength: Long) {
        // The URL is handed to an external app with ACTION_VIEW only when some activity resolves
        // it; otherwise nothing happens and no message is shown.
        if(activity.hasActivityToResolveIntent(url)) {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            activity.startActivity(intent)
        }
    }

    private fun setupDownloadManager(url: String, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        val request = DownloadManager.Request(Uri.parse(url))
        request.setMimeType(mimetype)

        val cookies = CookieManager.getInstance().getCookie(url)
        request.addRequestHeader("cookie", cookies)
        request.addRequestHeader("User-Agent", userAgent)
        request.setDescription("Downloading file...")
        request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype))
        request.allowScanningByMediaScanner()
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            URLUtil.guessFileName(url, contentDisposition, mimetype)
        )
        val dm = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        dm.enqueue(request)
        Toast.makeText(activity, "Downloading File", Toast.LENGTH_LONG).show()
    }

    /**
     * A clamped scroll means the content reached an edge. Re-enabling the parent
     * SwipeRefreshLayout then lets pull-to-refresh act, undoing the disable made in onTouchEvent.
     */
    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)

        if(clampedX || clampedY) {
            val parent = this.parent
            if(parent is SwipeRefreshLayout) {
                parent.isEnabled = true
            }
        }
    }

    /**
     * Each touch-down disables the parent SwipeRefreshLayout so the page's own scrolling takes the
     * gesture. Returning true always, whatever super returned, makes this view consume every touch
     * sequence.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val parent = this.parent
                if(parent is SwipeRefreshLayout) {
                    parent.isEnabled = false
                }
            }
        }

        return true
    }

    /**
     * Down is reported once 20 consecutive downward changes have been seen, and again on each
     * later one (21st, 22nd, and so on). Up needs 40, or fires at once when scrollY reaches 0; for
     * example, a single upward change from 5 to 0 calls onWebViewScrollUp. A change with equal
     * scrollY updates neither counter.
     */
    override fun onScrollChanged(scrollX: Int, scrollY: Int, oldX: Int, oldY: Int) {
        if (scrollY > oldY) {
            if (currentScrollDirection != ScrollDirection.DOWN) {
                scrollCount = 0
                currentScrollDirection = ScrollDirection.DOWN
            }
            scrollCount += 1
            if (scrollCount >= 20) {
                // The listener must be assigned by now, because it is lateinit and read here.
                activity.runOnUiThread { listener.onWebViewScrollDown() }
            }
        } else if (scrollY < oldY) {
            if (currentScrollDirection != ScrollDirection.UP) {
                scrollCount = 0
                currentScrollDirection = ScrollDirection.UP
            }
            scrollCount += 1
            if (scrollCount >= 40 || (scrollY == 0)) {
                activity.runOnUiThread { listener.onWebViewScrollUp() }
            }
        }

        super.onScrollChanged(scrollX, scrollY, oldX, oldY)
    }
}
