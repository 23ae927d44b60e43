/*
 * Reacts to the end of a BLE command for one of two owners, which mode picks: run handles a
 * timeout and onAction handles an incoming action. In mode 0 it works on a device session. It
 * hides the loading indicator, stops the session's worker thread when an action arrives, and shows
 * a localized error text. In any other mode it stops the controller's timer and hands the outcome
 * to the stored two-argument callback on the UI thread. Owner and callback are cast on every call,
 * so a mode that does not match the owner's type fails with ClassCastException.
 */
package app.device3

import app.callback.BleCommandTimeout
import app.common.ActionRunnable
import com.lorrotor.ralnolix.base.BaseMvpFragment
import app.util2.BleConnectController
import app.util2.CallbackRunnable
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.msg.Action

/**
 * In mode 0 the owner is a BleDeviceSession. In any other mode it is a BleConnectController, and
 * callback is used only there.
 */
class BleActionHandler(val owner: Any,
                       val callback: Any?,
                       val mode: Int) :
                       BleCommandTimeout {

    private fun onStartHook() {
    }

    private fun onStopHook() {
    }

    /**
     * This is the timeout path. The view is cast as nullable, so a session with no view attached
     * shows nothing and no error is raised.
     */
    override fun run() {
        when (mode) {
            0 -> {
                (owner as BleDeviceSession<*>).apply {
                    (view as BaseMvpFragment<*>?)?.hideLoading()
                    (view as BaseMvpFragment<*>?)?.showErrorMessage(
                        LocaleText.getText(StringKey.BLE_SYNC_TIMEOUT)
                    )
                }
            }
            else -> {
                (owner as BleConnectController).apply {
                    @Suppress("UNCHECKED_CAST")
                    val function = callback as Function2<Any?, Any?, Unit>
                    // CallbackRunnable gets the callback with code 0. It is posted through
                    // runOnUiThread, so the callback runs on the main thread even when the timeout
                    // fires on another thread.
                    activity.runOnUiThread(CallbackRunnable(function, 0))
                }
            }
        }
    }

    override fun onCancel() {
    }

    fun onAction(action: Action) {
        when (mode) {
            0 -> {
                (owner as BleDeviceSession<*>).apply {
                    (view as BaseMvpFragment<*>?)?.hideLoading()
                    // The worker is interrupted and then cleared before any message is shown, so
                    // the session no longer holds a handle to the stopped thread.
                    worker?.interrupt()
                    worker = null
                    when (action) {
                        // Only these two actions show a message. Any other action just ends the
                        // loading indicator and stops the worker.
                        Action.BLE_RECEIVER_SEND_PARAM -> {
                            (view as BaseMvpFragment<*>?)?.showErrorMessage(
                                LocaleText.getText(StringKey.UNKNOWN_ERROR)
                            )
                        }
                        Action.BLE_RECEIVER_DISCONNECTED_DEVICE_SUC -> {
                            (view as BaseMvpFragment<*>?)?.showErrorMessage(
                                LocaleText.getText(StringKey.DETECT_POWER_CONNECT_HINT)
                            )
                        }
                        else -> {}
                    }
                }
            }
            else -> {
                (owner as BleConnectController).apply {
                    // This follows the session branch: it stops the timer thread and drops the
                    // reference before posting. ActionRunnable receives code 13, the action and
                    // the callback.
                    timer?.interrupt()
                    timer = null
                    @Suppress("UNCHECKED_CAST")
                    val function = callback as Function2<Any?, Any?, Unit>
                    activity.runOnUiThread(ActionRunnable(13, action, function))
                }
            }
        }
    }
}
