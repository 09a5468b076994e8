/*
 * Shows a WebView's fullscreen custom view, such as HTML5 video, by laying it over the whole decor
 * view with immersive system UI flags, and undoes this on hide. A non-null mCustomView marks the
 * fullscreen state. onShowCustomView saves the current UI flags and requested orientation before
 * changing them, and onHideCustomView restores both and notifies WebView through the saved
 * callback.
 */
package br.com.meldedex.allinone.view.customView.webview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import br.com.meldedex.allinone.R
import br.com.meldedex.allinone.app.MyApplication

@Suppress("DEPRECATION")
class MyWebChromeClientWithFullScreen(context: Context) : MyWebChromeClient(context) {
    private var mCustomView: View? = null
    private var mCustomViewCallback: WebChromeClient.CustomViewCallback? = null

    private var mOriginalOrientation: Int = 0
    private var mOriginalSystemUiVisibility: Int = 0
    private var myApplication: MyApplication = context.applicationContext as MyApplication

    override fun getDefaultVideoPoster(): Bitmap? {
        // Supplies the poster bitmap only while a custom view is shown; otherwise null leaves
        // WebView with its default.
        return if (mCustomView == null) {
            null
        } else BitmapFactory.decodeResource(activity.resources, R.drawable.video_poster)

    }

    /**
     * Must follow onShowCustomView; with no saved callback the !! throws.
     */
    override fun onHideCustomView() {
        (activity.window.decorView as FrameLayout).removeView(this.mCustomView)
        this.mCustomView = null
        activity.window.decorView.systemUiVisibility = this.mOriginalSystemUiVisibility
        activity.requestedOrientation = this.mOriginalOrientation
        this.mCustomViewCallback!!.onCustomViewHidden()
        this.mCustomViewCallback = null
    }

    override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
        // A second show while a view is already up only hides the current one; the new view is not
        // added.
        if (this.mCustomView != null) {
            onHideCustomView()
            return
        }
        this.mCustomView = view
        this.mOriginalSystemUiVisibility = activity.window.decorView.systemUiVisibility
        this.mOriginalOrientation = activity.requestedOrientation
        this.mCustomViewCallback = callback

        this.mCustomView?.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        (activity.window.decorView as FrameLayout).addView(this.mCustomView)
        // Hides the status and navigation bars in immersive mode; the saved flags are reapplied in
        // onHideCustomView.
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE

    }
}
