/*
 * Starts WebViewActivity with the given App as an intent extra under WebViewActivity.EXTRA_APP,
 * which that activity reads to know what to load.
 */
package br.com.meldedex.allinone.view.widget

import android.content.Context
import android.content.Intent
import br.com.meldedex.allinone.model.app.App
import br.com.meldedex.allinone.view.webview.WebViewActivity

object WebViewHelper {

    fun open(context: Context, app: App) {
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra(WebViewActivity.EXTRA_APP, app)
        context.startActivity(intent)
    }

}
