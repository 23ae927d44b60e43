package com.lorrotor.ralnolix.ui.widget.dialog

import android.content.Context
import com.lorrotor.ralnolix.bean.WIFIBean

/**
 * Only a builder holding the scan list, the preselected SSID, the 5 GHz support flag and the
 * selection listener; the list dialog is built from these by its caller.
 */
class WifiSelectDialog {

    class DialogBuilder(val context: Context) {

        var selectedSsid: String? = null
        var wifiList = ArrayList<WIFIBean>()
        var support5G = false
        var listener: Any? = null
    }
}
