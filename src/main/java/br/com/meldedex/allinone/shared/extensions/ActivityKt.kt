package br.com.meldedex.allinone.shared.extensions

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

/**
 * A transparent status bar over the window background, with dark icons when light. Before API 23
 * icons can only be white, so a light screen gets a grey bar instead. A later Theme.applyTheme
 * colours the bar over this.
 */
fun transparentOrGreyStatusBar(activity: Activity, light: Boolean) = with(activity.window) {
    clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    if (light && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        statusBarColor = Color.GRAY
    } else {
        statusBarColor = Color.TRANSPARENT
        if (light) decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}

/** For activities shown as dialogs: full width, height of the content. */
fun Activity.setDialogLayoutMatchWrap() = window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

/** For activities shown as dialogs that size their own content (cells from the screen width): the whole screen. */
fun Activity.setDialogLayoutMatchMatchCustom() = window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
