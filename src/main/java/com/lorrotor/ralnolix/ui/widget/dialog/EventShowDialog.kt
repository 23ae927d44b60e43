/*
 * Shows a centred dialog with an event's title and text, a cancel button that dismisses it and a
 * confirm button. The builder fills the title and hint views and can switch the dialog to a single
 * confirm button. build attaches a one-shot layout listener that aligns the hint by its line
 * count, then returns the dialog. Because the alignment is measured at the first layout after
 * build, it reflects whatever text the hint holds by then.
 */
package com.lorrotor.ralnolix.ui.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.TextView
import com.lorrotor.ralnolix.R
import click.ClickUtils as ViewListenerBinder
import m6.LogUtil
import app.util2.StringKey
import language.StringManager as StringProvider
import views.ViewLookup

class EventShowDialog(context: Context) : BaseDialog(context) {
    val titleView : TextView
    val hintView : TextView
    private val buttonLayout : ViewGroup
    private val cancelButton : TextView
    private val confirmButton : TextView
    private lateinit var lineView : View

    init {
        setContentView(R.layout.dialog_event_show)
        window?.run {
            setGravity(Gravity.CENTER)
        }
        val params: WindowManager.LayoutParams? = window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = params

        titleView = findViewById(R.id.tvTitle)
        hintView = findViewById(R.id.tvHint)
        buttonLayout = findViewById(R.id.llButton)
        cancelButton = findViewById(R.id.btnCancel)
        confirmButton = findViewById(R.id.btnConfirm)

        // The divider is resolved by its resource name at runtime
        val dialogContext = this.context
        // Looks the view up by name, so the layout must define an id called "line"; getIdentifier
        // returns 0 when no such id exists.
        val identifier = dialogContext.resources.getIdentifier("line", "id", dialogContext.packageName)
        LogUtil.log(ViewLookup.TAG, "id String: line")
        lineView = findViewById(identifier)

        cancelButton.text = StringProvider.getString(StringKey.BUTTON_CANCEL_TEXT)

        ViewListenerBinder.setOnClick(cancelButton) { dismiss() }
    }

    class DialogBuilder(context: Context) {
        val dialog: EventShowDialog = EventShowDialog(context)
        /** The event's name as title and its text as the hint. */
        fun setText(title: String?, content: CharSequence?) {
            dialog.titleView.text = title
            dialog.hintView.text = content
        }
        fun setConfirmText(
            text: String?
        ) {
            // Hides cancel and leaves confirm as the only button, and clicking it just closes the
            // dialog.
            dialog.cancelButton.visibility = View.GONE
            dialog.confirmButton.text = text
            ViewListenerBinder.setOnClick(dialog.confirmButton) {
                dialog.dismiss()
            }
        }

        fun build() : EventShowDialog {
            dialog.hintView.viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Removed on the first call, so the alignment runs once rather than on
                        // every later layout pass.
                        dialog.hintView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        // Text that wraps is left-aligned and a single line is centred: two lines
                        // give LEFT, one gives CENTER.
                        if(dialog.hintView.lineCount > 1) {
                            dialog.hintView.gravity = Gravity.LEFT
                        } else {
                            dialog.hintView.gravity = Gravity.CENTER
                        }
                    }
                }
            )
            return dialog
        }
    }
}
