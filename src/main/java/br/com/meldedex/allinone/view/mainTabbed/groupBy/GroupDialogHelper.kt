/*
 * Shows a dialog with two checkboxes that add or remove the MOST_USED and RECENT groups in the
 * application-wide arrCheckedGroup list. Each toggle edits that list and writes it to Prefs at
 * once. Closing the dialog, through its OK button or otherwise, calls the Listener's
 * onGroupOkClicked so the caller can refresh.
 */
package br.com.meldedex.allinone.view.mainTabbed.groupBy

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.CheckBox
import br.com.meldedex.allinone.R
import br.com.meldedex.allinone.app.MyApplication
import br.com.meldedex.allinone.model.group.Group
import br.com.meldedex.allinone.shared.preferences.Prefs
import br.com.meldedex.allinone.view.widget.MyAlertDialog
import kotlinx.android.synthetic.main.dialog_group.view.*

class GroupDialogHelper (val context: Context, val listener: Listener) {
    private var activity: Activity
    private lateinit var myApplication: MyApplication

    init {
        // Both casts throw ClassCastException unless the context is an Activity whose application
        // is MyApplication.
        this.activity = context as Activity
        this.myApplication = context.applicationContext as MyApplication
    }

    fun showDialog() {
        // Declared before the callback so the OK lambda can dismiss the dialog assigned below.
        var dialog: Dialog? = null
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.dialog_group, null)
        val theme = myApplication.theme
        theme.applyTheme(context, null, view.layout_group)

        val checkBoxMostUsed = view.checkbox_group_most_used
        setupCheckBox(checkBoxMostUsed, Group.Id.MOST_USED)
        val checkBoxRecent = view.checkbox_group_recent
        setupCheckBox(checkBoxRecent, Group.Id.RECENT)

        val callback = DialogInterface.OnClickListener { _, _ -> dialog?.dismiss() }

        dialog = MyAlertDialog.create(
            context,
            true,
            context.getString(R.string.group_title),
            positiveButtonText = context.getString(R.string.ok),
            positiveColorResourceId = R.color.colorPrimary,
            positiveListener = callback,
            customDialogView = view
        )
        // Runs on every dismissal, including the one from the OK button, so the listener is
        // notified however the dialog closes.
        dialog.setOnDismissListener {
            listener.onGroupOkClicked()
        }
        dialog.show()
    }

    private fun setupCheckBox(checkbox: CheckBox, groupId: Int) {
        // The initial state is set before the listener is attached, so it does not trigger a save.
        checkbox.isChecked = myApplication.arrCheckedGroup.find { it.id == groupId } != null
        checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // The guard keeps each group id in the list at most once; unchecking removes every
                // entry with that id.
                if (myApplication.arrCheckedGroup.none { it.id == groupId }) {
                    myApplication.arrCheckedGroup.add(Group(groupId))
                }
            } else {
                val listToRemove = myApplication.arrCheckedGroup.filter { it.id ==  groupId}
                myApplication.arrCheckedGroup.removeAll(listToRemove)
            }
            // The whole list is written on each toggle, not only when OK is pressed.
            Prefs.insertArrCheckedGroup(context, myApplication.arrCheckedGroup)
        }


    }

    interface Listener {
        fun onGroupOkClicked()
    }
}
