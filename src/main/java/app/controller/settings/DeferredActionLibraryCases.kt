package app.controller.settings

import app.ble2.BleInitTimeoutTask
import app.oss.AppendCallback
import app.ui.react.ModalCloseHandler
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.rn.modules.OperateModule
import com.lorrotor.ralnolix.ui.activity.MainActivity
import com.facebook.react.uimanager.U_2
import com.facebook.react.uimanager.events.EventDispatcher
import com.facebook.react.views.modal.ReactModalHostManager
import com.facebook.react.views.modal.ReactModalHostView
import androidx.activity.ComponentDialog

/** Kinds of [DeferredAction] that nothing in the app constructs (React modal, OSS and module internals), moved out verbatim. */
class DeferredActionLibraryCases(val kind: Int, val target: Any?, val argument: Any?) {
    fun invoke(): Any? {
        when (kind) {
            1 -> {
                val view = target as ReactModalHostView
                val dialog = argument as ComponentDialog
                // The back key can close the modal only through the request-close listener.
                // Without one, this throws instead of leaving the modal open without notice.
                val onRequestCloseListener = view.d
                if (onRequestCloseListener != null) {
                    val handler = onRequestCloseListener as ModalCloseHandler
                    ReactModalHostManager.b(
                        handler.dispatcher as EventDispatcher,
                        handler.reactContext as U_2,
                        handler.hostView as ReactModalHostView,
                        dialog)
                } else {
                    throw IllegalStateException(
                        "onRequestClose callback must be set if back key is expected to close the modal")
                }
            }
            2 -> {
                return OperateModule.handleMainDevice(target as OperateModule, argument as MainDevice)
            }
            7 -> {
                val callback = target as AppendCallback
                val task = argument as BleInitTimeoutTask
                val activity = RalnolixApp.sharedHelper.getActivityTracker().currentActivity()
                // The callback is deactivated in every case, but the timeout task runs only while
                // MainActivity is the current activity.
                callback.setActive(false)
                if (activity is MainActivity) {
                    task.invoke()
                }
            }
        }
        return Unit
    }
}
