/*
 * Shows a cancelable dialog for choosing the light, medium or dark theme. The dialog is styled
 * with the application's current theme, and the matching radio button starts checked. Clicking a
 * radio button hands a new Theme to the caller's Listener and then dismisses the dialog.
 */
package br.com.meldedex.allinone.view.settings

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import br.com.meldedex.allinone.R
import br.com.meldedex.allinone.app.MyApplication
import br.com.meldedex.allinone.model.theme.Theme
import br.com.meldedex.allinone.view.widget.MyAlertDialog

class ThemeDialogHelper(val context: Context, val listener: Listener) {

    /**
     * The cast throws ClassCastException unless the context is an Activity, and the next line
     * likewise requires its application to be MyApplication.
     */
    var activity: Activity = context as Activity
    private var myApplication: MyApplication = activity.applicationContext as MyApplication

    fun showDialog() {

        // Declared before the click lambdas so they can capture it; it is assigned at creation
        // below, before any click can happen.
        var dialog: Dialog? = null

        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = layoutInflater.inflate(R.layout.dialog_theme, null)

        //Apply current theme
        val theme = myApplication.theme
        val parentLayout = dialogView.findViewById<LinearLayout>(R.id.layout_dialog_theme_parent)
        theme.applyTheme(context, null, parentLayout)

        //Select current radio button
        val radioGroup = dialogView.findViewById<RadioGroup>(R.id.radiogroup_theme)
        // Pre-checks the button for the active theme, so selecting that same option again still
        // fires its click listener.
        val radioButtonId = myApplication.theme.getRadioButtonResourceId()
        radioGroup.check(radioButtonId)

        //Listeners
        val radioButtonLight = dialogView.findViewById<RadioButton>(R.id.radiobutton_theme_light)
        radioButtonLight.setOnClickListener {
            // Click handlers already run on the UI thread, where runOnUiThread executes at once,
            // so the listener is called before dismiss.
            activity.runOnUiThread {
                listener.onThemeSelected(Theme(Theme.Id.LIGHT))
            }
            dialog?.dismiss()
        }

        val radioButtonMedium = dialogView.findViewById<RadioButton>(R.id.radiobutton_theme_medium)
        radioButtonMedium.setOnClickListener {
            activity.runOnUiThread {
                listener.onThemeSelected(Theme(Theme.Id.MEDIUM))
            }
            dialog?.dismiss()
        }

        val radioButtonDark = dialogView.findViewById<RadioButton>(R.id.radiobutton_theme_dark)
        radioButtonDark.setOnClickListener {
            activity.runOnUiThread {
                listener.onThemeSelected(Theme(Theme.Id.DARK))
            }
            dialog?.dismiss()
        }

        // An empty listener, so the negative button causes no theme change.
        val negativeButtonClickListener = DialogInterface.OnClickListener { dialog, which ->
        }

        val title = context.getString(R.string.theme_title)

        dialog = MyAlertDialog.create(
            context = context,
            cancelable = true,
            titleText = title,
            negativeColorResourceId = R.color.dark_red,
            negativeButtonText = context.getString(R.string.cancel),
            negativeListener = negativeButtonClickListener,
            customDialogView = dialogView
        )
        dialog.show()

    }

    /**
     * Implemented by the caller to apply or store the chosen theme.
     */
    interface Listener {
        fun onThemeSelected(theme: Theme)
    }

}
