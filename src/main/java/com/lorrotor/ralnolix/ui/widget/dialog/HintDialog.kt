package com.lorrotor.ralnolix.ui.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.ColorInt
import com.lorrotor.ralnolix.R
import g6.ViewListenerBinder
import app.util2.StringKey
import m6.StringProvider

class HintDialog(context: Context) : BaseDialog(context) {
    private val titleView : TextView
    private val hintView : TextView
    private val cancelButton : TextView
    private val confirmButton : TextView
    private val divider : View

    var index : Int = 0
    var hint : String = ""
    var confirmOnly : Boolean = false

    init {
        setContentView(R.layout.dialog_hint)
        window?.run {
            setGravity(Gravity.CENTER)
        }
        val params: WindowManager.LayoutParams? = window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = params

        titleView = findViewById(R.id.tvTitle)
        hintView = findViewById(R.id.tvHint)
        cancelButton = findViewById(R.id.btnCancel)
        divider = findViewById(R.id.vLine)
        confirmButton = findViewById(R.id.btnConfirm)

        cancelButton.text = StringProvider.getString(StringKey.BUTTON_CANCEL_TEXT)

        ViewListenerBinder.setOnClick(cancelButton) { dismiss() }
    }

    class DialogBuilder(context: Context) {
        val dialog: HintDialog = HintDialog(context)
        fun setCancelAction(
            text: String?,
            listener: (View) -> Unit
        ) {
            dialog.cancelButton.text = text
            // Listeners receive the hint view, and the dialog is dismissed only after the listener
            // returns.
            ViewListenerBinder.setOnClick(dialog.cancelButton) {
                listener.invoke(dialog.hintView)
                dialog.dismiss()
            }
        }
        fun setConfirmAction(
            text: String?,
            listener: (View) -> Unit
        ) {
            dialog.confirmButton.text = text
            ViewListenerBinder.setOnClick(dialog.confirmButton) {
                listener.invoke(dialog.hintView)
                dialog.dismiss()
            }
        }
        fun setConfirmActionWithColor(
            text: String?,
            @ColorInt color: Int,
            listener: ((View) -> Unit)?
        ) {
            dialog.confirmButton.text = text
            dialog.confirmButton.setTextColor(color)
            // The listener may be null, in which case the button only dismisses the dialog.
            ViewListenerBinder.setOnClick(dialog.confirmButton) {
                listener?.invoke(dialog.hintView)
                dialog.dismiss()
            }
        }
        fun setConfirmOnly(
            text: String?
        ) {
            // Marks the one-button layout. The divider is hidden along with cancel so that no
            // stray line remains beside confirm.
            dialog.confirmOnly = true
            dialog.cancelButton.visibility = View.GONE
            dialog.divider.visibility = View.GONE
            dialog.confirmButton.text = text
            ViewListenerBinder.setOnClick(dialog.confirmButton) {
                dialog.dismiss()
            }
        }
        fun setSingleButton(
            text: String?,
            listener: (View) -> Unit
        ) {
            // Same layout as setConfirmOnly, but this runs the listener and leaves confirmOnly
            // unchanged.
            dialog.cancelButton.visibility = View.GONE
            dialog.divider.visibility = View.GONE
            dialog.confirmButton.text = text
            ViewListenerBinder.setOnClick(dialog.confirmButton) {
                listener.invoke(dialog.hintView)
                dialog.dismiss()
            }
        }
        fun setTitle(
            text: String
        ) {
            dialog.titleView.text = text
            // An empty title removes the title row entirely rather than leaving a blank gap.
            if(text.isNotEmpty()) {
                dialog.titleView.visibility = View.VISIBLE
            } else {
                dialog.titleView.visibility = View.GONE
            }
        }
        fun setContent(
            text: String
        ) {
            dialog.hintView.text = text
        }
        fun build(center : Boolean) : HintDialog {
            // The gravity depends on lineCount, which is only valid after the first layout, so it
            // is set once from a self-removing layout listener.
            dialog.hintView.viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        dialog.hintView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        // Content of up to two lines is always centred. With three or more lines,
                        // center=false left-aligns it and center=true keeps the layout's own
                        // gravity.
                        if(dialog.hintView.lineCount > 2) {
                            if(!center) {
                                dialog.hintView.gravity = Gravity.LEFT
                            }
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
