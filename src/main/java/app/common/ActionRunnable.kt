package app.common

import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.msg.Action

/**
 * Hands the BLE service's answer to a parameter send on to its callback on the UI thread (kind 13),
 * as (success, message): a failed send reports the unknown-error text, a dropped connection the
 * power hint, any other answer success with no message (the same split as BleActionHandler's
 * sync presenter mode).
 */
class ActionRunnable(
    private val kind: Int,
    private val action: Action,
    private val callback: Function2<Any?, Any?, Unit>
) : Runnable {
    override fun run() {
        when (action) {
            Action.BLE_RECEIVER_SEND_PARAM -> callback(false, LocaleText.getText(StringKey.UNKNOWN_ERROR))
            Action.BLE_RECEIVER_DISCONNECTED_DEVICE_SUC -> callback(false, LocaleText.getText(StringKey.DETECT_POWER_CONNECT_HINT))
            else -> callback(true, null)
        }
    }
}
