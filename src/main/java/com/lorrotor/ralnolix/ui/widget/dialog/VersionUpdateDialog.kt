/*
 * Centered, full-width dialog for announcing an app update, with cancel, confirm and ignore
 * controls. Init only localizes and wires cancel, which dismisses the dialog. The hint, the
 * confirm and ignore buttons and the ignore layout are public, so callers reach them through
 * DialogBuilder.dialog and fill in their text and actions.
 */
package com.lorrotor.ralnolix.ui.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import com.lorrotor.ralnolix.R

import click.onClick

import language.LanguageManager
import app.util2.StringKey as TextKey

class VersionUpdateDialog(context: Context) : BaseDialog(context) {

    val hintView: TextView
    val cancelButton: TextView
    private val dividerView: View
    val confirmButton: TextView
    val ignoreButton: TextView
    val ignoreLayout: LinearLayout

    init {
        setContentView(R.layout.dialog_version_update)

        window?.setGravity(Gravity.CENTER)
        window?.setWindowAnimations(R.style.dialog_animation)
        val params = window?.attributes
        if (params != null) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT
        }
        // Only the width is changed here; the height keeps whatever value the window attributes
        // already held.
        window?.attributes = params


        hintView = findViewById(R.id.tvHint)
        cancelButton = findViewById(R.id.btnCancel)
        dividerView = findViewById(R.id.vLine)
        confirmButton = findViewById(R.id.btnConfirm)
        ignoreButton = findViewById(R.id.btnIgnore)
        ignoreLayout = findViewById(R.id.llIgnore)

        cancelButton.text = LanguageManager.getString(TextKey.BUTTON_CANCEL_TEXT)

        cancelButton.onClick {
            dismiss()
        }
    }

    class DialogBuilder(context: Context) {
        val dialog = VersionUpdateDialog(context)
    }
}
