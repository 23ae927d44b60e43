/*
 * Shows a full-width dialog pinned to the bottom of the screen, with the rgFontColor radio group
 * (white, black, blue, orange, green and rbDiy buttons) and cancel and confirm buttons. The init
 * block inflates the layout, adjusts the window, binds the views and sets the localized labels; in
 * the shown code, only the cancel button gets a click handler, and it dismisses the dialog.
 * DialogBuilder creates a ColorSelectDialog and keeps it in a private field.
 */
package com.lorrotor.ralnolix.ui.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.lorrotor.ralnolix.R
import click.ClickUtils as ViewListenerBinder
import app.util2.StringKey
import language.StringManager as StringProvider

class ColorSelectDialog(context: Context) : BaseDialog(context) {
    private val nameView : TextView
    private val rbgColorRadioGroup : RadioGroup
    private val whiteRadioButton : RadioButton
    private val blackRadioButton : RadioButton
    private val blueRadioButton : RadioButton
    private val orangeRadioButton : RadioButton
    private val greenRadioButton : RadioButton
    private val diyRadioButton : RadioButton
    private val cancelButton : TextView
    private val confirmButton : TextView
    private val divider : View

    init {
        // This has to run before the findViewById calls below, which search this inflated layout.
        setContentView(R.layout.dialog_color_select)
        window?.run {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.dialog_animation)
            // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        // The attributes are read, changed and written back, because changes to the LayoutParams
        // only reach the window once they are assigned through window.attributes.
        val params: WindowManager.LayoutParams? = window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window?.attributes = params

        nameView = findViewById(R.id.tvName)
        rbgColorRadioGroup = findViewById(R.id.rgFontColor)
        whiteRadioButton = findViewById(R.id.rbWhite)
        blackRadioButton = findViewById(R.id.rbBlack)
        blueRadioButton = findViewById(R.id.rbBlue)
        orangeRadioButton = findViewById(R.id.rbOrange)
        greenRadioButton = findViewById(R.id.rbGreen)
        diyRadioButton = findViewById(R.id.rbDiy)

        cancelButton = findViewById(R.id.btnCancel)
        confirmButton = findViewById(R.id.btnConfirm)
        divider = findViewById(R.id.line)

        nameView.text = StringProvider.getString(StringKey.DEVICE_FONT_COLOR)
        cancelButton.text = StringProvider.getString(StringKey.BUTTON_CANCEL_TEXT)
        confirmButton.text = StringProvider.getString(StringKey.BUTTON_CONFIRM_TEXT)

        ViewListenerBinder.setOnClick(cancelButton) { dismiss() }
    }

    class DialogBuilder(context: Context) {
        private val dialog: ColorSelectDialog = ColorSelectDialog(context)
    }
}
