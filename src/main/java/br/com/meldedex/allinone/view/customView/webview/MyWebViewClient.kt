/*
 * Handles navigation, page lifecycle and load errors for MyWebView, forwarding page start, page
 * finish and errors to a Listener supplied by the host. Both shouldOverrideUrlLoading overloads
 * share overrideUrlLoading, which sends mailto and tel links to other apps and stops a set of
 * app-scheme URLs from loading. Resource loads whose URL contains one specific host fragment are
 * reloaded in a ".com/" form, and errors on such URLs are not reported. Views passed to the
 * callbacks are cast to MyWebView, so this client works only when attached to one.
 */
package br.com.meldedex.allinone.view.customView.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.RequiresApi

class MyWebViewClient(val context: Context, val listener: Listener) : WebViewClient() {
    interface Listener {
        fun onWebViewClientReceivedError(myWebView: MyWebView, errorCode: Int, errorDescription: String?)
        fun onWebViewClientPageFinished(myWebView: MyWebView?)
        fun onWebViewClientPageStarted(myWebView: MyWebView?)
    }

    private var activity: Activity = context as Activity

    enum class Error(val description: String) {
        INTERNET_DISCONECTED("net::ERR_INTERNET_DISCONNECTED"),
        NAME_NOT_RESOLVED("net::ERR_NAME_NOT_RESOLVED"),
        UNKNOWN_URL_SCHEME("net::ERR_UNKNOWN_URL_SCHEME")
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        url: String?
    ): Boolean {
        if(overrideUrlLoading(url)) {
            return true
        }

        return super.shouldOverrideUrlLoading(view, url)
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // For a null request, request?.url.toString() gives the string "null", not null, so the
        // call returns false and the default handling runs.
        if(overrideUrlLoading(request?.url.toString())) {
            return true
        }

        return super.shouldOverrideUrlLoading(view, request)
    }

    /**
     * Returns true when the WebView must not load the URL itself, and false to let loading
     * continue. Matching is by substring anywhere, so a URL whose query contains "tel:" is also
     * taken over.
     */
    private fun overrideUrlLoading(url: String?): Boolean {
        if(url == null || url.isBlank())
            return false

        if(url.contains("mailto:")
            || url.contains("tel:")) {

            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // The link is consumed even when no app resolves it, so the WebView never tries to
            // load mailto or tel URLs itself.
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
            return true
        }

        // Returning true for these schemes stops the load, and no app is launched for them.
        val hasIntent = url.contains("intent://")
            || url.contains("market://")
            || url.contains("reddit://")
            || url.contains("pinterest://")
            || url.contains("medium://")

        if(hasIntent) {
            return true
        }

        return false
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        // The cast throws if this client is attached to a plain WebView.
        listener.onWebViewClientPageFinished(view as MyWebView)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)

        listener.onWebViewClientPageStarted(view as MyWebView)
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
    }

    private fun newUrlToLoad(urlFailedToLoad: String?): String? {
        if(urlFailedToLoad == null || urlFailedToLoad.isBlank()) {
            return null
        }
       return when {
            urlFailedToLoad.contains(".xn--com-9o0a/") -> urlFailedToLoad.replace(".xn--com-9o0a/", ".com/")
            else -> null
        }
    }

    /**
     * A rewritten URL replaces the whole page through loadUrl instead of being loaded as a
     * subresource, and super is skipped for it.
     */
    override fun onLoadResource(view: WebView?, url: String?) {
        val newUrl = newUrlToLoad(url)

        if (newUrl != null) {
            view?.loadUrl(newUrl)
        } else {
            super.onLoadResource(view, url)
        }
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // The default handling cancels the load.
        super.onReceivedSslError(view, handler, error)
    }

    /**
     * When the failing URL can be rewritten, the error is swallowed: the listener is not told, and
     * the rewritten URL is not loaded here.
     */
    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        val newUrl = newUrlToLoad(failingUrl)

        newUrl ?: kotlin.run {
            listener.onWebViewClientReceivedError(view as MyWebView, errorCode, description)
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError
    ) {
        // The description is a CharSequence and is turned into a String, so the listener gets the
        // same shape from both overloads. From API 23 this overload also fires for subresource
        // failures, so those reach the listener too.
        val errorCode = error.errorCode
        val description = error.description.toString()
        val failingUrl = request.url.toString()

        onReceivedError(view, errorCode, description, failingUrl)

        // Redirect to deprecated method, so you can use it in all SDK versions
    }
}
