/*
 * Acts as the WebChromeClient for a WebViewActivity, serving page requests for file upload,
 * geolocation and new windows. For uploads, the WebView callback is stored in a static field on
 * WebViewActivity. A chooser built by IntentHelper is then started for result with request code 1
 * from the lambda handed to Permission.checkPermissions. Geolocation keeps the origin and callback
 * until that permission lambda grants them, then offers the location settings screen. New windows
 * open as a popup WebView inside an AlertDialog; mWebviewPop and popupDialog are shared with the
 * inner clients, which destroy and clear them on close or renderer loss.
 */
package br.com.meldedex.allinone.view.customView.webview

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Message
import android.provider.Settings
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout

import br.com.meldedex.allinone.R
import br.com.meldedex.allinone.app.MyApplication
import br.com.meldedex.allinone.shared.extensions.getColorEx
import br.com.meldedex.allinone.shared.extensions.isLocationEnabled
import br.com.meldedex.allinone.view.webview.WebViewActivity
import br.com.meldedex.allinone.view.widget.LoadingDialog
import br.com.meldedex.allinone.view.widget.MyAlertDialog
import br.com.meldedex.allinone.view.widget.Permission

/**
 * The init block casts context to WebViewActivity and its application context to MyApplication, so
 * constructing this with any other context throws ClassCastException.
 */
open class MyWebChromeClient(val context: Context) : WebChromeClient() {
    /**
     * Lazy, so the LoadingDialog is built only when a popup first needs it.
     */
    private val popupLoadingDialog: LoadingDialog by lazy { LoadingDialog(context) }
    private val intentHelper: IntentHelper

    private lateinit var myApplication: MyApplication
    /**
     * Origin and callback are held between the geolocation prompt and the permission result, then
     * nulled once answered so a prompt is granted at most once.
     */
    private var callback: GeolocationPermissions.Callback? = null
    private var origin: String? = null
    /**
     * Only the most recent popup is tracked; opening another window overwrites this reference.
     */
    private var mWebviewPop: WebView? = null
    private var popupDialog: AlertDialog? = null
    protected lateinit var activity: WebViewActivity

    init {
        this.intentHelper = IntentHelper(context = context)
        this.activity = context as WebViewActivity
        this.myApplication = (context.applicationContext as MyApplication)
    }

    override fun onShowFileChooser(view: WebView, filePath: ValueCallback<Array<Uri>>,
                                   fileChooserParams: FileChooserParams): Boolean {
        // Returning true below tells WebView the app owns this callback, so it must be kept until
        // a chooser result can answer it.
        WebViewActivity.mFilePathCallback = filePath
        // Accept types are set before the chooser is built so IntentHelper can use them when
        // creating its intents.
        intentHelper.acceptTypes = fileChooserParams.acceptTypes
        Permission.checkPermissions(activity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA)) { executeShowFileChooser() }
        return true
    }

    // Legacy file chooser entry points, all ending in the two-argument variant
    override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
        openFileChooser(uploadMsg, acceptType)
    }

    /**
     * Delegates with an empty accept type, so acceptTypes becomes arrayOf("") rather than an empty
     * array.
     */
    fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
        openFileChooser(uploadMsg, "")
    }

    fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String = "") {
        // The single-Uri callback goes into mUploadMessage, separate from mFilePathCallback used
        // by onShowFileChooser.
        WebViewActivity.mUploadMessage = uploadMsg
        intentHelper.acceptTypes = arrayOf(acceptType)

        Permission.checkPermissions(activity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA)) { executeOpenFileChooser() }
    }

    /**
     * The get-content intent is the chooser's main target; gallery intents and the camera intent
     * are extra options, and a null camera intent is simply left out.
     */
    private fun executeShowFileChooser() {
        val getContentIntent = intentHelper.createGetContentIntent()
        val captureIntent = intentHelper.createCameraIntent()

        val chooserIntent: Intent
        val intentArray = arrayListOf<Intent>()
        intentArray.addAll(intentHelper.galleryIntents)
        if (captureIntent != null) {
            intentArray.add(captureIntent)
        }

        chooserIntent = intentHelper.createChooserIntent(getContentIntent, intentArray)

        activity.startActivityForResult(chooserIntent, 1)
    }

    private fun executeOpenFileChooser() {
        val getContentIntent = intentHelper.createGetContentIntent()
        // Same flow as executeShowFileChooser except the camera intent comes from
        // createCameraIntentAndroid3Plus; both paths use request code 1.
        val captureIntent = intentHelper.createCameraIntentAndroid3Plus()

        val chooserIntent: Intent
        val intentArray = arrayListOf<Intent>()
        intentArray.addAll(intentHelper.galleryIntents)
        if (captureIntent != null) {
            intentArray.add(captureIntent)
        }

        chooserIntent = intentHelper.createChooserIntent(getContentIntent, intentArray)

        activity.startActivityForResult(chooserIntent, 1)
    }

    /**
     * The prompt is not answered here; origin and callback wait for the permission lambda.
     */
    override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
        this.origin = origin
        this.callback = callback

        Permission.checkPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION))
        { invokeLocationCallback() }
    }

    private fun invokeLocationCallback() {
        // Both fields must still be set, so a repeated permission callback after the first grant
        // does nothing.
        if (this.callback != null && this.origin != null) {
            // Arguments are origin, allow = true, retain = false, so WebView does not remember the
            // grant and a later request prompts again.
            this.callback?.invoke(this.origin, true, false)
            this.callback = null
            this.origin = null

            // Runs only after granting, because permission alone does not help when device
            // location is switched off.
            checkIfLocationIsEnabled()
        }
    }

    private fun checkIfLocationIsEnabled() {
        if (!context.isLocationEnabled()) {
            // The positive button opens the system location settings; the negative listener adds
            // no action.
            val openLocationSettings = DialogInterface.OnClickListener { dialog, which ->
                context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            val dismiss = DialogInterface.OnClickListener { dialog, which -> }
            MyAlertDialog.create(context,
                    titleText = context.getString(R.string.app_name),
                    messageText = context.getString(R.string.location_disabled_full_message),
                    positiveButtonText = context.getString(R.string.ok),
                    positiveColorResourceId = R.color.dark_blue,
                    positiveListener = openLocationSettings,
                    negativeButtonText = context.getString(R.string.cancel),
                    negativeColorResourceId = R.color.dark_red,
                    negativeListener = dismiss).show()
        }
    }

    override fun onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt()
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
        super.onPermissionRequest(request)
    }

    override fun onPermissionRequestCanceled(request: PermissionRequest?) {
        super.onPermissionRequestCanceled(request)
    }

    /**
     * Every new window takes the dialog path, whatever isDialog and isUserGesture say.
     */
    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        return onCreateWindowIsDialog(resultMsg)
    }

    /**
     * Adds a full-size popup WebView to the opener's parent layout and gives it this client, so
     * windows the popup opens go through the same handling.
     */
    private fun onCreateWindowDefault(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        // Default way to pop up window
        val webView = view.parent as ViewGroup
        this.mWebviewPop = WebView(this.activity)
        this.mWebviewPop?.settings?.javaScriptEnabled = true
        this.mWebviewPop?.settings?.javaScriptCanOpenWindowsAutomatically = true
        this.mWebviewPop?.settings?.domStorageEnabled = true
        this.mWebviewPop?.webChromeClient = this
        this.mWebviewPop?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                hideLoadingDialog()

                super.onPageFinished(view, url)
            }
        }
        this.mWebviewPop?.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        webView.addView(this.mWebviewPop)

        // The new WebView must be set on the transport before sendToTarget, which hands it to the
        // opener as the window's content.
        val transport = resultMsg.obj as WebView.WebViewTransport
        transport.webView = this.mWebviewPop
        resultMsg.sendToTarget()

        // Hidden by the popup's onPageFinished.
        showLoadingDialog()

        return true
    }

    /**
     * The popup is added to the opener's grandparent, and its client sends every navigation to an
     * ACTION_VIEW intent, so pages open in an external app instead of loading here.
     */
    private fun onCreateWindowExternal(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        // Open new windows in external browser
        val parentWv = view.parent as ViewGroup
        val dummyParentWv = parentWv.parent as ViewGroup
        val popupWebView = WebView(context)
        popupWebView.settings.javaScriptEnabled = true
        popupWebView.settings.javaScriptCanOpenWindowsAutomatically = true
        popupWebView.settings.domStorageEnabled = true
        dummyParentWv.addView(popupWebView)
        with(CookieManager.getInstance()) {
            setAcceptCookie(true)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                setAcceptThirdPartyCookies(popupWebView, true)
            }
        }

        val webViewTransport = resultMsg.obj as WebView.WebViewTransport
        webViewTransport.webView = popupWebView
        resultMsg.sendToTarget()

        popupWebView.webChromeClient = object : WebChromeClient() {
            override fun onCloseWindow(window: WebView?) {
                // Removes the grandparent's last child, which is the popup only if nothing was
                // added after it.
                dummyParentWv.removeViewAt(dummyParentWv.childCount - 1)
            }
        }

        popupWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                context.startActivity(intent)

                return true
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // A null request returns false, so WebView loads it itself.
                if (request == null) {
                    return false
                }

                val intent = Intent(Intent.ACTION_VIEW, request.url)
                context.startActivity(intent)

                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }
        }

        return true
    }

    /**
     * Builds the popup WebView without scrollbars and with clients that share this class's popup
     * state.
     */
    private fun onCreateWindowIsDialog(resultMsg: Message): Boolean {
        this.mWebviewPop = WebView(context)
        this.mWebviewPop?.settings?.javaScriptEnabled = true
        this.mWebviewPop?.settings?.domStorageEnabled = true
        this.mWebviewPop?.isVerticalScrollBarEnabled = false
        this.mWebviewPop?.isHorizontalScrollBarEnabled = false
        this.mWebviewPop?.webViewClient = PopUpWebViewClient()
        this.mWebviewPop?.webChromeClient = PopUpWebChromeClient()

        // The neutral button opens the popup's current URL externally, then tears the popup down.
        val actionExternalBrowser = DialogInterface.OnClickListener { dialog, which ->
            // Redirect to the external browser.
            val url = this.mWebviewPop?.url?.let { Uri.parse(it) }
            val browserIntent = Intent(Intent.ACTION_VIEW, url)
            // The browser is started only when the popup has a URL that some activity can handle.
            if (url != null && browserIntent.resolveActivity(context.packageManager) != null) {
                context.startActivity(browserIntent)
            }

            this.mWebviewPop?.destroy()
            this.popupDialog?.dismiss()
        }
        val actionCancel = DialogInterface.OnClickListener { dialog, which ->
            this.mWebviewPop?.destroy()
            this.popupDialog?.dismiss()
        }
        this.popupDialog = AlertDialog.Builder(context)
                .setView(this.mWebviewPop)
                .setNegativeButton(context.getString(R.string.close), actionCancel)
                .setNeutralButton(context.getString(R.string.globe_icon), actionExternalBrowser)
                .create()
        // Dismiss and cancel listeners destroy the WebView however the dialog closes, including
        // back press or outside touch.
        popupDialog?.setOnDismissListener {
            this.mWebviewPop?.destroy()
        }
        popupDialog?.setOnCancelListener {
            this.mWebviewPop?.destroy()
        }
        // Button colour is set on show because getButton returns a button only once the dialog has
        // been shown.
        popupDialog?.setOnShowListener {
            popupDialog?.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(context.getColorEx(R.color.dark_red))
        }
        popupDialog!!.show()
        // AlertDialog can mark its window as not taking input-method focus when its view is not a
        // text editor; clearing both flags after show lets the soft keyboard reach fields in the
        // popup page.
        popupDialog!!.window!!.apply {
            clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            clearFlags(
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        }

        with(CookieManager.getInstance()) {
            setAcceptCookie(true)
            // Third-party cookies are set per WebView, an API that exists only from Lollipop
            // onward.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                setAcceptThirdPartyCookies(mWebviewPop, true)
            }
        }

        val transport = resultMsg.obj as WebView.WebViewTransport
        transport.webView = this.mWebviewPop
        // Until this message is sent, the opener has no WebView to load the new window into.
        resultMsg.sendToTarget()

        // Shown after the dialog and dismissed by PopUpWebViewClient.onPageFinished when the first
        // page loads.
        showLoadingDialog()
        return true
    }

    private fun showLoadingDialog() {
        // Cancelable, so the user can leave the spinner if the popup page never finishes.
        this.popupLoadingDialog.setCancelable(true)
        this.popupLoadingDialog.show()
    }

    private fun hideLoadingDialog() {
        this.popupLoadingDialog.dismiss()
    }

    override fun onCloseWindow(webView: WebView?) {
        super.onCloseWindow(webView)
    }

    /**
     * Inner class, so it can reach hideLoadingDialog and the outer popup fields.
     */
    private inner class PopUpWebViewClient : WebViewClient() {
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            super.onReceivedSslError(view, handler, error)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            hideLoadingDialog()

            super.onPageFinished(view, url)
        }

        /**
         * From Android O, returning true tells WebView the app handled the renderer loss, so the
         * app process is not terminated; a null detail still returns true without cleanup.
         */
        override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                return super.onRenderProcessGone(view, detail)
            }

            if (detail != null) {
                // Whether the renderer crashed or the system killed it to reclaim memory, the
                // popup WebView is unusable, so it is destroyed and both references are dropped.
                if (mWebviewPop != null) {
                    mWebviewPop?.destroy()
                    mWebviewPop = null
                }

                if (popupDialog != null) {
                    popupDialog?.dismiss()
                    popupDialog = null
                }
            }

            return true
        }
    }

    /**
     * Receives window.close() from the popup page and frees both the WebView and its dialog.
     */
    inner class PopUpWebChromeClient : WebChromeClient() {

        //Handle onCloseWindow for popup web view.
        override fun onCloseWindow(window: WebView) {
            if (mWebviewPop != null) {
                mWebviewPop?.destroy()
                mWebviewPop = null
            }

            if (popupDialog != null) {
                popupDialog?.dismiss()
                popupDialog = null
            }
        }
    }

    companion object {
        const val EXTRA_PHOTO_PATH = "PhotoPath"
    }
}
