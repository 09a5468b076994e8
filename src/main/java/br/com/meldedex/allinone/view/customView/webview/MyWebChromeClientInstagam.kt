/*
 * Answers WebView file-upload and geolocation requests through WebViewActivity. Both upload entry
 * points store the page's callback in a WebViewActivity static, hand the accept type to
 * IntentHelper, and pass the chooser launch as the block given to Permission.checkPermissions. The
 * chooser starts with request code 1, so the picked files reach the activity's result handling
 * rather than this class. Geolocation requests keep origin and callback in fields until the
 * permission block runs.
 */
package br.com.meldedex.allinone.view.customView.webview

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import br.com.meldedex.allinone.view.webview.WebViewActivity
import br.com.meldedex.allinone.view.widget.Permission

@Suppress("NAME_SHADOWING", "UNUSED_VARIABLE")
open class MyWebChromeClientInstagam(val context: Context) : WebChromeClient() {

    companion object {
        const val EXTRA_PHOTO_PATH = "PhotoPath"
    }

    private var callback: GeolocationPermissions.Callback? = null
    private var origin: String? = null

    private var intentHelper = IntentHelper(context)
    /**
     * The constructor throws ClassCastException unless the context is a WebViewActivity.
     */
    protected var activity: WebViewActivity = context as WebViewActivity


    override fun onShowFileChooser(view: WebView, filePath: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
        WebViewActivity.mFilePathCallback = filePath
        intentHelper.acceptTypes = fileChooserParams.acceptTypes
        Permission.checkPermissions(activity, arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA)) {
            executeShowFileChooser()
        }
        // Returning true tells WebView that this client now owns filePath and must invoke it, even
        // with null, before another chooser can open.
        return true
    }

    override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
        openFileChooser(uploadMsg, acceptType)
    }

    @JvmOverloads
    fun openFileChooser(uploadMsg: ValueCallback<Uri>,
                        acceptType: String = "") {

        WebViewActivity.mUploadMessage = uploadMsg
        intentHelper.acceptTypes = arrayOf(acceptType)
        Permission.checkPermissions(activity, arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA)) {
            executeOpenFileChooser()
        }
    }

    private fun executeShowFileChooser() {
        val getContentIntent = intentHelper.createGetContentIntent()
        val cameraIntent = intentHelper.createCameraIntent()
        val listIntents = ArrayList<Intent>()

        // Gallery apps come first in the chooser list, then the camera entry if a photo file could
        // be made.
        listIntents.addAll(intentHelper.galleryIntents)

        if (cameraIntent != null) {
            listIntents.add(cameraIntent)
        }

        val chooser = intentHelper.createChooserIntent(getContentIntent, listIntents)
        activity.startActivityForResult(chooser, 1)
    }


    /**
     * Same layout as executeShowFileChooser, but it uses the camera builder that saves a Uri in
     * mCapturedImageURI.
     */
    private fun executeOpenFileChooser() {
        val i = intentHelper.createGetContentIntent()

        // Create camera intent
        val camIntent = intentHelper.createCameraIntentAndroid3Plus()

        val intentList = ArrayList<Intent>()
        intentList.addAll(intentHelper.galleryIntents)
        if (camIntent != null) intentList.add(camIntent)

        // Create file chooser intent
        val chooser = intentHelper.createChooserIntent(i, intentList)

        // Launch file chooser
        activity.startActivityForResult(chooser, 1)
    }


    /***********************************  geoloc  */

    override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
        this.origin = origin
        this.callback = callback

        Permission.checkPermissions(activity, arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)) {
            invokeLocationCallback()
        }
    }

    /**
     * Grants the stored origin with allow true and retain false, so the grant is not kept beyond
     * the current page. It then clears both fields, so a repeated call does nothing until the next
     * prompt.
     */
    private fun invokeLocationCallback() {
        // Local copies let Kotlin smart-cast the mutable properties to non-null.
        val callback = callback
        val origin = origin
        if (callback != null && origin != null) {
            callback.invoke(origin, true, false)
            this.callback = null
            this.origin = null
        }
    }

    /***********************************  /geoloc  */


    override fun onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt()
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
        super.onPermissionRequest(request)
    }

    override fun onPermissionRequestCanceled(request: PermissionRequest?) {
        super.onPermissionRequestCanceled(request)
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        super.onShowCustomView(view, callback)
    }

    override fun onHideCustomView() {
        super.onHideCustomView()
    }
}
