/*
 * Runs one of several UI and device-setup steps, chosen by the integer kind, on the two objects
 * captured at construction. Each kind reads and writes fields of the fragment it receives, such as
 * dialogs, edit fields, the scan task and the countdown, so repeated runs see what earlier runs
 * left behind. Kinds 11, 8 and 6 can block or hand work elsewhere: 11 and 8 sleep on the running
 * thread, and 11, 9 and 6 post follow-up runnables through runOnUiThread or a new Thread. Other
 * steps are deferred further by building ActionDispatcher, ScanStepRunnable, WifiSetupActions,
 * RenameDialogAction or DeferredAction objects with their own kind numbers.
 */
package app.async

import org.greenrobot.eventbus.EventBus

import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.View
import app.splash.SwitchRunnable
import app.ble2.ActionDispatcher
import app.controller.settings.DeferredAction
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceApFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceWifiFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubBleDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.device.BackgroundSelectFragment
import com.lorrotor.ralnolix.ui.fragment.device.DeviceRecordWebFragment
import com.lorrotor.ralnolix.ui.fragment.device.StartWateringHumidityFragment
import com.lorrotor.ralnolix.ui.widget.dialog.EditDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.LocationPermissionCheck
import app.util2.LocationUpdater
import app.util2.Preference
import app.util2.StringKey
import app.device.FoundDevice
import app.dialog.InfoDialog
import app.dialog.WaterAmountDialog
import app.dispatch.RenameDialogAction
import app.device.DialogRequestHelper
import listeners.DialogCancelListener
import app.device3.AddMainDevicePresenter
import sydaTra.ScanStepRunnable
import sydaTra.WifiSetupActions
import app.bundle.BundleUtils
import app.device.hcs008frf.FocusEditTextTask
import app.device.hcs008frf.TimerThread
import kotlin.jvm.internal.Ref

// Runs one of several deferred actions, chosen by kind, on the two captured objects.
class TaskRunnable(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?
) : java.lang.Runnable {
    /**
     * Each branch casts first and second to the types its kind expects, so a mismatched pair
     * throws ClassCastException. A kind with no branch does nothing.
     */
    @Suppress("UNCHECKED_CAST")
    public override fun run() {
        when (kind) {




            // Kind 11 blocks the running thread for 100 ms, then posts FocusEditTextTask kind 2 to
            // the UI thread. If the fragment yields no base activity, nothing is posted.
            11 -> {
                val fragment = first as StartWateringHumidityFragment
                val dialog = second as WaterAmountDialog
                Thread.sleep(100L)
                AppUtils.getBaseActivity(fragment)?.runOnUiThread(FocusEditTextTask(dialog, fragment, 2))
            }

            // Kind 10 hands the language code to the page's window.setLangConfig function through
            // a javascript: URL.
            10 -> {
                val fragment = first as DeviceRecordWebFragment
                val languageCode = second as String
                val webView = fragment.wvContent
                // Backslashes, then single quotes, are escaped so the code stays inside the
                // JavaScript string literal. For example, it's becomes setLangConfig('it\'s').
                webView.loadUrl(
                    "javascript:window.setLangConfig('" + languageCode.replace(
                        "\\", "\\\\"
                    ).replace(
                        "'",
                        "\\'"
                    ) + "')"
                )
            }

            9 -> {
                val fragment = first as BackgroundSelectFragment
                val value = second as String?
                val eventMsg = EventMsg()
                // The event's action depends on isModule, and data1 to data5 carry the device ids,
                // the chosen value and the fragment's background list to EventBus subscribers.
                eventMsg.target = fragment.targetName
                eventMsg.action = if (fragment.isModule) Action.CHANGE_PANEL_BG else Action.CHANGE_DEVICE_BG
                eventMsg.data1 = fragment.mainDeviceId
                eventMsg.data2 = fragment.deviceAddress
                eventMsg.data3 = value
                eventMsg.data4 = 2
                eventMsg.data5 = fragment.backgroundList
                EventBus.getDefault().post(eventMsg)
                // The event is always posted, but SwitchRunnable kind 20 is scheduled on the UI
                // thread only while the fragment is still added.
                if (fragment.isAdded()) {
                    val activity = AppUtils.getBaseActivity(fragment)
                    activity?.runOnUiThread(SwitchRunnable(fragment, 20))
                }
            }

            // Kind 8 posts a delete-device event addressed to "BleService" for targetDid. It then
            // blocks for one second and opens a dialog driven by ActionDispatcher kind 19, which
            // carries the mid.
            8 -> {
                val fragment = first as AddSubBleDeviceFragment
                val mid = second as String?
                val eventMsg = com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper.createEventMsg("BleService")
                eventMsg.action = Action.BLE_EVENT_DELETE_DEVICE
                eventMsg.data1 = fragment.targetDid
                EventBus.getDefault().post(eventMsg)
                Thread.sleep(1000L)
                DialogRequestHelper.showDialog(
                    fragment.requireContext(),
                    ActionDispatcher(19, fragment, mid)
                )
            }

            7 -> {
                val forceCheck = first as Ref.BooleanRef
                val wifiFragment = second as AddMainDeviceWifiFragment
                // The form is filled only when the network state is exactly "WIFI" or the caller
                // set forceCheck. Otherwise the else branch makes the SSID field editable,
                // disables Next and shows the no-Wi-Fi hint.
                if (Business.networkState == "WIFI" || forceCheck.element) {
                    // The permission list depends on the SDK level: 31 and up, 28 to 30, 26 to 27.
                    // Below 26 the array is empty, so the loop is skipped and permissionGranted
                    // stays true.
                    val permissions = when {
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> AddMainDeviceWifiFragment.locationPerms31.map { it }
                            .toTypedArray()

                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> AddMainDeviceWifiFragment.locationPermsPre31.map { it }
                            .toTypedArray()

                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> AddMainDeviceWifiFragment.locationPermsPre28.map { it }
                            .toTypedArray()

                        else -> emptyArray<String>()
                    }
                    var permissionGranted = true
                    for (permission in permissions) {
                        // A result of 0 is PERMISSION_GRANTED. The first missing permission calls
                        // checkPermissions once and stops the loop, and the SSID and password
                        // fields are left unchanged.
                        if (androidx.core.content.ContextCompat.checkSelfPermission(wifiFragment.requireContext(), permission) != 0) {
                            wifiFragment.checkPermissions()
                            permissionGranted = false
                            break
                        }
                    }
                    if (permissionGranted) {
                        if (LocationPermissionCheck.isLocationEnabled(wifiFragment.requireContext())) {
                            val home = Business.mHome
                            // Location updates are requested only when there is no home or its
                            // location is not formal. The LocationUpdater is created on the first
                            // such run and reused afterwards.
                            if (home == null || !home.isFormalLocation) {
                                if (wifiFragment.scanTask == null) {
                                    wifiFragment.scanTask = LocationUpdater()
                                }
                                val updater = wifiFragment.scanTask
                                updater?.requestUpdates(wifiFragment.locationListener, wifiFragment.locationFailListener)
                            }
                            val oldSsid = wifiFragment.wifiNameEdit.text.toString()
                            val newSsid = AppUtils.getWifiSsid(wifiFragment.requireContext())
                            // The typed password is kept only if the SSID field was already locked
                            // (inputType 0, TYPE_NULL, set by an earlier run) and the SSID has not
                            // changed. For example, locked on "HomeNet" and still on "HomeNet"
                            // keeps the password, while a switch to "Office" loads the password
                            // stored for "Office".
                            val keepPassword = wifiFragment.wifiNameEdit.inputType == 0 && oldSsid == newSsid
                            wifiFragment.wifiNameEdit.setText(newSsid)
                            wifiFragment.nextButton.setEnabled(true)
                            if (!keepPassword) {
                                // The saved password for this network, or "|" when none is stored
                                val savedPassword: String by Preference("wifi_${newSsid}", "|")
                                // The "|" default means nothing is stored, so the field is
                                // cleared. Otherwise the stored password is filled in and the
                                // cursor is placed after its last character.
                                if (savedPassword == "|") {
                                    wifiFragment.passwordEdit.editableText.clear()
                                } else {
                                    wifiFragment.passwordEdit.setText(savedPassword)
                                    wifiFragment.passwordEdit.setSelection(savedPassword.length)
                                }
                            }
                            // TYPE_NULL locks the detected SSID; TYPE_CLASS_TEXT lets the user type one
                            // when location is off.
                            wifiFragment.wifiNameEdit.setInputType(InputType.TYPE_NULL)
                        } else {
                            wifiFragment.wifiNameEdit.setInputType(InputType.TYPE_CLASS_TEXT)
                        }
                    }
                    // A showing hint dialog is dismissed and its reference cleared, so the
                    // no-Wi-Fi branch can build a fresh one on a later run.
                    val tipDialog = wifiFragment.hintDialog
                    if (tipDialog != null && tipDialog.isShowing) {
                        tipDialog.dismiss()
                        wifiFragment.hintDialog = null
                    }
                    // Password-only mode takes priority over the Wi-Fi select check. Its subtitle
                    // is ENTER_VALUE_HINT with "[name]" replaced by the localized password label.
                    if (AppUtils.isPasswordOnlyMode(wifiFragment.requireContext())) {
                        // Only the password row stays in this mode.
                        wifiFragment.wifiLayout.setVisibility(View.GONE)
                        val param = LocaleText.getText(StringKey.ADD_DEVICE_WIFI_PASSWORD)
                        BundleUtils.setFormattedText(StringKey.ENTER_VALUE_HINT, "[name]", param, wifiFragment.subTitleText)
                    } else if (AppUtils.isWifiSelectMode(wifiFragment.requireContext())) {
                        wifiFragment.wifiLayout.setVisibility(View.VISIBLE)
                        wifiFragment.subTitleText.setText(LocaleText.getText(StringKey.ADD_DEVICE_WIFI_TITLE))
                    } else {
                        wifiFragment.wifiLayout.setVisibility(View.VISIBLE)
                        wifiFragment.subTitleText.setText(LocaleText.getText(StringKey.ADD_DEVICE_WIFI_TITLE))
                    }
                } else {
                    wifiFragment.wifiNameEdit.setInputType(InputType.TYPE_CLASS_TEXT)
                    wifiFragment.nextButton.setEnabled(false)
                    wifiFragment.wifiLayout.setVisibility(View.VISIBLE)
                    wifiFragment.subTitleText.setText(LocaleText.getText(StringKey.ADD_DEVICE_WIFI_TITLE))
                    val popup2 = wifiFragment.hintDialog
                    // A new hint is built only when none is showing, so repeated runs without
                    // Wi-Fi do not stack dialogs. Its button uses WifiSetupActions kind 11 and
                    // cancelling uses DialogCancelListener kind 3.
                    if (popup2 == null || !popup2.isShowing) {
                        val builder = HintDialog.DialogBuilder(wifiFragment.requireContext())
                        builder.setMessage(LocaleText.getText(StringKey.ADD_DEVICE_NO_WIFI))
                        builder.setPositiveButton(
                            LocaleText.getText(StringKey.ADD_DEVICE_GO_TO_CONNECT),
                            WifiSetupActions(wifiFragment, 11)
                        )
                        wifiFragment.hintDialog =
                            builder.create(false)
                        val slHintDialog = wifiFragment.hintDialog
                        slHintDialog?.setOnCancelListener(DialogCancelListener(wifiFragment, 3))
                        wifiFragment.hintDialog?.show()
                    }
                }
            }

            6 -> {
                val fragment = first as AddMainDeviceFragment
                val thread = second as TimerThread
                // Showing dialogs are gathered into a separate list first and only then checked
                // for age against the timer counter.
                val pendingDialogs = ArrayList<InfoDialog>()
                for (it in fragment.dialogs) {
                    if (it.isShowing) {
                        pendingDialogs.add(it)
                    }
                }
                for (it in pendingDialogs) {
                    // Dismisses a dialog once the counter is 30 or more past its sign (the counter when it was made). For
                    // example, sign 10 with counter 40 is dismissed.
                    if (thread.counter - it.sign >= 30) {
                        it.dismiss()
                    }
                }
                // While any dialog is still showing or has been confirmed, the branch returns
                // before the timeout handling below.
                if (fragment.dialogs.isNotEmpty()) {
                    var blocked = false
                    for (dialog in fragment.dialogs) {
                        if (dialog.isShowing || dialog.confirmed) {
                            blocked = true
                            break
                        }
                    }
                    if (blocked) {
                        return
                    }
                }
                // Once elapsedTime reaches 120, loading stops and the found devices are resent or
                // the empty result is handled. Below 120 this branch does nothing further.
                if (fragment.countDownProgress.elapsedTime >= 120) {
                    var devices = fragment.devices
                    fragment.ivLoading.clearAnimation()
                    fragment.ivLoading.setVisibility(View.INVISIBLE)
                    // Devices whose iotId equals filterIotId are removed, and no filtering happens
                    // when filterIotId is empty. The index advances only when nothing was removed,
                    // so adjacent matches are not skipped. For example, [A, X, X, B] with X
                    // filtered becomes [A, B].
                    if (fragment.filterIotId != "") {
                        var index = 0
                        while (index < devices.size) {
                            val payload: FoundDevice = devices[index]
                            if (payload.iotId == fragment.filterIotId) {
                                devices.remove(payload)
                            } else {
                                index++
                            }
                        }
                    }
                    (fragment.getPresenter() as AddMainDevicePresenter).stopSending()
                    if (devices.size != 0) {
                        (fragment.getPresenter() as AddMainDevicePresenter).sendToDevices(
                            null,
                            "",
                            devices
                        )
                        Thread(ScanStepRunnable(fragment, 7)).start()
                    } else if (fragment.isAdded()) {
                        AppUtils.getBaseActivity(fragment)?.runOnUiThread(ScanStepRunnable(fragment, 8))
                    }
                }
            }

            // Kind 5 opens the device page with MID and new_device=true when Business knows the
            // mid. The add-device activities are finished either way.
            5 -> {
                val mid = first as String
                val fragment = second as AddMainDeviceApFragment
                val args = Bundle()
                args.putString("MID", mid)
                args.putBoolean("new_device", true)
                val mainDevice = Business.getMainDevice(mid)
                if (mainDevice != null) {
                    AppUtils.getBaseActivity(fragment)?.let {
                        AppUtils.openDeviceByMid(
                            it, mainDevice.mid, mainDevice.modelCode,
                            args
                        )
                    }
                }
                RalnolixApp.instance.finishAddDeviceActivities()
            }

            4 -> {
                val fragment = first as AddMainDeviceApFragment
                val mainDevice = second as MainDevice
                // Kind 4 stops the countdown first. A resultCheckCount of exactly 1 shows the
                // existing-gateway toast and forwards the mid with an empty second argument
                // instead of asking for a name.
                fragment.countDownProgress.stop()
                if (fragment.resultCheckCount == 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.ADD_DEVICE_EXIST_GATEWAY))
                    fragment.postDelayedMid(mainDevice.mid, "")
                } else {
                    val dialog = fragment.deviceHelper
                    // The rename dialog opens only if none is already showing. Storing it in
                    // deviceHelper below lets later runs detect it.
                    if (dialog == null || !dialog.isShowing) {
                        val title = LocaleText.getText(StringKey.DEVICE_NAME)
                        // The prompt fills "[name]" with the localized device-name title. For
                        // example, a hint "Enter [name]" with title "Device name" gives "Enter
                        // Device name".
                        val message = LocaleText.getText(StringKey.ENTER_VALUE_HINT).replace(
                            "[name]",
                            title
                        )
                        val builder = EditDialog.DialogBuilder(fragment.requireContext())
                        builder.dialog.titleText.text = title
                        builder.setMessage(message)
                        builder.setNoInput()
                        builder.setMultiLine()
                        builder.setValue(mainDevice.name)
                        // Save is handled by RenameDialogAction kind 12 with the prompt, device
                        // and fragment, and cancel by DeferredAction kind 8. The field is
                        // prefilled with the device's current name.
                        builder.setPositiveButton(
                            LocaleText.getText(StringKey.BUTTON_SAVE_TEXT),
                            RenameDialogAction(
                                12, message,
                                mainDevice, fragment
                            )
                        )
                        builder.setNegativeButton(
                            LocaleText.getText(StringKey.BUTTON_CANCEL_TEXT),
                            DeferredAction(8, fragment, mainDevice)
                        )
                        fragment.deviceHelper = builder.dialog
                        builder.dialog.show()
                    }
                }
            }





        }
    }
}
