/*
 * Runs one of several delayed jobs, chosen by kind, against a fragment passed in as target or
 * argument. Kind 1 refreshes the Wi-Fi section of an AddAutoWifiFragment from the current network
 * state. Any other kind sleeps one second on the calling thread, then posts a DeviceAddTask to the
 * fragment's UI thread. The secondary constructor fills in kind 1 and puts the BooleanRef first
 * and the fragment second. The casts in run depend on that pairing, so a wrong combination throws
 * ClassCastException.
 */
package app.format

import android.text.InputType
import android.view.View

import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.MainDevice
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoWifiFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubBleDeviceFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

import app.util2.LocaleText
import app.util2.LocationPermissionCheck
import app.util2.AppUtils
import app.util2.Preference
import app.util2.StringKey as TextKey



import addauto.wifi.WifiPasswordClickAction


import tasks.DeviceAddTask

import app.bundle.BundleUtils
import app.dialog.InfoDialog


import kotlin.jvm.internal.Ref

// kind selects the task: Wi-Fi state refresh, or delayed device setup. (Kind 0, a CameraX torch
// request, is in DelayedTaskLibraryCases.)
class DelayedTask(val kind: Int, val target: Any?, val argument: Any?, val enabled: Boolean):
    Runnable {
    /**
     * Fixes kind to 1, with the BooleanRef as target and the fragment as argument, the order that
     * run's kind 1 branch casts them in.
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
            1 -> {
                val screenOffState = target as Ref.BooleanRef
                val fragment = argument as AddAutoWifiFragment

                // This is the no-Wi-Fi path: any networkState other than the exact string "WIFI"
                // counts, but only while the shared BooleanRef is still false.
                if (Business.networkState != "WIFI" && !screenOffState.element) {
                    // A BLE device whose info reports supportWIFIReport skips the whole
                    // disconnected UI, including the dialog. A null anywhere in the chain counts
                    // as not supported.
                    if (fragment.bleDevice?.bleDeviceInfo?.supportWIFIReport == true) {
                        return
                    }
                    // TYPE_NULL blocks keyboard input into the name field. The other branch also
                    // reads this input type as a marker when it decides whether to reload the
                    // password.
                    fragment.etWifiName.inputType = InputType.TYPE_NULL
                    fragment.btnNext.isEnabled = false
                    fragment.clWifi.visibility = View.VISIBLE

                    fragment.tvSubTitle.text = LocaleText.getText(TextKey.ADD_DEVICE_WIFI_TITLE)
                    // A new dialog is built only when none exists or the current one is hidden, so
                    // repeated runs do not stack dialogs.
                    if (fragment.hintDialog == null || fragment.hintDialog?.isShowing == false) {
                        val builder = HintDialog.DialogBuilder(fragment.requireContext())
                        builder.setMessage(LocaleText.getText(TextKey.ADD_DEVICE_NO_WIFI))
                        builder.setSingleButton(LocaleText.getText(TextKey.ADD_DEVICE_GO_TO_CONNECT), WifiPasswordClickAction(fragment, 12) as (InfoDialog) -> Any?)
                        fragment.hintDialog = builder.create(false)
                        fragment.hintDialog?.setOnCancelListener { WifiPasswordClickAction(fragment, 2).invoke(it) }
                        fragment.hintDialog?.show()
                    }
                }
                else {
                    // When enabled, the name is filled from the current network. Otherwise the
                    // fragment's own updateWifiInfo does the refresh.
                    if (enabled) {
                        if (LocationPermissionCheck.isLocationEnabled(fragment.requireContext())) {
                            val bssid = fragment.etWifiName.text.toString()
                            val wifiName = AppUtils.getWifiName(fragment.requireContext())
                            // True when the field was still editable or its text differs from the
                            // current network name. For example, a locked field showing "Home"
                            // while connected to "Home" gives false and the password is left
                            // alone. Connected to "Office" instead, it gives true and the stored
                            // password is reloaded.
                            val flag = (fragment.etWifiName.inputType != InputType.TYPE_NULL || bssid != wifiName)

                            fragment.etWifiName.setText(wifiName)
                            fragment.btnNext.isEnabled = true
                            if (flag) {
                                // Saved password for this network, "|" when none is stored.
                                val boundString: String by Preference("wifi_$wifiName", "|")
                                // A stored password is restored with the cursor at its end;
                                // otherwise any leftover password text is cleared.
                                if (boundString != "|") {
                                    fragment.etPassword.setText(boundString)
                                    fragment.etPassword.setSelection(boundString.length)
                                }
                                else fragment.etPassword.editableText.clear()
                            }
                            // Locking the field after every refresh means the next run's
                            // comparison depends only on whether the network name changed.
                            fragment.etWifiName.inputType = InputType.TYPE_NULL
                        }
                        else fragment.etWifiName.inputType = InputType.TYPE_NULL
                    }
                    else fragment.updateWifiInfo()

                    // Once on Wi-Fi, a leftover no-Wi-Fi dialog is closed and its reference
                    // dropped, so the null check above builds a fresh one next time.
                    if (fragment.hintDialog?.isShowing == true) {
                        fragment.hintDialog?.dismiss()
                        fragment.hintDialog = null
                    }

                    // When connected, the Wi-Fi section is hidden and the subtitle's "[name]"
                    // placeholder is replaced by the password label. Enabled-but-unconnected and
                    // disabled Wi-Fi both fall through to the same visible section and title.
                    if (AppUtils.isWifiConnected(fragment.requireContext())) {
                        fragment.clWifi.visibility = View.GONE
                        val text = LocaleText.getText(TextKey.ADD_DEVICE_WIFI_PASSWORD)
                        BundleUtils.setReplacedText(
                            TextKey.ENTER_VALUE_HINT,
                            "[name]", text, fragment.tvSubTitle
                        )
                    }
                    else if (AppUtils.isWifiEnabled(fragment.requireContext())) {
                        fragment.clWifi.visibility = View.VISIBLE
                        fragment.tvSubTitle.text = LocaleText.getText(TextKey.ADD_DEVICE_WIFI_TITLE)
                    }
                    else {
                        fragment.clWifi.visibility = View.VISIBLE
                        fragment.tvSubTitle.text = LocaleText.getText(TextKey.ADD_DEVICE_WIFI_TITLE)
                    }
                }
            }
            2 -> {
                val fragment = target as AddSubBleDeviceFragment
                val mainDevice = argument as MainDevice

                // Blocks the calling thread for one second before posting.
                Thread.sleep(1000)
                // The last argument is 0 for a main device here and 1 for a sub device below.
                fragment.requireActivity().runOnUiThread(DeviceAddTask(mainDevice, fragment, enabled, 0))
            }
            else -> {
                val fragment = target as AddSubBleDeviceFragment
                val subDevice = argument as SubDevice

                Thread.sleep(1000)
                fragment.requireActivity().runOnUiThread(DeviceAddTask(subDevice, fragment, enabled, 1))
            }
        }
    }
}
