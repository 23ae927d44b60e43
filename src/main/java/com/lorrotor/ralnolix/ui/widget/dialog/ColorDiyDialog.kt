package com.lorrotor.ralnolix.ui.widget.dialog

import android.content.Context
import android.graphics.Color
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.view.View
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.widget.ColorDiyView

/**
 * Picks a text colour as six hex digits ("FF8800"): a preset, a point on the colour wheel or
 * typed digits; confirm hands the colour to the builder's listener.
 */
class ColorDiyDialog(context: Context) : BaseDialog(context) {
    val colorRadioGroup: RadioGroup
    val colorDiyView: ColorDiyView
    val colorInput: EditText
    val preview: View
    val cancelButton: TextView
    val confirmButton: TextView

    /** The chosen colour, uppercase hex without '#'. */
    var selectedColor: String = "FFFFFF"

    /** Whether the colour came from a preset button. */
    var presetSelected = false

    /** The group and the colour under the names the colour wheel uses. */
    val radioGroup: RadioGroup get() = colorRadioGroup
    var customColor: String
        get() = selectedColor
        set(value) { selectedColor = value }

    init {
        setContentView(R.layout.dialog_color_diy)
        colorRadioGroup = findViewById(R.id.rgColor)
        colorDiyView = findViewById(R.id.colorDiyView)
        colorInput = findViewById(R.id.etColor)
        preview = findViewById(R.id.vColorPreview)
        cancelButton = findViewById(R.id.btnCancel)
        confirmButton = findViewById(R.id.btnConfirm)
        cancelButton.text = LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)
        confirmButton.text = LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT)
        cancelButton.setOnClickListener { dismiss() }
        colorRadioGroup.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId != -1) {
                selectedColor = group.findViewById<RadioButton>(checkedId).text.toString()
                setPresetSelected(true)
                updateColor(true)
            }
        }
    }

    @JvmName("applyPresetSelected")
    fun setPresetSelected(selected: Boolean) {
        presetSelected = selected
    }

    /** Shows [selectedColor] in the preview, and in the hex field when [updateText]. */
    fun updateColor(updateText: Boolean) {
        preview.setBackgroundColor(Color.parseColor("#$selectedColor"))
        if (updateText && colorInput.text.toString() != selectedColor) {
            colorInput.setText(selectedColor)
        }
    }

    class DialogBuilder(context: Context) {
        val dialog = ColorDiyDialog(context)
        private var listener: ((String) -> Unit)? = null

        init {
            dialog.colorDiyView.mListener = ColorDiyDialogCallback(this) { dialog.updateColor(true) }
            dialog.colorInput.addTextChangedListener(HexColorTextWatcher(this) { })
            dialog.confirmButton.setOnClickListener {
                listener?.invoke(dialog.selectedColor)
                dialog.dismiss()
            }
        }

        /** Starts from [color] (six hex digits); a preset with that colour is checked. */
        fun setColor(color: String?) {
            val hex = (color ?: "FFFFFF").removePrefix("#").uppercase()
            val group = dialog.colorRadioGroup
            for (i in 0 until group.childCount) {
                val button = group.getChildAt(i) as RadioButton
                if (button.text.toString() == hex) group.check(button.id)
            }
            dialog.selectedColor = hex
            dialog.updateColor(true)
        }

        /** [listener] gets the confirmed colour. */
        fun setListeners(listener: (String) -> Unit) {
            this.listener = listener
        }

        fun setOnColorSelected(listener: (String) -> Unit) = setListeners(listener)
    }
}
