package app.dispatch8

import app.mvp.ActivityActionCallback
import app.util2.BleConnectController
import app.util2.BleDialogAction
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.base.RalnoLixBaseActivity
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

/**
 * A step posted to the main thread; [kind] picks it: 5 shows the forced-offline notice whose
 * confirm button returns to login; 12 applies a BLE report to a React Native device page.
 */
class ActionDispatcher(val kind: Int, val owner: Any?, val argument: Any?) : Runnable {
    override fun run() {
        when (kind) {
            5 -> {
                val activity = owner as RalnoLixBaseActivity
                val builder = HintDialog.DialogBuilder(activity.hostContext)
                builder.setMessage(argument as String)
                builder.setCancelable(false)
                builder.setPositiveButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), ActivityActionCallback(activity, 1))
                builder.create(false).show()
            }
            // A BleService report on a React Native device page (RnActivity.dealEventMsg). For the
            // page's device (did in data1, or as the target of a single message): scan start/stop
            // set scanning; a finished connection ends the attempt (its timer and dialogs) and a
            // dropped one is marked, and both tell JS to refresh the device status.
            12 -> {
                val controller = owner as BleConnectController
                val msg = argument as EventMsg
                val did = msg.data1 as? String ?: msg.target
                val ownDid = did != null && (did == controller.did || did == Business.getMainDevice(controller.mid)?.did)
                val utils = controller.connectingUtils
                when (msg.action) {
                    Action.BLE_RECEIVER_START_SCAN_SUC -> controller.scanning = true
                    Action.BLE_RECEIVER_STOP_SCAN_SUC -> controller.scanning = false
                    Action.BLE_RECEIVER_INIT_DEVICE_SUC -> if (ownDid) {
                        controller.connecting = false
                        controller.disconnected = false
                        if (utils != null) {
                            utils.connectThread?.interrupt()
                            utils.connectThread = null
                            utils.isConnected = true
                            BleDialogAction(utils, 1).invoke(controller.activity)
                        }
                        controller.activity.sendDeviceEvent("", "updateDeviceStatus")
                    }
                    Action.BLE_RECEIVER_DISCONNECTED_DEVICE_SUC -> if (ownDid) {
                        controller.disconnected = true
                        utils?.isConnected = false
                        controller.activity.sendDeviceEvent("", "updateDeviceStatus")
                    }
                    else -> {}
                }
            }
            // ChartWebJsBridge.getLangConfig: the page's texts go back through window.setLangConfig.
            24 -> (owner as com.lorrotor.ralnolix.ui.activity.ChartWebActivity).webView.loadUrl(
                "javascript:window.setLangConfig('" + (argument as String).replace("\\", "\\\\").replace("'", "\\'") + "')"
            )
        }
    }
}
