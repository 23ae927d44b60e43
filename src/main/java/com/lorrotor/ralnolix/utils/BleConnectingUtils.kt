package com.lorrotor.ralnolix.utils

import android.app.Dialog
import android.content.Context
import app.device.hcs008frf.TimerThread
import app.dialog.InfoDialog
import com.lorrotor.ralnolix.ui.activity.RnActivity
import com.lorrotor.ralnolix.ui.widget.dialog.BleConnectingDialog

/**
 * The state of a device page's Bluetooth connection attempts: its connecting, loading, failure and
 * tip dialogs, the timer thread of the running attempt, and whether the device is connected.
 */
class BleConnectingUtils(val activity: RnActivity) {
    /** The page's context, which the dialogs and the UI-thread steps run with. */
    val context: Context get() = activity
    val owner: Context get() = activity
    val scope: Context get() = activity
    val executor: Context get() = activity

    var connectingDialog: BleConnectingDialog? = null
    var loadingDialog: Dialog? = null
    var tipDialog: Dialog? = null
    var failDialog: InfoDialog? = null

    /** The owner or an admin of the home may use the infrared code entry. */
    var supportInfraredCode = false
    /** The failure dialog links to the device-reset hint. */
    var showResetHint = false

    var connectThread: TimerThread? = null
    var scanThread: TimerThread?
        get() = connectThread
        set(value) { connectThread = value }

    var isConnected = false
    var isConnecting = false
    var connectFailed = false
}
