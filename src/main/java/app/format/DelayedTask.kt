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

// kind selects the task: torch toggle, Wi-Fi state refresh, or delayed device setup.
class DelayedTask(val kind: Int, val target: Any?, val argument: Any?, val enabled: Boolean):
    Runnable {
    /**
     * Shortcut for kind 1, the Wi-Fi refresh. The state flag becomes target and the fragment
     * becomes argument.
     */
    constructor(state: Ref.BooleanRef, enabled: Boolean, fragment: AddAutoWifiFragment):
        this(1, state, fragment, enabled)

    @Suppress("UnnecessaryVariable")
    override fun run() {
        val kind = kind
        val enabled = enabled
        val argument = argument
        val target = target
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
            1 -> {
                val screenOffState = target as Ref.BooleanRef
                val fragment = argument as AddAutoWifiFragment

                // Not on Wi-Fi and the flag is unset: lock input and ask the user to connect.
                // Devices whose BLE info supports Wi-Fi reporting return early.
                if (Business.networkState != "WIFI" && !screenOffState.element) {
                    if (fragment.bleAutoDevice?.bleDeviceInfo?.supportWIFIReport == true) {
                        return
                    }
                    fragment.etWifiName.inputType = InputType.TYPE_NULL
                    fragment.btnNext.isEnabled = false
                    fragment.clWifi.visibility = View.VISIBLE

                    fragment.tvSubTitle.text = LanguageText.get(TextKey.ADD_DEVICE_WIFI_TITLE)
                    // A new dialog is built only when none is showing, so repeated runs never
                    // stack dialogs.
                    if (fragment.hintDialog == null || fragment.hintDialog?.isShowing == false) {
                        val builder = HintDialog.DialogBuilder(fragment.requireContext())
                        builder.setMessage(LanguageText.get(TextKey.ADD_DEVICE_NO_WIFI))
                        builder.setSingleButton(LanguageText.get(TextKey.ADD_DEVICE_GO_TO_CONNECT), FragmentClickListener(fragment, 12))
                        fragment.hintDialog = builder.create(false)
                        fragment.hintDialog?.setOnCancelListener(CancelListener(fragment, 2))
                        fragment.hintDialog?.show()
                    }
                }
                else {
                    if (enabled) {
                        if (LocationHelper.isLocationEnabled(fragment.requireContext())) {
                            val bssid = fragment.etWifiName.text.toString()
                            val wifiName = WifiHelper.getSsid(fragment.requireContext())
                            // True when the field was editable or holds a different name. Only
                            // then is the password refilled, so an unchanged SSID keeps what was
                            // typed.
                            val flag = (fragment.etWifiName.inputType != InputType.TYPE_NULL || bssid != wifiName)

                            fragment.etWifiName.setText(wifiName)
                            fragment.btnNext.isEnabled = true
                            if (flag) {
                                // Saved password for this network, "|" when none is stored.
                                val boundString: String by Preference("wifi_$wifiName", "|")
                                if (boundString != "|") {
                                    fragment.etPassword.setText(boundString)
                                    fragment.etPassword.setSelection(boundString.length)
                                }
                                else fragment.etPassword.editableText.clear()
                            }
                            // Locked in both location branches. The SSID is read only while
                            // location is enabled.
                            fragment.etWifiName.inputType = InputType.TYPE_NULL
                        }
                        else fragment.etWifiName.inputType = InputType.TYPE_NULL
                    }
                    else fragment.updateWifiState()

                    // Closes any dialog left by the no-Wi-Fi branch once connectivity is back.
                    if (fragment.hintDialog?.isShowing == true) {
                        fragment.hintDialog?.dismiss()
                        fragment.hintDialog = null
                    }

                    // Connected: hide the Wi-Fi prompt and ask for the password. The enabled and
                    // disabled cases below show the same prompt.
                    if (WifiHelper.isWifiConnected(fragment.requireContext())) {
                        fragment.clWifi.visibility = View.GONE
                        val text = LanguageText.get(TextKey.ADD_DEVICE_WIFI_PASSWORD)
                        TextReplacer.applyTemplate(
                            TextKey.ENTER_VALUE_HINT,
                            "[name]", text, fragment.tvSubTitle
                        )
                    }
                    else if (WifiHelper.isWifiEnabled(fragment.requireContext())) {
                        fragment.clWifi.visibility = View.VISIBLE
                        fragment.tvSubTitle.text = LanguageText.get(TextKey.ADD_DEVICE_WIFI_TITLE)
                    }
                    else {
                        fragment.clWifi.visibility = View.VISIBLE
                        fragment.tvSubTitle.text = LanguageText.get(TextKey.ADD_DEVICE_WIFI_TITLE)
                    }
                }
            }
            2 -> {
                val fragment = target as AddSubBleDeviceFragment
                val mainDevice = argument as MainDevice

                // Blocks the running thread for one second, which would freeze the UI if run
                // there. The add step is then posted to the UI thread.
                Thread.sleep(1000)
                UiThread.post(fragment.requireContext(), DeviceAddTask(mainDevice, fragment, enabled, 0))
            }
            else -> {
                // Every kind above 2 treats argument as a SubDevice and passes 1 as the last
                // argument. Kind 2 passes a MainDevice with 0.
                val fragment = target as AddSubBleDeviceFragment
                val subDevice = argument as SubDevice

                Thread.sleep(1000)
                UiThread.post(fragment.requireContext(), DeviceAddTask(subDevice, fragment, enabled, 1))
            }
        }
    }
}
