package com.lorrotor.ralnolix.ui.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.util2.LocaleText
import app.util2.StringKey

/**
 * Asks how a Bluetooth device is added: 1 on its own (straight over Bluetooth), 2 through a gateway.
 * The chosen number goes to the listener; cancel only closes the dialog.
 */
class BleDeviceAddTypeDialog(context: Context) : BaseDialog(context) {
    var listener: ((Int) -> Any?)? = null

    val titleText = TextView(context).apply { text = LocaleText.getText(StringKey.DEVICE_CONNECTION_METHOD); gravity = Gravity.CENTER }
    val directButton = Button(context).apply { text = "Bluetooth" }
    val gatewayButton = Button(context).apply { text = LocaleText.getText(StringKey.DEVICE_TYPE_GATEWAY) }
    val cancelButton = Button(context).apply { text = LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT) }

    init {
        val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        listOf(titleText, directButton, gatewayButton, cancelButton).forEach {
            content.addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        setContentView(content)
        window?.setGravity(Gravity.BOTTOM)
        window?.attributes = window?.attributes?.apply { width = WindowManager.LayoutParams.MATCH_PARENT }
        directButton.setOnClickListener { choose(1) }
        gatewayButton.setOnClickListener { choose(2) }
        cancelButton.setOnClickListener { cancel() }
    }

    private fun choose(type: Int) {
        dismiss()
        listener?.invoke(type)
    }

    class DialogBuilder(context: Context) {
        val dialog = BleDeviceAddTypeDialog(context)

        fun setListeners(listener: (Int) -> Any?): DialogBuilder {
            dialog.listener = listener
            return this
        }
    }
}
