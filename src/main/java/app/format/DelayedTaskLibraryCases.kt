package app.format

import android.text.InputType
import android.view.View

import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoWifiFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubBleDeviceFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

import common.LanguageText
import common.LocationHelper
import app.util2.Preference
import app.util2.StringKey as TextKey
import common.WifiHelper

import concurrent.Completer

import errors.ErrorResult

import listeners.FragmentClickListener

import mvp.CancelListener

import app.device.handler.DeviceAddTask

import textutil.TextReplacer

import threads.UiThread

import kotlin.jvm.internal.Ref

/** Kind 0 of DelayedTask: CameraX's torch request, which nothing in the app constructs. */
class DelayedTaskLibraryCases(val kind: Int, val target: Any?, val argument: Any?, val enabled: Boolean) : Runnable {
    override fun run() {
        when (kind) {
            // Torch request. With no flash unit, or an inactive camera, the completer fails. An
            // inactive camera also resets the torch live state to 0.
            0 -> {
                val s = target as TorchController
                // The completer may be null, and then no outcome is reported.
                val r = argument as Completer?
                val camera = s.torchState

                if (s.hasFlashUnit) {
                    if (s.isActive) {
                        s.targetTorchEnabled = enabled
                        s.cameraControl.enableTorch(enabled)
                        TorchController.setLiveData(camera, if (enabled) 1 else 0)

                        // Only one request stays pending. Any earlier completer fails with code 7
                        // before the new one replaces it.
                        s.pendingCompleter?.setException(ErrorResult("There is a new enableTorch being set", 7))

                        s.pendingCompleter = r
                    }
                    else {
                        TorchController.setLiveData(camera, 0)
                        r?.setException(ErrorResult("Camera is not active.", 7))
                    }
                }
                else {
                    r?.setException(IllegalStateException("No flash unit"))
                }
            }
        }
    }
}
