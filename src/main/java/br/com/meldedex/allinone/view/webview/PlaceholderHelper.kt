/*
 * Shows one of two placeholder screens over a web page by building a MyPlaceholder with the views
 * and web view that callers assign to this helper beforehand. The no-connection placeholder wires
 * its button and swipe refresh to reload the web view; the failed-to-load one wires neither.
 */
package br.com.meldedex.allinone.view.webview

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import br.com.meldedex.allinone.app.MyApplication
import br.com.meldedex.allinone.view.customView.webview.MyWebView
import br.com.meldedex.allinone.view.placeholder.MyPlaceholder

class PlaceholderHelper(private val context: Context) {

    /**
     * Must be assigned, along with viewsToHide, before either show method runs, because reading an
     * unset lateinit property throws.
     */
    lateinit var placeholderView: View
    lateinit var parentView: View
    lateinit var viewsToHide: Array<View>
    /**
     * When this is null, the reload button and the swipe refresh of the no-connection placeholder
     * do nothing.
     */
    var myWebView: MyWebView? = null

    /**
     * Both casts run at construction, so the context must be an Activity whose application is a
     * MyApplication, or a ClassCastException is thrown.
     */
    var myApplication = context.applicationContext as MyApplication
    var activity = context as Activity

    fun showNoConnectionPlaceholder() {
        // set action listener for buttons
        val actionListener = View.OnClickListener {
            myWebView?.reload()
        }

        // set swipe refresh listener
        val refreshListener = SwipeRefreshLayout.OnRefreshListener {
            myWebView?.reload()
        }

        MyPlaceholder(
            activity,
            MyPlaceholder.PlaceHolderType.NO_INTERNET_CONNECTION,
            placeholderView,
            actionListener,
            refreshListener,
            viewsToHide
        )
    }

    /**
     * Both listeners are passed as null, so no reload is wired from this placeholder.
     */
    fun showFailedToLoadPlaceholder() {
        MyPlaceholder(
            activity,
            MyPlaceholder.PlaceHolderType.FAILED_TO_LOAD,
            placeholderView,
            null,
            null,
            viewsToHide
        )
    }
}
