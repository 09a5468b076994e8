/*
 * Builds the intents behind a WebView file picker and wraps them in a system chooser: a
 * GET_CONTENT intent, one pick intent per gallery app, and a camera capture intent that writes
 * into a fresh JPEG file. The caller sets acceptTypes first, because the content and gallery
 * intents both read their MIME type from it. The camera builders record the target file in static
 * fields of WebViewActivity, where code handling the chooser result can find the captured photo.
 */
package br.com.meldedex.allinone.view.customView.webview

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import br.com.meldedex.allinone.R
import br.com.meldedex.allinone.app.ApplicationSelectorReceiver
import br.com.meldedex.allinone.shared.extensions.putExtraAllowMultiple
import br.com.meldedex.allinone.view.webview.WebViewActivity
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class IntentHelper(val context: Context) {

    /**
     * Only the first entry is read.
     */
    var acceptTypes: Array<String> = emptyArray()

    fun createCameraIntent(): Intent? {
        var intentCamera: Intent? = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // When no camera activity resolves, the bare capture intent is returned without output
        // extras. Null comes back only when the image file cannot be created.
        if (intentCamera!!.resolveActivity(context.packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {

            }

            if (photoFile != null) {
                WebViewActivity.mCameraPhotoPath = "file:" + photoFile.absolutePath
                intentCamera.putExtra(MyWebChromeClientInstagam.EXTRA_PHOTO_PATH, WebViewActivity.mCameraPhotoPath)
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile))
            } else {
                intentCamera = null
            }
        }

        return intentCamera
    }

    /**
     * Unlike createCameraIntent, this makes no resolve check, and it stores a Uri rather than a
     * "file:" path string.
     */
    fun createCameraIntentAndroid3Plus(): Intent? {
        val imageFile = createImageFile() ?: return null
        WebViewActivity.mCapturedImageURI = Uri.fromFile(imageFile)
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, WebViewActivity.mCapturedImageURI)

        return takePictureIntent
    }

    fun createGetContentIntent(): Intent {
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = acceptTypeForIntent()
        i.putExtraAllowMultiple()
        return i
    }

    fun createChooserIntent(mainIntent: Intent, arrListIntents: ArrayList<Intent>): Intent {
        val intent = Intent(context, ApplicationSelectorReceiver::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent. The
        // system fires its IntentSender at ApplicationSelectorReceiver with the component the user
        // picked.
        val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
        val intentArray = arrListIntents.toTypedArray()
        val chooser = Intent(Intent.ACTION_CHOOSER)
        chooser.putExtra(Intent.EXTRA_TITLE, context.getString(R.string.title_file_chooser))
        chooser.putExtra(Intent.EXTRA_INTENT, mainIntent)
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)
        chooser.putExtra(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER, pendingIntent.intentSender)
        chooser.putExtraAllowMultiple()
        return chooser
    }

    /**
     * Recomputed on every read from the activities that handle ACTION_PICK for the accept type.
     * Each activity that passes isValidApp gets its own intent, pinned by component and package.
     */
    val galleryIntents: ArrayList<Intent>
        get() {
            val intents = ArrayList<Intent>()
            val galleryIntent = Intent(Intent.ACTION_PICK)
            galleryIntent.type = acceptTypeForIntent()
            val listGallery = context.packageManager.queryIntentActivities(galleryIntent, 0)
            if (listGallery != null) {
                for (res in listGallery) {
                    if (isValidApp(res)) {
                        val intent = Intent(galleryIntent)
                        intent.component = ComponentName(res.activityInfo.packageName, res.activityInfo.name)
                        intent.setPackage(res.activityInfo.packageName)
                        intent.putExtraAllowMultiple()
                        intents.add(intent)
                    }
                }
            }
            return intents
        }

    private fun createImageFile(): File? {
        return try {
            // The name becomes IMG_ plus a yyyyMMdd_HHmmss stamp and an underscore. createTempFile
            // then adds a unique suffix and ".jpg", so two calls in the same second still get
            // distinct files.
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            val imageFileName = "IMG_" + timeStamp + "_"
            val storageDir = File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), "AllSocialNetworks")
            if (!storageDir.exists()) storageDir.mkdirs()

            File.createTempFile(imageFileName, ".jpg", storageDir)
        } catch (e: Exception) {
            null
        }
    }

    private fun acceptTypeForIntent(): String {
        var acceptType = if (acceptTypes.isNotEmpty() && acceptTypes[0].isNotBlank()) acceptTypes[0] else "*/*"
        if (acceptType.contains("image", true))
            acceptType = "image/*"
        return acceptType
    }

    /**
     * Rejects activities whose class name contains any of these four package-style segments.
     */
    private fun isValidApp(res: ResolveInfo): Boolean {
        return (!res.activityInfo.name.contains(".contacts.")
                && !res.activityInfo.name.contains(".music.")
                && !res.activityInfo.name.contains(".agenda.")
                && !res.activityInfo.name.contains(".memo."))
    }
}
