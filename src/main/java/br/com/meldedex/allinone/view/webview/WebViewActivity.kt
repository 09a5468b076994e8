/*
 * Shows a single App inside a web view and handles what that page sends back to the activity.
 * onCreate reads the App from the intent extra. It then wraps MyWebView in either a plain parent
 * or a MySwipeRefreshLayout, loads the page over https and keeps a non-cancelable loading dialog
 * up until the web view client reports the page finished or failed. PlaceholderHelper swaps the
 * content area for a placeholder when the App is missing or the connection is lost. Back presses
 * walk the web history first, and activity results are routed to upload callbacks held in the
 * companion object.
 */
package br.com.meldedex.allinone.view.webview

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.webkit.ValueCallback
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.meldedex.allinone.R
import br.com.meldedex.allinone.app.MyApplication
import br.com.meldedex.allinone.model.app.App
import br.com.meldedex.allinone.shared.extensions.isInternetAvailable
import br.com.meldedex.allinone.shared.extensions.transparentOrGreyStatusBar
import br.com.meldedex.allinone.view.base.BaseActivity
import br.com.meldedex.allinone.view.customView.MySwipeRefreshLayout
import br.com.meldedex.allinone.view.customView.webview.MyWebView
import br.com.meldedex.allinone.view.customView.webview.MyWebViewClient
import br.com.meldedex.allinone.view.firebase.MyFirebaseAnalytics
import br.com.meldedex.allinone.view.widget.LoadingDialog
import br.com.meldedex.allinone.view.widget.Permission
import br.com.meldedex.allinone.view.widget.ShortcutHelper

/**
 * MyWebView and its client call back into this activity on scroll, page start, page finish and
 * load error.
 */
class WebViewActivity : BaseActivity(), MyWebView.Listener, MyWebViewClient.Listener {
    //region Variables
    private lateinit var myApplication: MyApplication
    /**
     * Stays null if the intent has no App extra. In that case onCreate shows the failed
     * placeholder and the shortcut menu item is hidden.
     */
    private var app: App? = null
    /**
     * Holds either the inflated plain parent or a MySwipeRefreshLayout. Code further down checks
     * which one with is MySwipeRefreshLayout.
     */
    private var webViewParentLayout: View? = null
    private var myWebView: MyWebView? = null
    /**
     * Assigned in initUi, which must run before createViewsAndLoadApp or
     * onWebViewClientReceivedError touch it.
     */
    private lateinit var placeholderHelper: PlaceholderHelper
    /**
     * Created on first use, so the first call to show or dismiss builds the dialog.
     */
    private val loadingDialog: LoadingDialog by lazy { LoadingDialog(this) }

    // Apps loaded without a swipe-to-refresh parent
    val arrNoSwipeRefresh = intArrayOf(App.ID.TINDER, App.ID.OKCUPID,
            App.ID.BADOO, App.ID.HOT_OR_NOT, App.ID.W_MATCH,
            App.ID.MEET_ME, App.ID.BLENDR, App.ID.I_DATES,
            App.ID.FIRST_MET)
    //endregion

    //region Lifecycle Methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        transparentOrGreyStatusBar(this, light = true)

        // Order matters here. initFirst sets myApplication, which applyTheme inside initUi reads.
        // initUi creates placeholderHelper, which both branches below use.
        initFirst()
        initUi()
        getIntentExtras()

        // A present App builds the web view and loads it. A missing one leaves only the failed
        // placeholder.
        app?.also { createViewsAndLoadApp(it) }
                ?: run {
                    placeholderHelper.showFailedToLoadPlaceholder()
                    // This may run before the toolbar menu is inflated, so onCreateOptionsMenu
                    // calls hideMenuItem again.
                    hideMenuItem()
                }
    }
    //endregion

    //region Init
    private fun initFirst() {
        myApplication = applicationContext as MyApplication
    }

    private fun getIntentExtras() {
        // A missing extra gives null. A non-null extra that is not an App makes the cast throw.
        app = intent.extras?.get(EXTRA_APP) as App?
    }

    private fun applyTheme() {
        myApplication.theme.applyTheme(this, this, findViewById(R.id.layout_webview_parent))
    }

    private fun setupPlaceholderHelper() {
        // myWebView is still null at this point. createViewsAndLoadApp assigns the real one to the
        // helper later.
        placeholderHelper = PlaceholderHelper(this).apply {
            this.myWebView = this@WebViewActivity.myWebView
            parentView = findViewById(R.id.layout_webview_parent)
            placeholderView = findViewById(R.id.layout_webview_placeholder)
            viewsToHide = arrayOf(findViewById<View>(R.id.layout_webview_content))
        }
    }

    private fun initUi() {
        setupToolbarBackButton()
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_grey_icon_24dp)
        closeOnHomeClick = true
        applyTheme()

        setupPlaceholderHelper()

        initLayouts()
    }

    private fun initLayouts() {
        // Starting state: placeholder hidden and content area shown.
        findViewById<LinearLayout>(R.id.layout_webview_placeholder).visibility = GONE
        findViewById<LinearLayout>(R.id.layout_webview_content).visibility = VISIBLE
    }

    private fun showLoadingDialog() {
        // Back presses cannot dismiss the dialog. It closes only through hideLoadingDialog when a
        // page finishes or fails.
        loadingDialog.setCancelable(false)
        loadingDialog.show()
    }

    private fun hideLoadingDialog() {
        loadingDialog.dismiss()
    }

    private fun hideMenuItem() {
        // Hides the item only when app is null and does nothing otherwise.
        app ?: run {
            findViewById<Toolbar>(R.id.toolbar).menu?.findItem(R.id.menu_webview_add_shortcut)?.isVisible = false
        }
    }
    //endregion

    //region Menu
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflates into the toolbar's own menu rather than the menu passed in, then returns true
        // so it is shown.
        menuInflater.inflate(R.menu.menu_webview, findViewById<Toolbar>(R.id.toolbar).menu)
        hideMenuItem()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.menu_webview_add_shortcut -> {
                MyFirebaseAnalytics.logMenuItem(this, MyFirebaseAnalytics.Event.MENU_WEBVIEW, MyFirebaseAnalytics.MenuItem.ADD_SHORTCUT)
                // The shortcut is added only inside the block Permission runs after the permission
                // check. app!! relies on the item being hidden whenever app is null.
                Permission.checkPermissions(this, arrayOf("com.android.launcher.permission.INSTALL_SHORTCUT")) {
                    ShortcutHelper.addShortcut(this, app!!)
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
    //endregion

    fun createViewsAndLoadApp(app: App) {
        //region Parent: SwipeRefresh || Linear
        webViewParentLayout = ( if (app.id in arrNoSwipeRefresh) { //region without swipeRefresh
            // Ids in arrNoSwipeRefresh, TINDER for example, get the plain parent so a pull gesture
            // cannot trigger a reload. Any other id gets the swipe-refresh layout. Both layouts
            // are inflated with a null root.
            layoutInflater.inflate(R.layout.partial_webview_parent_layout, null).findViewById<View>(R.id.layoutWebViewParent)

        } else { //region with swipeRefresh
            layoutInflater.inflate(R.layout.partial_my_refreshlayout, null).findViewById<View>(R.id.myRefreshLayout) })
        //endregion

        //region WebView
        myWebView = webViewParentLayout!!.findViewById(R.id.myWebView)
        myWebView?.listener = this@WebViewActivity
        myWebView?.myWebViewClientListener = this@WebViewActivity
        // The clients are created from the app id before the settings are applied.
        myWebView?.createClients(app.id)
        myWebView?.applySettings()
        // Replaces the null web view the helper received in setupPlaceholderHelper.
        placeholderHelper.myWebView = myWebView
        //endregion

        //region Listeners
        webViewParentLayout?.apply {
            when (this) {
                is MySwipeRefreshLayout -> {
                    setColorSchemeResources(R.color.colorPrimary)
                    isNestedScrollingEnabled = true
                    // A pull reloads the page. The spinner is stopped in
                    // hideLoadingAndSwipeRefresh once the reload finishes or fails.
                    setOnRefreshListener { myWebView?.reload() }
                }
            }
        }
        //endregion

        //region Add to Layout & Load Url
        findViewById<LinearLayout>(R.id.layout_webview_content).visibility = VISIBLE
        // The new parent is added to the content area, which was made visible on the line before.
        findViewById<LinearLayout>(R.id.layout_webview_content).addView(webViewParentLayout)

        webViewParentLayout?.tag = app.id
        myWebView?.loadUrl("https://" + app.url)
        //endregion

        //region Customize Ui & Tag & Loading
        myWebView?.tag = app.id
        title = app.name
        showLoadingDialog()
        //endregion

        //region Settings WebView
        myWebView?.settings?.javaScriptEnabled = true
        myWebView?.settings?.javaScriptCanOpenWindowsAutomatically = true
        myWebView?.settings?.domStorageEnabled = true
        //endregion
    }

    //region WebViewList
    override fun onWebViewScrollDown() {

    }

    override fun onWebViewScrollUp() {

    }

    override fun onWebViewClientPageStarted(myWebView: MyWebView?) {
        // Clears the previous load's error so a successful reload can bring the content back into
        // view.
        myWebView?.errorCode = null
    }

    override fun onWebViewClientPageFinished(myWebView: MyWebView?) {
        // A null web view is ignored, so the dialog stays up.
        myWebView?.let { hideLoadingAndSwipeRefresh(it) }
    }

    override fun onWebViewClientReceivedError(myWebView: MyWebView, errorCode: Int, errorDescription: String?) {
        // Set before hideLoadingAndSwipeRefresh so that method keeps the placeholder instead of
        // showing the content again.
        myWebView.errorCode = errorCode
        hideLoadingAndSwipeRefresh(myWebView)

        var placeholderDisplayed: String = MyFirebaseAnalytics.PlaceholderDisplayed.NONE
        // A no-connection placeholder is shown when the client reports the disconnected error or
        // the device has no connection. Other errors leave the placeholder state unchanged.
        if (errorDescription == MyWebViewClient.Error.INTERNET_DISCONECTED.description || !isInternetAvailable()) {
            myWebView.stopLoading()
            placeholderHelper.showNoConnectionPlaceholder()
            placeholderDisplayed = MyFirebaseAnalytics.PlaceholderDisplayed.NO_CONNECTION
        }

        // The error is logged only when a placeholder was shown and myApplication.currentApp is
        // non-null. That value is read from the application, not from this activity's app field.
        myApplication.currentApp?.also { app ->
            if (placeholderDisplayed != MyFirebaseAnalytics.PlaceholderDisplayed.NONE) {
                MyFirebaseAnalytics.logAppError(this, app, errorCode.toString(), errorDescription ?: "", placeholderDisplayed)
            }
        }
    }

    private fun hideLoadingAndSwipeRefresh(myWebView: MyWebView) {
        hideLoadingDialog()
        webViewParentLayout?.apply {
            when (this) {
                is MySwipeRefreshLayout -> {
                    // Stops the pull-to-refresh spinner. The plain parent has no spinner to stop.
                    if (isRefreshing) isRefreshing = false
                }
            }
        }
        // The placeholder has its own SwipeRefreshLayout, whose spinner is also stopped here.
        if (findViewById<SwipeRefreshLayout>(R.id.swiperefresh_placeholder).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.swiperefresh_placeholder).isRefreshing = false
        }

        // The content is shown again only after an error-free load while the device is online.
        // Otherwise the placeholder stays.
        if (myWebView.errorCode == null && isInternetAvailable()) {
            findViewById<LinearLayout>(R.id.layout_webview_placeholder).visibility = GONE
            findViewById<LinearLayout>(R.id.layout_webview_content).visibility = VISIBLE
        }
    }
    //endregion

    //region Result Methods
    //region Vars
    companion object {
        /**
         * Key under which callers put the App into the intent.
         */
        val EXTRA_APP = "app"
        /**
         * These companion fields are shared by every instance of the activity. Nothing in this
         * class assigns them a non-null value; it only reads and clears them.
         */
        var mFilePathCallback: ValueCallback<Array<Uri>>? = null
        var mCameraPhotoPath: String? = null

        //API 19 and below
        var mUploadMessage: ValueCallback<Uri>? = null
        var mCapturedImageURI: Uri? = null
    }
    //endregion

    //region onActivityResult
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // API 21 and up answer the array callback, and API 19 and below answer the single-Uri one.
        // API 20 matches neither branch, so the result is not delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //if is API 21 or above
            // Only request code 1 is handled here. Other codes, or code 1 with no pending
            // callback, go to super.
            if (requestCode != 1 || mFilePathCallback == null) {
                super.onActivityResult(requestCode, resultCode, data)
                return
            }
            // Stays null when the result is not OK or carries nothing, and that null is still
            // delivered to the callback.
            var results: Array<Uri>? = null

            if (resultCode == Activity.RESULT_OK) {
                val dataString = data?.dataString
                val clipData = data?.clipData

                if (clipData != null) {
                    val dataResults: MutableList<Uri> = mutableListOf()
                    // The range runs from 0 to itemCount - 1. Three picked files give an array of
                    // three Uris, and zero items give an empty array.
                    for (i in 0..clipData.itemCount - 1) {
                        val item = clipData.getItemAt(i)
                        dataResults.add(item.uri)
                    }
                    results = dataResults.toTypedArray()
                } else if (dataString != null) {
                    results = arrayOf(Uri.parse(dataString))
                } else {
                    // Fall back to the camera photo path, if one was set
                    if (null != mCameraPhotoPath) {
                        // The camera path is used only when the intent carries no data. It is
                        // cleared so the next result does not reuse it.
                        results = arrayOf(Uri.parse(mCameraPhotoPath))
                        mCameraPhotoPath = null
                    }
                }
            }

            mFilePathCallback?.onReceiveValue(results)
            // The callback is cleared after one delivery, so a later code-1 result with no pending
            // callback goes to super.
            mFilePathCallback = null
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) { // if API 19 or below
            if (requestCode != 1) {
                super.onActivityResult(requestCode, resultCode, data)
                return
            }

            if (resultCode == Activity.RESULT_OK) {
                var result: Uri? = null

                // Order of choice: data.data first, then dataString, then mCapturedImageURI. With
                // no intent at all, only mCapturedImageURI can be used.
                if (data != null) {
                    result = data.data
                    val dataString = data.dataString
                    if (null != result) {

                    } else if (dataString != null) {
                        result = Uri.parse(dataString)
                    } else if (mCapturedImageURI != null) {
                        // Get the default Uri
                        result = mCapturedImageURI
                    }
                } else if (mCapturedImageURI != null) {
                    // Get the default Uri
                    result = mCapturedImageURI
                }
                // Delivered once and then cleared. A result that is not OK leaves mUploadMessage
                // untouched.
                if (null != mUploadMessage) {
                    mUploadMessage!!.onReceiveValue(result)
                    mUploadMessage = null }
            }
        }
    }
    //endregion

    //region Permission
    /**
     * After requesting permission, you will receive the result in this function
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Passes grantResults to Permission so it can run the block deferred in checkPermissions.
        // requestCode is not checked.
        Permission.executeContinueMethod(grantResults)
    }
    //endregion
    //endregion

    //region Menu & OnBackPressed
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Stores the web view's history in the bundle. On restore it is written back into the web
        // view that onCreate has already rebuilt and started loading.
        myWebView?.saveState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        myWebView?.restoreState(savedInstanceState)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

    }

    override fun onBackPressed() {
        // Inside apply, return exits onBackPressed. The elvis branch therefore runs only when
        // myWebView is null.
        myWebView?.apply {
            when {
                // Goes back one page in the web history while one exists. Otherwise the activity's
                // default back handling runs.
                canGoBack() -> {
                    goBack()
                    return
                }
                else -> {
                    super.onBackPressed()
                    return
                }
            }
        } ?: super.onBackPressed()
    }
    //endregion
}
