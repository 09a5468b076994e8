/*
 * Shows a sort-order picker dialog and passes the chosen order to a listener supplied by the
 * caller. The helper takes the theme and the saved sort orders from the application object.
 * showDialog inflates the layout, applies the theme and preselects the saved option. It then wires
 * each radio button and builds and shows the dialog. Each option click logs an analytics event,
 * posts the listener callback to the UI thread and dismisses the dialog.
 */
package br.com.meldedex.allinone.view.mainTabbed.sortBy

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import br.com.meldedex.allinone.R
import br.com.meldedex.allinone.app.MyApplication
import br.com.meldedex.allinone.model.sortBy.SortBy
import br.com.meldedex.allinone.view.firebase.MyFirebaseAnalytics
import br.com.meldedex.allinone.view.widget.MyAlertDialog

class SortByDialogHelper(val context: Context, val listener: Listener) {
    private lateinit var myApplication: MyApplication
    var activity: Activity

    /**
     * The callback receives a new SortBy built from the id of the clicked option.
     */
    interface Listener {
        fun onSortBySelected(sortBy: SortBy)
    }

    companion object {
        /**
         * Chooses which saved sort order is preselected, and which one of the custom and default
         * options is offered.
         */
        enum class Ocurrence {
            DEFAULT,
            ADD_TO_FAVORITES
        }
    }

    /**
     * The context must be an Activity whose application is a MyApplication, or these casts throw
     * ClassCastException.
     */
    init {
        activity = context as Activity

        myApplication = activity.applicationContext as MyApplication
    }

    fun showDialog(ocurrence: Ocurrence) {
        // Declared before the click lambdas so they can capture it. It is assigned at the end of
        // this method, so a later click finds the built dialog.
        var dialog: Dialog? = null
        var resourceId: Int? = null

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_sort_by, null)

        val theme = myApplication.theme
        val layout = view.findViewById<LinearLayout>(R.id.layout_dialog_sort)
        theme.applyTheme(context, null, layout)

        // DEFAULT offers custom but not default, and reads myApplication.sortBy. ADD_TO_FAVORITES
        // does the reverse and reads addToFavoritesSortBy.
        if (ocurrence == Ocurrence.DEFAULT) {
            view.findViewById<RadioButton>(R.id.radiobutton_sort_by_custom).visibility = View.VISIBLE
            view.findViewById<RadioButton>(R.id.radiobutton_sort_by_default).visibility = View.GONE
            resourceId = myApplication.sortBy.getRadioButtonResourceId()
        } else if (ocurrence == Ocurrence.ADD_TO_FAVORITES) {
            view.findViewById<RadioButton>(R.id.radiobutton_sort_by_custom).visibility = View.GONE
            view.findViewById<RadioButton>(R.id.radiobutton_sort_by_default).visibility = View.VISIBLE
            resourceId = myApplication.addToFavoritesSortBy.getRadioButtonResourceId()
        }

        // Both Ocurrence values assign resourceId above, so the non-null assertion holds for every
        // value.
        view.findViewById<RadioGroup>(R.id.radiogroup_sort_by).check(resourceId!!)

        showHideRadioButtons()

        // Every option listener follows the same order: log the option, post the callback to the
        // UI thread, then dismiss.
        view.findViewById<RadioButton>(R.id.radiobutton_sort_by_custom).setOnClickListener {
            MyFirebaseAnalytics.logSortBy(context, MyFirebaseAnalytics.SortOptionSelected.CUSTOM)
            activity.runOnUiThread {
                listener.onSortBySelected(SortBy(SortBy.Id.CUSTOM))
            }
            dialog?.dismiss()
        }
        view.findViewById<RadioButton>(R.id.radiobutton_sort_by_default).setOnClickListener {
            MyFirebaseAnalytics.logSortBy(context, MyFirebaseAnalytics.SortOptionSelected.DEFAULT)
            activity.runOnUiThread {
                listener.onSortBySelected(SortBy(SortBy.Id.DEFAULT))
            }
            dialog?.dismiss()
        }
        view.findViewById<RadioButton>(R.id.radiobutton_sort_by_a_to_z).setOnClickListener {
            MyFirebaseAnalytics.logSortBy(context, MyFirebaseAnalytics.SortOptionSelected.A_Z)
            activity.runOnUiThread {
                listener.onSortBySelected(SortBy(SortBy.Id.A_Z))
            }
            dialog?.dismiss()
        }
        view.findViewById<RadioButton>(R.id.radiobutton_sort_by_z_to_a).setOnClickListener {
            MyFirebaseAnalytics.logSortBy(context, MyFirebaseAnalytics.SortOptionSelected.Z_A)
            activity.runOnUiThread {
                listener.onSortBySelected(SortBy(SortBy.Id.Z_A))
            }
            dialog?.dismiss()
        }
        // Cancel only logs an event; it calls no listener method.
        val negativeButtonClickListener =
            DialogInterface.OnClickListener { _, _ ->
                MyFirebaseAnalytics.logSortBy(context, MyFirebaseAnalytics.SortOptionSelected.CANCEL)
            }
        // The inflated view becomes the dialog body, so the option buttons appear inside the
        // alert.
        dialog = MyAlertDialog.create(
            context,
            true,
            context.getString(R.string.sort_by_title),
            negativeButtonText = context.getString(R.string.cancel),
            negativeColorResourceId = R.color.dark_red,
            negativeListener = negativeButtonClickListener,
            customDialogView = view
        )
        dialog.show()
    }

    private fun showHideRadioButtons() {

    }

}
