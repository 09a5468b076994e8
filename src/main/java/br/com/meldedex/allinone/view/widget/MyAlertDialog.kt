/*
 * Builds themed AlertDialog instances from text, colors, letter-case rules and an optional custom
 * view. create inflates a custom title through setupTitle and passes every text through
 * formatString. It then fills an AlertDialog.Builder and registers a show listener that recolors
 * the buttons and the title divider with formatDialogButton and formatColorDivider. APP_USE_THEME
 * gates all theme-specific styling. The error helpers at the end all go through
 * createBaseErrorMessage, which creates a fixed dialog with a red title and an OK button.
 */
package br.com.meldedex.allinone.view.widget

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import br.com.meldedex.allinone.R
import br.com.meldedex.allinone.app.MyApplication
import br.com.meldedex.allinone.shared.extensions.getColorEx
import br.com.meldedex.allinone.shared.extensions.getDimenAsInt
import br.com.meldedex.allinone.shared.extensions.toCamelCase
import br.com.meldedex.allinone.shared.extensions.toCamelCaseWords
import br.com.meldedex.allinone.shared.extensions.toHtml
import org.jetbrains.anko.setTextColorResource

object MyAlertDialog {

    /**
     * Gates the themed dialog style, the title background, HTML message coloring, dim removal and
     * button backgrounds; being a fixed true, those branches are always taken.
     */
    val APP_USE_THEME = true

    /**
     * Read only by formatString; NONE returns the text unchanged.
     */
    enum class LetterCaseType { NONE, UPPER_CASE, LOWER_CASE, CAMMEL_CASE, CAMMEL_CASE_WORDS }

    /**
     * Only titleText is required. A null button text means that button is never added, so the
     * matching formatDialogButton call in the show listener finds no button and does nothing.
     */
    fun create(
            context: Context, cancelable: Boolean = false, titleText: String,
            titleLetterCaseType: LetterCaseType = LetterCaseType.NONE, titleColorResourceId: Int = R.color.text_color,
            messageText: String? = null, messageLetterCaseType: LetterCaseType = LetterCaseType.NONE, messageColorResourceId: Int = R.color.text_color,
            positiveButtonText: String? = null, positiveLetterCase: LetterCaseType = LetterCaseType.NONE, positiveColorResourceId: Int = R.color.colorPrimary, positiveListener: DialogInterface.OnClickListener? = null,
            negativeButtonText: String? = null, negativeLetterCase: LetterCaseType = LetterCaseType.NONE, negativeColorResourceId: Int = R.color.colorPrimary, negativeListener: DialogInterface.OnClickListener? = null,
            neutralButtonText: String? = null, neutralLetterCase: LetterCaseType = LetterCaseType.NONE, neutralColorResourceId: Int = R.color.colorPrimary, neutralListener: DialogInterface.OnClickListener? = null,
            customDialogView: View? = null): Dialog {

        // Requires the application context to be MyApplication, or the cast throws. The same
        // background resource is reused for the window, the title and pre-Lollipop buttons.
        val backgroundResourceId = (context.applicationContext as MyApplication).theme.getColorResourceId()
        val isCustomDialogView = customDialogView != null

        // titleText is a non-null String here, so setupTitle always shows the title when called
        // from create.
        val customTitle = setupTitle(context, titleText, titleLetterCaseType, titleColorResourceId, backgroundResourceId, isCustomDialogView)

        val dialogBuilder = if (APP_USE_THEME)
            AlertDialog.Builder(context, (context.applicationContext as MyApplication).theme.getDialogStyle())
        else AlertDialog.Builder(context)

        dialogBuilder.setCustomTitle(customTitle).setCancelable(cancelable)

        if (positiveButtonText != null)
            dialogBuilder.setPositiveButton(formatString(positiveButtonText, positiveLetterCase), positiveListener)
        if (messageText != null) {
            val formattedMessage = formatString(messageText, messageLetterCaseType)

            // Before Lollipop the message color is applied through HTML
            if (APP_USE_THEME) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    // Masking with 0x00ffffff drops the alpha byte so the value fits an HTML
                    // color, for example 0xFF336699 becomes 0x336699 and then "336699".
                    val colorAsString = Integer.toHexString(context.getColorEx(messageColorResourceId) and 0x00ffffff)
                    // The font tag is turned into styled text by toHtml, so the color travels with
                    // the message itself.
                    dialogBuilder.setMessage(("<font color='#" + colorAsString + "'>" + formattedMessage + "</font>").toHtml())
                } else dialogBuilder.setMessage(formattedMessage)
            } else
                dialogBuilder.setMessage(formattedMessage)
        }
        if (negativeButtonText != null)
            dialogBuilder.setNegativeButton(formatString(negativeButtonText, negativeLetterCase), negativeListener)
        if (neutralButtonText != null)
            dialogBuilder.setNeutralButton(formatString(neutralButtonText, neutralLetterCase), neutralListener)

        if (customDialogView != null)
            dialogBuilder.setView(customDialogView)

        val dialog = dialogBuilder.create()

        // Safe call: if the dialog has no window yet, no background is applied.
        dialog.window?.setBackgroundDrawableResource(backgroundResourceId)

        // Remove the dim behind the dialog on android versions lower than LOLLIPOP
        if (APP_USE_THEME)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        // Button styling runs on show, once the dialog's button views can be looked up.
        dialog.setOnShowListener {
            formatDialogButton(context, dialog, DialogInterface.BUTTON_POSITIVE, positiveColorResourceId, backgroundResourceId)
            formatDialogButton(context, dialog, DialogInterface.BUTTON_NEGATIVE, negativeColorResourceId, backgroundResourceId)
            formatDialogButton(context, dialog, DialogInterface.BUTTON_NEUTRAL, neutralColorResourceId, backgroundResourceId)
            formatColorDivider(context, dialog)
        }

        // Make a dialog with a custom view fill the width of the window
        if (customDialogView != null) {
            // Copying the current attributes first means only width and height change and other
            // window settings are kept.
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(dialog.window?.attributes)
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            dialog.window?.attributes = layoutParams
        }

        return dialog
    }

    /**
     * A null backgroundResourceId leaves the title background untouched; a null title hides the
     * title view instead of showing empty text.
     */
    private fun setupTitle(context: Context, title: String?, letterCaseType: LetterCaseType, colorResourceId: Int, backgroundResourceId: Int? = null, isCustomDialogView: Boolean): View {
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val customTitle = layoutInflater.inflate(R.layout.dialog_title, null)

        if (title != null) {
            customTitle.findViewById<TextView>(R.id.dialog_title).visibility = View.VISIBLE
            customTitle.findViewById<TextView>(R.id.dialog_title).text = formatString(title, letterCaseType)
            customTitle.findViewById<TextView>(R.id.dialog_title).setTextColorResource(colorResourceId)

            if (APP_USE_THEME)
                if (backgroundResourceId != null)
                    customTitle.findViewById<TextView>(R.id.dialog_title).setBackgroundResource(backgroundResourceId)

            // When it is a custom dialog, it's a need it to handle the paddings to prevent the
            // text to overlay the the borders
            if (isCustomDialogView) {
                // Padding is applied only alongside a custom view, so that the title text does not
                // touch the dialog borders.
                val padding = context.getDimenAsInt(R.dimen.default_padding_margin)
                customTitle.findViewById<TextView>(R.id.dialog_title).setPadding(padding, padding, padding, padding)
            }
        } else customTitle.findViewById<TextView>(R.id.dialog_title).visibility = View.GONE

        return customTitle
    }

    /**
     * Looks up the platform title divider by name through getIdentifier; when no such view exists
     * in the dialog, it returns without changes.
     */
    internal fun formatColorDivider(context: Context, alertDialog: AlertDialog) {
        val divider = alertDialog.findViewById<View>(alertDialog.context.resources.getIdentifier("android:id/titleDivider", null, null))
                ?: return
        divider.setBackgroundColor(context.getColorEx(R.color.colorPrimary))
    }

    /**
     * Maps each LetterCaseType to one text transform; the when is exhaustive over the enum, so
     * adding a value forces a new branch here.
     */
    private fun formatString(textString: String, letterCaseType: LetterCaseType): String {
        return when (letterCaseType) {
            LetterCaseType.NONE -> textString
            LetterCaseType.UPPER_CASE -> textString.toUpperCase()
            LetterCaseType.LOWER_CASE -> textString.toLowerCase()
            LetterCaseType.CAMMEL_CASE -> textString.toCamelCase()
            LetterCaseType.CAMMEL_CASE_WORDS -> textString.toCamelCaseWords()
        }
    }

    /**
     * Does nothing when the button was never added or no color is given. The background is set
     * only under the theme, only before Lollipop, and only when a background is passed.
     */
    internal fun formatDialogButton(context: Context, alertDialog: AlertDialog, buttonConst: Int, colorResourceId: Int? = null, backgroundResourceId: Int? = null) {
        if (alertDialog.getButton(buttonConst) != null && colorResourceId != null) {
            alertDialog.getButton(buttonConst).setTextColor(context.getColorEx(colorResourceId))

            if (APP_USE_THEME)
                if (backgroundResourceId != null)
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                        alertDialog.getButton(buttonConst).setBackgroundResource(backgroundResourceId)
        }
    }

    /*******************************************************************************************
     * Functions to create default error messages
     */

    private fun createBaseErrorMessage(context: Context, titleResourceId: Int, messageResourceId: Int): Dialog {
        // Every helper below produces a non-cancelable dialog with a dark red title and a single
        // OK button. It has no listener, so a click just dismisses the dialog.
        val title = context.getString(titleResourceId)

        return MyAlertDialog.create(context, false,
                title, titleColorResourceId = R.color.dark_red,
                messageText = context.getString(messageResourceId),
                positiveButtonText = context.getString(R.string.ok))
    }

    /**
     * Generic error title with the connection-failure message.
     */
    fun createConnectionErrorMessage(context: Context): Dialog {
        return createBaseErrorMessage(context, R.string.title_error, R.string.connection_error_message)
    }

    /**
     * Generic error title with the server-failure message.
     */
    fun createServerErrorMessage(context: Context): Dialog {
        return createBaseErrorMessage(context, R.string.title_error, R.string.server_error_message)
    }

    /**
     * Generic error title with the timeout message.
     */
    fun createTimeOutErrorMessage(context: Context): Dialog {
        return createBaseErrorMessage(context, R.string.title_error, R.string.timeout_error_message)
    }

    /**
     * Generic error title with a caller-supplied message resource, which must be a valid string id
     * or getString throws.
     */
    fun createCustomErrorMessage(context: Context, messageResourceId: Int): Dialog {
        return createBaseErrorMessage(context, R.string.title_error, messageResourceId)
    }

    /**
     * Uses its own title and description, for when no browser can handle a link.
     */
    fun createNoBrowserErrorMessage(context: Context): Dialog {
        return createBaseErrorMessage(context, R.string.no_browser_title, R.string.no_browser_description)
    }

}
