package br.com.meldedex.allinone.view.widget

import android.content.Context
import android.content.Intent
import br.com.meldedex.allinone.model.app.App
import br.com.meldedex.allinone.view.webview.WebViewActivity
import java.io.Serializable

object WebViewHelper {

    fun open(context: Context, app: App) {
        val intent = Intent(context, WebViewActivity::class.java)
        // The cast picks the Serializable overload of putExtra, and it throws if App does not
        // implement Serializable.
        intent.putExtra(WebViewActivity.EXTRA_APP, app as Serializable)
        context.startActivity(intent)
    }

}
