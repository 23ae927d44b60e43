/*
 * Text watcher for a hex color field. When the text becomes a new six-character value, it clears
 * the preset radio choice, applies the color to the dialog, resets the picker marker and reports
 * the color.
 */
package com.lorrotor.ralnolix.ui.widget.dialog

import android.text.Editable
import android.text.TextWatcher
import java.util.Locale

class HexColorTextWatcher(
    val dialogBuilder: ColorDiyDialog.DialogBuilder,
    val colorCallback: (String) -> Unit
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable) {
        val dialog = dialogBuilder.dialog
        // Uppercased with English rules so the comparison with selectedColor ignores case: typing
        // ff00aa while FF00AA is selected does nothing.
        val colorString = s.toString().uppercase(Locale.ENGLISH)
        if (colorString.length == 6 && colorString != dialog.selectedColor) {
            if (dialog.colorRadioGroup.checkedRadioButtonId != -1) {
                dialog.colorRadioGroup.clearCheck()
            }
            dialog.selectedColor = colorString
            dialog.updateColor(false)
            dialog.colorDiyView.also {
                it.selectedX = 0f
                it.selectedY = 0f
                it.postInvalidate()
            }
            colorCallback.invoke(colorString)
        }
    }
}
