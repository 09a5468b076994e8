/*
 * Builds and shows the dialog where the user picks how the app is locked: none, the device's own
 * lock, or an app password. showDialog inflates the layout, applies the app theme, pre-checks the
 * option stored in MyApplication and wires each option to log an analytics event, pass a new
 * ScreenLock to the Listener and close the dialog. The dialog reference is created last, so the
 * click handlers read it only when clicked, after show has assigned it.
 */
package br.com.meldedex.allinone.view.screenLock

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
import br.com.meldedex.allinone.model.screenLock.ScreenLock
import br.com.meldedex.allinone.view.firebase.MyFirebaseAnalytics
import br.com.meldedex.allinone.view.widget.MyAlertDialog

class ScreenLockDialogHelper(val context: Context, val listener: Listener){

    /**
     * Both casts run at construction, so passing a Context that is not an Activity, or whose
     * application is not MyApplication, throws ClassCastException before any dialog is built.
     */
    private lateinit var activity: Activity
    private lateinit var myApplication: MyApplication

    init {
        activity =  context as Activity
        myApplication = context.applicationContext as MyApplication
    }


    fun showDialog(){

        //inicializar dialog
        var dialog: Dialog? = null

        //inicializar layout
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with a null parent because MyAlertDialog attaches the view itself as the custom
        // dialog content.
        val viewDialog = inflater.inflate(R.layout.dialog_screen_lock, null)

        //aplicar cor dos componentes por tema
        val theme = myApplication.theme
        theme.applyTheme(context, null, viewDialog.findViewById<LinearLayout>(R.id.layout_dialog_sceen_lock_parent))

        //pegar atual opsao de screen lock
        val radioButtonResourceId: Int = myApplication.screenLock.radioButtonResourceId

        //atualizar radiobuttons
        viewDialog.findViewById<RadioGroup>(R.id.radiogroup_screen_lock).check(radioButtonResourceId)

        //selecionar radioButton - None
        viewDialog.findViewById<RadioButton>(R.id.radiobutton_screen_lock_none).setOnClickListener {

            //firebase analytics
            MyFirebaseAnalytics.logScreenLock(context, MyFirebaseAnalytics.ScreenLockOptionSelected.NONE)

            //notificar listener
            activity.runOnUiThread{
                // Clicks arrive on the UI thread, so runOnUiThread runs this at once and the
                // listener is called before dismiss; re-tapping the already checked option still
                // fires it.
                listener.onScreenLockSelected(ScreenLock(ScreenLock.Id.NONE))
            }

            //dismiss dialog
            dialog?.dismiss()
        }

        //selecionar radioButton - System screen lock
        viewDialog.findViewById<RadioButton>(R.id.radiobutton_screen_lock_system).setOnClickListener {

            //firebase analytics
            MyFirebaseAnalytics.logScreenLock(context, MyFirebaseAnalytics.ScreenLockOptionSelected.SYSTEM)

            //notificar listener
            activity.runOnUiThread{
                listener.onScreenLockSelected(ScreenLock(ScreenLock.Id.SYSTEM))
            }

            //dismiss dialog
            dialog?.dismiss()
        }

        //selecionar radioButton - Password
        viewDialog.findViewById<RadioButton>(R.id.radiobutton_screen_lock_password).setOnClickListener {

            //firebase analytics
            MyFirebaseAnalytics.logScreenLock(context, MyFirebaseAnalytics.ScreenLockOptionSelected.DEFINE_PASSWORD)

            //notificar listener
            activity.runOnUiThread {
                listener.onScreenLockSelected(ScreenLock(ScreenLock.Id.PASSWORD))
            }

            //dismiss dialog
            dialog?.dismiss()
        }

        //selecionar cancelar
        val cancelarClickListener = DialogInterface.OnClickListener { dialogInterface, i ->

            //firebase analytics
            MyFirebaseAnalytics.logScreenLock(context, MyFirebaseAnalytics.ScreenLockOptionSelected.CANCEL)

        }

        //desatibilitar opcao de system lock, caso nao esteja disponivel
        if (!ScreenLockHelper.checkSystemScreenLockAvailability(context)) {
            // GONE rather than INVISIBLE lets the list close the gap; this happens when the device
            // has no secure keyguard or runs below Lollipop, as ScreenLockHelper reports false in
            // both cases.
            viewDialog.findViewById<RadioButton>(R.id.radiobutton_screen_lock_system).visibility = View.GONE
            // The separator line is hidden along with the option so no stray divider remains.
            viewDialog.findViewById<View>(R.id.view_screen_lock_system_line).visibility = View.GONE
        }

        //exibir dialog
        val title: String = context.getString(R.string.screen_lock_title)
        // Assigning here fills the variable the option handlers captured earlier; cancel only
        // logs, and closing on cancel is left to MyAlertDialog.
        dialog = MyAlertDialog.create(
            context,
            true,
            title,
            negativeButtonText = context.getString(R.string.cancel),
            negativeColorResourceId = R.color.dark_red,
            negativeListener = cancelarClickListener,
            customDialogView = viewDialog)
        dialog.show()
    }






    /**
     * Implemented by the caller to receive the chosen ScreenLock; the dialog itself does not store
     * the choice.
     */
    interface Listener{
        fun onScreenLockSelected(screenLock: ScreenLock)
    }
}
