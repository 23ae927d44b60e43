package com.lorrotor.ralnolix.ui.widget.dialog

import android.content.Context
import android.widget.Button
import android.widget.TextView
import app.callback.Callback2
import app.dialog.BluetoothPermissionClick
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.R

/**
 * Asks for what a Bluetooth scan needs: the permission button runs [launcherQueue], the
 * turn-on button [callbackQueue]; the activity sets both before showing it.
 */
class BluetoothPermissionDialog(context: Context) : BaseDialog(context) {
    lateinit var launcherQueue: Callback2
    lateinit var callbackQueue: Callback2

    /** The two steps under the names the buttons' handler reads them by. */
    val primaryAction: Callback2 get() = launcherQueue
    val secondaryAction: Callback2 get() = callbackQueue

    init {
        setContentView(R.layout.dialog_bluetooth_permission)
        findViewById<TextView>(R.id.tvHint).text = LocaleText.getText(StringKey.GET_BLE_PERM_HINT)
        val permissionButton = findViewById<Button>(R.id.btnPermission)
        permissionButton.text = LocaleText.getText(StringKey.BUTTON_GO_ENABLE_TEXT)
        permissionButton.setOnClickListener(BluetoothPermissionClick(this, 0))
        val openButton = findViewById<Button>(R.id.btnOpen)
        openButton.text = LocaleText.getText(StringKey.TURN_ON_BLUETOOTH)
        openButton.setOnClickListener(BluetoothPermissionClick(this, 1))
        val cancelButton = findViewById<Button>(R.id.btnCancel)
        cancelButton.text = LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT)
        cancelButton.setOnClickListener(BluetoothPermissionClick(this, 2))
    }

    class DialogBuilder(context: Context) {
        val dialog = BluetoothPermissionDialog(context)
    }

    companion object {
        @JvmField
        val unusedFlag = 0
    }
}
