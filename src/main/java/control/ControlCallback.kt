package control

import app.timer.TimerCallback
import app.util2.BleErrorCode

/** Outcome of a control command sent to a BLE device. */
interface ControlCallback : TimerCallback {
    fun onSuccess(status: String, animate: Boolean)

    fun onError(e: BleErrorCode, errorCode: Int = 0)

    fun onFailure(e: BleErrorCode) = onError(e)

    companion object {
        @JvmStatic
        fun notifyError(callback: ControlCallback, e: BleErrorCode) = callback.onError(e)
    }
}
