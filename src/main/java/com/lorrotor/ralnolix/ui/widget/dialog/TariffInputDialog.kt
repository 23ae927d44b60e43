/*
 * Centered dialog with a single text field for entering a tariff value, plus cancel and confirm
 * buttons. Init sizes the window, localizes the labels and hint, and ties the confirm button's
 * enabled state to whether the field has text. Cancel dismisses the dialog. The builder only
 * creates the dialog, and this class attaches no confirm action.
 */
package com.lorrotor.ralnolix.ui.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import androidx.core.widget.addTextChangedListener

import com.lorrotor.ralnolix.R

import click.onClick

import language.LanguageManager
import app.util2.StringKey as TextKey

import localize.LocalizedText

class TariffInputDialog(val mContext: Context) : BaseDialog(mContext) {

    private val nameView: TextView
    private val editText: EditText
    private val dividerView: View
    private val cancelButton: TextView
    private val confirmButton: TextView

    init {
        setContentView(R.layout.dialog_tariff_input)

        window?.setGravity(Gravity.CENTER)
        val params = window?.attributes
        if (params != null) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        // Assigning the attributes back pushes the full-width setting to the window.
        window?.attributes = params

        nameView = findViewById(R.id.tvName)
        editText = findViewById<EditText>(R.id.editText)
        cancelButton = findViewById(R.id.btnCancel)
        confirmButton = findViewById(R.id.btnConfirm)
        dividerView = findViewById(R.id.line)

        LocalizedText.set(LanguageManager.Companion, TextKey.DEVICE_TARIFF, nameView)
        cancelButton.text = LanguageManager.getString(TextKey.BUTTON_CANCEL_TEXT)
        confirmButton.text = LanguageManager.getString(TextKey.BUTTON_CONFIRM_TEXT)
        editText.hint = LanguageManager.getString(TextKey.ENTER_TARIFF_VALUE_HINT)

        // Runs after every edit. Confirm is enabled only while the field holds at least one
        // character, so deleting the last digit disables it again. Before the first edit, the
        // button's state comes from the layout.
        editText.addTextChangedListener(afterTextChanged = {
            confirmButton.isEnabled = !it.toString().isNullOrEmpty()
        })

        cancelButton.onClick {
            dismiss()
        }
    }

    class DialogBuilder(context: Context) {
        val dialog = TariffInputDialog(context)
    }
}
