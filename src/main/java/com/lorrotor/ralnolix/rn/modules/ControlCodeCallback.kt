/*
 * Reports the result of a control request back to a React Native callback: false on timeout or
 * cancel, true on success. Errors go to ActionRunnable kind 0 on the UI thread, which shows a
 * toast and then reports false. Every other path dismisses the loading indicator itself.
 */
package com.lorrotor.ralnolix.rn.modules

import com.lorrotor.ralnolix.api.Business
import com.facebook.react.bridge.Callback
import control.ControlCallback
import app.util2.BleErrorCode
import app.util2.Logger2
import kotlin.jvm.internal.Ref
import app.devices.ClearLoadRunnable

class ControlCodeCallback(
    val operateModule: OperateModule,
    val callback: Callback,
    val deviceId: String,
    val portHolder: Ref.IntRef,
    val channel: Int
) : ControlCallback {
    override fun onTimeout() {
        Logger2.log(operateModule.TAG, "executeControlCode onOvertime")
        operateModule.dismissLoading()
        // Unlike onCancel(), this path also hides the load screen on the UI thread.
        operateModule.activity.runOnUiThread(ClearLoadRunnable(6))
        callback.invoke(false)
    }

    override fun onError(code: BleErrorCode, requestId: Int) {
        // The callback is not invoked here; ActionRunnable dismisses loading and invokes it after
        // the toast.
        operateModule.activity.runOnUiThread(ActionRunnable(operateModule, code, callback, 0))
    }

    override fun onCancel() {
        Logger2.log(operateModule.TAG, "executeControlCode onOvertime")
        operateModule.dismissLoading()
        callback.invoke(false)
    }

    override fun onSuccess(status: String, animate: Boolean) {
        Logger2.log(operateModule.TAG, "executeControlCode status=$status")

        // portHolder is read only when success arrives, so a value stored in it after construction
        // is the one recorded.
        val controlChannel = portHolder.element
        // The port status is saved before the callback reports true.
        Business.setSubDevicePortStatus(deviceId, controlChannel, channel, status, System.currentTimeMillis(), 0L)
        operateModule.dismissLoading()
        callback.invoke(true)
        if (animate) {
            operateModule.activity.runOnUiThread(ClearLoadRunnable(5))
        }
    }
}
