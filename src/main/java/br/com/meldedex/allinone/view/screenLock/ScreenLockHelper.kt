package br.com.meldedex.allinone.view.screenLock

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import br.com.meldedex.allinone.R
import br.com.meldedex.allinone.model.screenLock.ScreenLock
import br.com.meldedex.allinone.view.screenLock.ScreenLockPasswordActivity.State
import br.com.meldedex.allinone.view.splash.SplashScreenActivity

/**
 * Holds no state; every call takes the Context or Activity it acts on. Request code 99 ties
 * showScreenLockSystem to onActivityResult.
 */
object ScreenLockHelper {     //object class = singleton class





    //VERIFICAR SE HA SECURE SCREEN LOCK DISPONIVEL NO SISTEMA
    fun checkSystemScreenLockAvailability(context: Context): Boolean{

        // createConfirmDeviceCredentialIntent needs API 21, so older devices always report no
        // system lock and the dialog hides that option.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            //inicializar keyguard manager
            val keyguardManager: KeyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

            //verificar secure screen lock
            if(keyguardManager.isKeyguardSecure){
                return true
            }
        }

        //nao possui secure lock
        return false
    }




    //MOSTRAR SCREEN LOCK DO SISTEMA
    fun showScreenLockSystem(activity: Activity){

        // Does nothing below API 21 or when the device has no secure lock; no result comes back in
        // those cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            //inicializar keyguard manager
            val keyguardManager: KeyguardManager = activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

            //verificar secure screen lock
            if (keyguardManager.isKeyguardSecure){

                //abrir screen lock
                val intent: Intent? = keyguardManager.createConfirmDeviceCredentialIntent(activity.getString(R.string.app_name), activity.getString(R.string.message_unlock_the_app))
                // 99 must match the check in onActivityResult, and the host Activity must forward
                // its result there.
                activity.startActivityForResult(intent, 99)

            }
        }
    }




    //LISTENER ON ACTIVITY RESULT
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {

        //verificar se eh resultado da tela de ScreenLock ativada pelo usuario
        if (requestCode == 99){

            //criterio de aprovacao | usuario foi aprovado - acessar o app
            if (resultCode == Activity.RESULT_OK) {

                //abrir activity
                val splashScreenActivity: SplashScreenActivity = activity as SplashScreenActivity
                // Only RESULT_OK proceeds; a cancelled or failed unlock does nothing here. The
                // cast needs the host to be SplashScreenActivity, or it throws ClassCastException.
                splashScreenActivity.openActivityOrShortcut()

            }
        }
    }




    //MOSTRAR SCREEN LOCK PASSWORD PARA DESBLOQUEIO
    fun showScreenLockPasswordUnlock(activity: Activity){

        //intent top abrir activity para desbloqueio
        showScreenLockPasswordActivity(activity, State.UNLOCK, false, true, null)
    }





    //MOSTRAR SCREEN LOCK PASSWORD PARA CRIACAO
    fun showScreenLockPasswordDefine(activity: Activity){

        //intent top abrir activity para criacao da senha
        showScreenLockPasswordActivity(activity, State.DEFINE_PASSWORD, true, false, null)
    }





    //MOSTRAR SCREEN LOCK PASSWORD PARA CONFIRMACAO
    fun showScreenLockPasswordConfirm(activity: Activity, firstPassword: String){

        //preparar bundle extra
        val bundleExtra = Bundle()
        // The first entry travels with the CONFIRM_PASSWORD state, so the next screen gets both.
        bundleExtra.putString(ScreenLockPasswordActivity.EXTRA_FIRST_PASSWORD, firstPassword)

        //intent top abrir activity para confirmacao da senha
        showScreenLockPasswordActivity(activity, State.CONFIRM_PASSWORD, true, false, bundleExtra)
    }





    //MOSTRAR SCREEN LOCK PASSWORD PARA ALTERACAO
    fun showScreenLockPasswordChange(activity: Activity){

        //intent top abrir activity para alteracao da senha
        showScreenLockPasswordActivity(activity, State.CHANGE_PASSWORD, true, false, null)
    }






    //MOSTRAR SCREEN LOCK PASSWORD PARA NOVA SENHA
    fun showScreenLockPasswordNew(activity: Activity){

        //intent top abrir activity para criacao da senha
        showScreenLockPasswordActivity(activity, State.NEW_PASSWORD, true, false, null)
    }




    //MOSTRAR SCREEN LOCK PASSWORD PARA CRIACAO/CONFIRMACAO/ALTERACAO DA SENHA
    private fun showScreenLockPasswordActivity(activity: Activity, state: State, showWarningMessage: Boolean, isUnlockAppScreen: Boolean, bundleExtra: Bundle?){

        //preparar intent top abrir activity para criacao/confirmacao/alteracao da senha
        val intent = Intent(activity, ScreenLockPasswordActivity::class.java)
        intent.putExtra(ScreenLockPasswordActivity.EXTRA_STATE, state)

        //verificar se tem bundle extra para envio
        if (bundleExtra != null){
            // Extras are merged after the state, so a bundle key equal to EXTRA_STATE would
            // replace it. In unlock mode the caller is finished right after starting, so backing
            // out of the password screen does not return to it.
            intent.putExtras(bundleExtra)
        }

        //abrir activity
        activity.startActivity(intent)

        //verificar se eh modo desbloqueio do aplicativo
        if (isUnlockAppScreen == true) {

            //fechar activity para destravar aplicativo
            activity.finish()
        }
    }



    //INTERFACE
    interface Listener{
        /**
         * Same signature as ScreenLockDialogHelper.Listener but a separate type; implementing one
         * does not implement the other.
         */
        fun onScreenLockSelected(screenLock: ScreenLock)
    }

}
