package com.lorrotor.ralnolix.ui.widget.dialog

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.lorrotor.ralnolix.R

/** The "connecting over Bluetooth" wait: a spinner with a hint, not cancelable by the user. */
class BleConnectingDialog(context: Context) : BaseDialog(context) {
    val hintView: TextView

    init {
        setContentView(R.layout.dialog_ble_connecting)
        window?.setGravity(Gravity.CENTER)
        hintView = findViewById(R.id.tv_hint)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }
}
