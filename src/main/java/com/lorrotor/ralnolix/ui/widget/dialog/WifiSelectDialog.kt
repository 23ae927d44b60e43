package com.lorrotor.ralnolix.ui.widget.dialog

import android.content.Context
import app.dialog.WifiSelectListener

/**
 * Only a builder holding SSID, scan list, scanning flag and callback; no dialog is built here.
 */
class WifiSelectDialog {

    class DialogBuilder(val context: Context) {

        var ssid: String? = null
        var wifiList = ArrayList<Any>()
        var scanning = false
        var callback: WifiSelectListener? = null
    }
}
