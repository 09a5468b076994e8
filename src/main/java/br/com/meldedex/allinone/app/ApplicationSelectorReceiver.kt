/*
 * Logs the label of an application chosen from a chooser. Each extra in the received intent is
 * cast to a ComponentName, its package is looked up through PackageManager, and the resulting
 * label is logged.
 */
package br.com.meldedex.allinone.app

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import java.util.Objects

class ApplicationSelectorReceiver : BroadcastReceiver() {
	override fun onReceive(context: Context, intent: Intent) {
		@Suppress("DEPRECATION")
		for (key in Objects.requireNonNull(intent.extras)
                .keySet()) {
            // A failing lookup or cast for one extra is printed, and the loop goes on with the
            // next key.
            try {
				// get the chosen component
				val cn = intent.extras!!
					.get(key) as ComponentName
				val pm = context.packageManager
				val ai = pm.getApplicationInfo(cn.packageName,
					PackageManager.GET_META_DATA)
				val applicationName = pm
					.getApplicationLabel(ai) as String
				Log.i("Selected Application: ", applicationName)
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
	}
}
