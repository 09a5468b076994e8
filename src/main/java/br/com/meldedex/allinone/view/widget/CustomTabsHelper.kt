/*
 * Opens an address in a Custom Tab with its title shown and URL bar hiding enabled, or shows a
 * no-browser error dialog when nothing can handle it.
 */
package br.com.meldedex.allinone.view.widget

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import br.com.meldedex.allinone.shared.extensions.hasActivityToResolveIntent

object CustomTabsHelper {

    fun open(context: Context, url: String) {
        if (context.hasActivityToResolveIntent("https://$url")) {
            val customTabsBuilder = CustomTabsIntent.Builder()
            customTabsBuilder.setShowTitle(true)
            customTabsBuilder.enableUrlBarHiding()

            val customTabsIntent = customTabsBuilder.build()
            customTabsIntent.launchUrl(context, Uri.parse("https://$url"))
        }
        else MyAlertDialog.createNoBrowserErrorMessage(context).show()
    }
}
