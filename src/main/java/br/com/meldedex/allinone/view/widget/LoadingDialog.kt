/*
 * Shows a cancellable progress dialog with a transparent window, using the dialog_progress layout,
 * and can tint its spinner. progressbar is looked up only in onCreate, which runs on the first
 * show, so changeColor does nothing until then.
 */
package br.com.meldedex.allinone.view.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import br.com.meldedex.allinone.R
import br.com.meldedex.allinone.shared.extensions.getColorEx

class LoadingDialog(context: Context) : AlertDialog(context) {

    var progressbar: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_progress)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        progressbar = findViewById(R.id.progressbar)
    }

    /**
     * The isShowing guards here and in dismiss and cancel turn a repeated show, or a dismiss or
     * cancel while hidden, into a no-op.
     */
    override fun show() {
        if (!isShowing) super.show()
    }

    override fun dismiss() {
        if (isShowing) super.dismiss()
    }

    override fun cancel() {
        if (isShowing) super.cancel()
    }

    /**
     * Showing and then dismissing at once runs onCreate, so progressbar is assigned for later
     * changeColor calls.
     */
    fun fix() {
        changeColor(R.color.white)
        show()
        dismiss()
    }

    /**
     * Applies a MULTIPLY colour filter to the mutated indeterminate drawable, so other users of
     * that drawable keep their colour, and on API 21 and later also sets a tint list.
     */
    fun changeColor(colorResourceId: Int) {
        progressbar?.let {
            it.indeterminateDrawable?.mutate()?.let { drawable ->
                drawable.setColorFilter(
                    context.getColorEx(colorResourceId),
                    PorterDuff.Mode.MULTIPLY
                )
            }
        }

        progressbar?.let {
            it.indeterminateDrawable?.let { drawable ->
                drawable.mutate()?.let { d ->
                    d.setColorFilter(
                        context.getColorEx(colorResourceId),
                        PorterDuff.Mode.MULTIPLY
                    )
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressbar?.indeterminateTintList = ColorStateList.valueOf(context.getColorEx(colorResourceId))
        }
    }
}
