package br.com.meldedex.allinone.view.widget

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object Permission {

    const val REQUEST_CODE_PERMISSION: Int = 200

    /**
     * Only one pending callback is kept, so a newer request replaces an earlier one still waiting
     * for its result.
     */
    private var continueMethod: () -> Unit = {}

    // Check the permissions and if it's denied, calls the permission request to open so the proper
    // dialog to the user grant the permission
    // ***** Important ! *****
    // The 200 request code must to be handle via the onRequestPermissionsResult.
    fun checkPermissions(context: Context, arrPermission: Array<String>, continueMethod: () -> Unit = {}) {

        val listPermissionsNeeded = ArrayList<String>()

        for (permission in arrPermission)
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                listPermissionsNeeded.add(permission)

        // When everything is already granted, the callback runs at once, before this call returns.
        if (listPermissionsNeeded.size > 0) {
            this.continueMethod = continueMethod
            val perms = listPermissionsNeeded.toTypedArray()
            // The context must be an Activity, or the cast throws.
            ActivityCompat.requestPermissions((context as Activity), perms, REQUEST_CODE_PERMISSION)
        } else continueMethod()
    }

    /**
     * Runs the stored callback only if no result is denied. An empty grantResults counts as fully
     * granted.
     */
    fun executeContinueMethod(grantResults: IntArray) {
        var deniedResult: Int? = null

        for (result in grantResults)
            if (result != PackageManager.PERMISSION_GRANTED) {
                deniedResult = result
                break
            }

        // execute the method that was interrupted for issuing the permission
        if (deniedResult == null)
            continueMethod()
    }

}
