package app.task

import android.content.Intent
import android.content.IntentSender
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import androidx.activity.result.ActivityResultCallback
import camera.CaptureHolder
import camera.StateHolder
import channel.Channel
import channel.ChannelState
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.Home
import com.lorrotor.ralnolix.bean.LinkedSensor
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.ModuleBean
import com.lorrotor.ralnolix.bean.SubDevice
import com.facebook.react.modules.toast.ToastModule
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import contract.PendingResult
import delivery.Receiver
import holder.ReceiverHolder
import app.log.LogTag
import messaging.MessageWriter
import models.DeviceModels
import app.device3.AddMainDevicePresenter
import app.device3.DeviceStatePresenter
import app.device3.SubDeviceRequestPresenter
import result.FinishChannel
import result.ResultRegistry

// R8 leftover of library internals moved verbatim out of DispatchTask: nothing in the app constructs
// these kinds. Not built (build-excluded.txt).
class DispatchTaskLibraryCases(val target: Any?, val payload: Any?, val addr: Int, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> ToastModule.a(target as ToastModule, payload as String, addr)
            1 -> {
                val registry: ResultRegistry = target as ResultRegistry
                val requestCode: Int = addr
                val value: Any? = (payload as PendingResult).value
                // A request code with no registered key is dropped silently.
                val key: String = registry.keyByRequestCode[requestCode] ?: return
                val entry: FinishChannel<*>? = registry.callbacksByKey[key]
                val callback: Any? = if (entry == null) null else entry.callback
                // With no live callback the value is parked in pendingResults under its key, to be
                // handed over later rather than lost.
                if (callback == null) {
                    registry.unclaimedKeys.remove(key)
                    registry.pendingResults[key] = value
                    return
                }
                // The callback fires only if the key was still in dispatchedKeys; removing it here
                // makes a second delivery for the same key a no-op.
                if (!registry.dispatchedKeys.remove(key)) {
                    return
                }
                (callback as ActivityResultCallback<Any?>).onActivityResult(value)
            }
            2 -> {
                val registry: ResultRegistry = target as ResultRegistry
                val requestCode: Int = addr
                val exception: IntentSender.SendIntentException = payload as IntentSender.SendIntentException
                // A failed IntentSender launch is reported as result code 0 (RESULT_CANCELED),
                // with the exception attached as an extra so the caller can tell it from an
                // ordinary cancel.
                registry.dispatchResult(requestCode, 0, Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", exception))
            }
            3 -> {
                val receiverHolder: ReceiverHolder = target as ReceiverHolder
                val code: Int = addr
                val data: Any? = payload
                (receiverHolder.receiver as Receiver).deliver(code, data)
            }
            7 -> {
                val channel: Channel = target as Channel
                channel.logTag(addr, payload as LogTag)
            }
            8 -> {
                val channel: Channel = target as Channel
                channel.postState(addr, payload as ChannelState)
            }
            9 -> {
                val captureHolder: CaptureHolder = target as CaptureHolder
                val session: CameraCaptureSession = payload as CameraCaptureSession
                val sequenceId: Int = addr
                (captureHolder.callback as CameraCaptureSession.CaptureCallback).onCaptureSequenceAborted(session, sequenceId)
            }
            else -> {
                val stateHolder: StateHolder = target as StateHolder
                val camera: CameraDevice = payload as CameraDevice
                val error: Int = addr
                (stateHolder.callback as CameraDevice.StateCallback).onError(camera, error)
            }
        }
    }
}
