/*
 * Bottom sheet dialog with a percent wheel picker and cancel and confirm texts. The first init
 * inflates the layout and places the window before the view properties look up their views. The
 * second init attaches a PercentFormatter, tracks the wheel's choice in selectedPercent and hands
 * each text a PercentSelectAction with this dialog and an index, 0 or 1.
 */
package com.lorrotor.ralnolix.ui.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import app.core.ByteBuffer2
import app.dialog.PercentSelectAction
import app.formatter.PercentFormatter
import app.util2.LocaleText
import app.util2.StringKey
import app.util3.ViewUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.widget.WheelPicker.WheelPicker

class PercentSelectDialog(context: Context) : BaseDialog(context) {

    companion object {
        const val NONE = 0
    }

    var valueListener: ByteBuffer2? = null
    /**
     * Stays 0 until the wheel moves; after that it holds formatter.getPosition of the new value,
     * not the raw wheel value.
     */
    var selectedPercent: Int = 0

    // The content view has to be set before the views below are looked up
    init {
        setContentView(R.layout.dialog_percent_select)
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.BottomDialogAnimation)
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.setAttributes(lp)
    }

    val percentPicker: WheelPicker = findViewById(R.id.percent_picker)
    val cancelText: TextView = findViewById(R.id.cancel_text)
    val confirmText: TextView = findViewById(R.id.confirm_text)

    init {
        WheelPicker.setFormatter(percentPicker, PercentFormatter(2))
        // The !! throws NullPointerException if the picker has no formatter when the value
        // changes.
        percentPicker.setOnValueChangedListener { picker, _, newVal -> selectedPercent = picker.formatter!!.getPosition(newVal) }
        ViewUtils.setClickListener(
            cancelText,
            PercentSelectAction(
                this,
                0
            )
        )
        ViewUtils.setClickListener(
            confirmText,
            PercentSelectAction(
                this,
                1
            )
        )
        cancelText.text = LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)
        confirmText.text = LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)
    }
}
