/*
 * Turns the outcome of a control command into one React Native callback call whose map carries an
 * int code and a localized msg. Timeout and cancel both report code 99 with the command-timeout
 * hint. Errors are mapped by the error enum's position, and success reports code 0 with an empty
 * message. On success, when its flag is set, it also posts ClearLoadRunnable(4) to the module
 * activity's UI thread.
 */
package com.lorrotor.ralnolix.rn.modules

import control.ControlCallback
import errors.ErrorResult
import app.devices.ClearLoadRunnable
import app.util2.BleErrorCode
import app.util2.LocaleText
import util.Logger
import app.util2.StringKey
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.WritableNativeMap

class ControlCommandCallback(
    private val callback: Callback,
    private val module: OperateModule
) : ControlCallback {
    override fun onTimeout() {
        Logger.logError(module.TAG, "executeControlCode onOvertime")
        // Sends the same result as onCancel.
        callback(
            WritableNativeMap().apply {
                putInt("code", 99)
                putString("msg", LocaleText.getText(StringKey.COMMAND_SENT_TIMEOUT_HINT))
            })
    }

    override fun onError(e: BleErrorCode, errorCode: Int) {
        val writableMap = WritableNativeMap().apply {
            // Branches on the enum's declaration position, not on named constants, so reordering
            // BleErrorCode changes which text is sent; ordinals 0 and 1 give the same offline
            // message.
            when(e.ordinal){
                0 ->{
                    putInt("code", 99)
                    putString("msg", LocaleText.getText(StringKey.DEVICE_OFFLINE))
                }
                1 -> {
                    putInt("code", 99)
                    putString("msg", LocaleText.getText(StringKey.DEVICE_OFFLINE))
                }
                2 -> {
                    // 未知错误
                    putInt("code", 99)
                    putString("msg", LocaleText.getText(StringKey.UNKNOWN_ERROR))
                }
                3 -> {
                    // Only ordinal 3 passes the device's code through: errorCode 5 sends code 5
                    // with its add-device text, while 0 or a negative value falls back to 99 and
                    // the unknown-error text.
                    if (errorCode > 0) {
                        putInt("code", errorCode)
                        putString("msg", LocaleText.getAddDeviceErrorText(errorCode))
                    } else {
                        putInt("code", 99)
                        putString("msg", LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
                4 -> {
                    putInt("code", 99)
                    putString("msg", LocaleText.getText(StringKey.REASON_DEVICE_LOW_POWER))
                }
                5 -> {
                    putInt("code", 99)
                    putString("msg", LocaleText.getText(StringKey.ADD_DEVICE_ERR_UNKNOWN))
                }
                else -> throw ErrorResult()
            }
        }
        // Reached only for ordinals 0 to 5; any other ordinal throws ErrorResult while the map is
        // built, so the callback is not invoked.
        callback.invoke(writableMap)
    }

    override fun onCancel() {
        // Logs the same text as onTimeout, so cancels and timeouts also look alike in the log.
        Logger.logError(module.TAG, "executeControlCode onOvertime")
        callback(
            WritableNativeMap().apply {
                putInt("code", 99)
                putString("msg", LocaleText.getText(StringKey.COMMAND_SENT_TIMEOUT_HINT))
            })
    }

    /**
     * The JS callback fires first, whatever the time flag is; the UI-thread post below follows it.
     */
    override fun onSuccess(status: String, time: Boolean) {
        callback(
            WritableNativeMap().apply {
                putInt("code", 0)
                putString("msg", "")
            })
        if (time) {
            module.activity.runOnUiThread(
                ClearLoadRunnable(4)
            )
        }
    }
}
