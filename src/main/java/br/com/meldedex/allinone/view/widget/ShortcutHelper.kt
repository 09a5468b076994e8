package br.com.meldedex.allinone.view.widget

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import br.com.meldedex.allinone.model.app.App
import br.com.meldedex.allinone.view.mainTabbed.MainTabbedActivity
import br.com.meldedex.allinone.view.splash.SplashScreenActivity

object ShortcutHelper {

    // Add the shortcut to the system
    // Obs.:
    // For all versions below 8.0 it will create a new shortcut automatically.
    // For 8.0+ it will create a shortcut through a confirmation dialog.
    fun addShortcut(context: Context, app: App) {
        // From 8.0 on, where pinning exists, the ShortcutManager path is taken, and the legacy
        // broadcast is never sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            addShortcutWithDialog(context, app)
        else addShortcutProgrammatically(context, app)
    }

    // Add shortcut directly
    private fun addShortcutProgrammatically(context: Context, app: App) {
        // Don't run it for high level version of Android
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return

        // Setup the intent that will be called when the icon will be clicked
        val intent = createAppIntent(context, app, Intent.ACTION_MAIN)

        val iconResourceParcelable = Intent.ShortcutIconResource.fromContext(context, app.imageResourceId)

        // Intent to be used when a broadcast intent is received
        val addShortcutIntent = Intent()
        // Launchers that support this action install the shortcut from the extras below.
        // "duplicate" set to false asks the launcher not to add a second copy.
        addShortcutIntent.action = "com.android.launcher.action.INSTALL_SHORTCUT"
        // Don't create a duplicate shortcut
        addShortcutIntent.putExtra("duplicate", false)

        // Setup shortcut intent
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent)
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, app.name)
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResourceParcelable)

        // Send the broadcast intent to the launcher
        context.sendBroadcast(addShortcutIntent)
    }

    // Add shortcut with native dialog window, only for 7.1+ Android versions
    @TargetApi(Build.VERSION_CODES.N_MR1)
    private fun addShortcutWithDialog(context: Context, app: App) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return

        // Setup the intent that will be called when the icon will be clicked
        val intent = createAppIntent(context, app, Intent.ACTION_CREATE_SHORTCUT)

        val icon = Icon.createWithResource(context, app.imageResourceId)

        // The shortcut id is the app id, so pinning the same app again reuses one id.
        val shortcutInfo = ShortcutInfo.Builder(context, app.id.toString())
        shortcutInfo.setShortLabel(app.name)
        shortcutInfo.setLongLabel(app.name)
        shortcutInfo.setIcon(icon)
        shortcutInfo.setIntent(intent)

        val shortcutManager = context.getSystemService(ShortcutManager::class.java)
        // requestPinShortcut exists only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && shortcutManager != null)
            shortcutManager.requestPinShortcut(shortcutInfo.build(), null)
    }

    private fun createAppIntent(context: Context, app: App, action:String): Intent {
        // Setup the intent that will be called when the icon will be clicked
        val intent = Intent(context, SplashScreenActivity::class.java)
        // Start the activity in a new, cleared task
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Send the app id as extra intent data to be used on the MainActivity to open the proper tab
        intent.putExtra(MainTabbedActivity.EXTRA_SHORTCUT_APP_ID, app.id)
        // ShortcutInfo rejects an intent without an action, so every path sets one: ACTION_MAIN
        // for the broadcast and ACTION_CREATE_SHORTCUT for pinning.
        intent.action = action

        return intent
    }

}
