/*
 * Runs one of many actions on a device settings screen, chosen by an integer index fixed when each
 * instance is built, so the screen can hand out one callable per row or button. invoke passes its
 * argument to dispatch, which treats it as whatever that index expects: a View, a dialog, an Int
 * channel or a ValueBean. Several actions chain by making new instances with other indices as
 * dialog callbacks: 0 leads to 12, 18 to 11, 19 to 13, 6 to 15 and 7 to 14, so a confirmation or
 * pick reaches the matching presenter call. Most branches read the fragment's mainDevice,
 * subDevice and deviceId, then either open another fragment with a Bundle carrying "MID" or call
 * DeviceSettingPresenter.
 */
package app.action

import android.os.Bundle
import android.view.View
import app.device3.DeviceSettingPresenter
import app.dialog.InfoDialog
import app.dialog.LevelPickerDialog
import app.dispatch.RenameDialogAction
import app.gateway.ViewHelpers
import app.text.TextReplace
import app.ui.adapter.ValueBean
import app.bundle.BundleUtils
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.device.DeviceCorrectionFragment
import com.lorrotor.ralnolix.ui.fragment.device.DisplacementDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3.HIS019WRF_V3ControllerListFragment
import com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3.HIS019WRF_V3SensorListFragment
import com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3.HIS019WRF_V3SettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3.HIS019WRF_V3StyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRFBacklightFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRFInfoFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRFLanguageFragment
import com.lorrotor.ralnolix.ui.fragment.device.WarningSettingsFragment
import com.lorrotor.ralnolix.ui.widget.dialog.EditDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.lorrotor.ralnolix.ui.widget.dialog.ValueSelectDialog

/**
 * Holds only the target fragment and the action index; every call on the same instance runs the
 * same branch, and indices outside 0 to 21 fall into the final else branch.
 */
class SettingsActionListener(
    val fragment: HIS019WRF_V3SettingsFragment,
    val index: Int
) : Function1<Any?, Any> {

    /**
     * The argument is cast per branch with as, so each caller must pass the type that its index
     * expects; branches that never read it accept anything, including null.
     */
    private fun dispatch(it: Any?) {
        when (index) {
            // Delete confirmation: the dialog cannot be cancelled, and its confirm button gets a
            // new instance with index 12, which receives the dialog, dismisses it and asks the
            // presenter to delete.
            0 -> {
                HintDialog.DialogBuilder(fragment.hostContext).apply {
                    setMessage(LocaleText.getText(StringKey.DEL_DEVICE_HINT))
                    setPositiveButton(
                        LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                        SettingsActionListener(this@SettingsActionListener.fragment, 12)
                    )
                }.setCancelable(false).show()
            }

            1 -> {
                // Permission gate used by many branches: the action runs only when the home's
                // owner or rightCode equals 1; otherwise the empty branch does nothing and shows
                // no message. With owner 0 and rightCode 1 it proceeds; with mHome null both
                // comparisons are null != 1, so nothing happens.
                if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1
                ) {
                } else {
                    val device = fragment.mainDevice
                    // A missing main device and an enabled value other than 1 both show the same
                    // gateway-disabled toast instead of the dialog.
                    if (device == null || device.enabled != 1) {
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    } else {
                        val deviceNameText = LocaleText.getText(StringKey.DEVICE_NAME)
                        // Puts the localized device-name text in place of the "[name]" placeholder
                        // in the generic hint, and the same text becomes the dialog title.
                        val replaced = TextReplace.replace(
                            LocaleText.getText(StringKey.ENTER_VALUE_HINT),
                            "[name]",
                            deviceNameText
                        )
                        // The editor is prefilled with the current device name; confirming hands
                        // the input to RenameDialogAction with the replaced hint, the fragment and
                        // the current device.
                        EditDialog.DialogBuilder(fragment.hostContext).apply {
                            dialog.titleText.setText(deviceNameText)
                            setHint(replaced)
                            initEditor()
                            setDefaultValue(device.name)
                            setPositiveButton(
                                LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                                RenameDialogAction(
                                    6,
                                    replaced,
                                    fragment,
                                    device
                                )
                            )
                        }.dialog.show()
                    }
                }
            }

            // Opens the style screen for this device, behind the permission gate and the enabled
            // check, passing only the "MID" device id.
            2 -> {
                if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1
                ) {
                } else {
                    val device = fragment.mainDevice
                    if (device == null || device.enabled != 1) {
                        AppUtils.showToast(
                            LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT)
                        )
                    } else {
                        val bundle = Bundle().apply {
                            putString("MID", fragment.deviceId)
                        }
                        fragment.openFragment(
                            HIS019WRF_V3StyleFragment().apply {
                                arguments = bundle
                            }
                        )
                    }
                }
            }

            // No permission or enabled check here; the argument must be a View, from which
            // BundleUtils builds the bundle under the key "it" before "MID" is added.
            3 -> {
                val view = it as View
                val bundle = BundleUtils.newBundle(view, "it").apply {
                    putString("MID", fragment.deviceId)
                }
                fragment.openFragment(HWS388WRFInfoFragment().apply {
                    arguments = bundle
                })
            }

            // Opens the language screen behind the same permission gate and enabled check as index
            // 2.
            4 -> {
                if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1
                ) {
                } else {
                    val device = fragment.mainDevice
                    if (device == null || device.enabled != 1) {
                        AppUtils.showToast(
                            LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT)
                        )
                    } else {
                        val bundle = Bundle().apply {
                            putString("MID", fragment.deviceId)
                        }
                        fragment.openFragment(
                            HWS388WRFLanguageFragment().apply {
                                arguments = bundle
                            }
                        )
                    }
                }
            }

            // Backlight screen: only the enabled check applies, with no owner or rightCode gate,
            // so any user with an enabled device can open it.
            5 -> {
                val device = fragment.mainDevice
                if (device == null || device.enabled != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                } else {
                    val bundle = Bundle().apply {
                        putString("MID", fragment.deviceId)
                    }
                    fragment.openFragment(HWS388WRFBacklightFragment().apply {
                        arguments = bundle
                    })
                }
            }

            // Rainfall display picker: builds the choices, marks the current one and sends the
            // pick to index 15.
            6 -> {
                if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1
                ) {
                } else {
                    val device = fragment.mainDevice
                    if (device == null || device.enabled != 1) {
                        AppUtils.showToast(
                            LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT)
                        )
                    } else {
                        val values = mutableListOf<ValueBean>()
                        // Each ValueBean keeps its own value while the label comes from the
                        // matching key; after the loop the list is value 0 with RAINFALL_1, value
                        // 1 with RAINFALL_0, value 2 with RAINFALL_2.
                        for (i in 0..2) {
                            val text = when (i) {
                                0 -> LocaleText.getText(StringKey.DEVICE_RAINFALL_1)
                                1 -> LocaleText.getText(StringKey.DEVICE_RAINFALL_0)
                                else -> LocaleText.getText(StringKey.DEVICE_RAINFALL_2)
                            }
                            val bean = ValueBean(i, text)
                            values.add(bean)
                        }
                        // Moves value 1 to the front, so the dialog lists values 1, 0, 2 in that
                        // order; the values themselves stay unchanged, so the selection and the
                        // later comparison still match by value.
                        val first = values[1]
                        values.removeAt(1)
                        values.add(0, first)
                        // When there is no sub-device the current value counts as 0; any bean
                        // whose value matches is marked selected, and an unexpected stored value
                        // leaves no row selected.
                        val current = fragment.subDevice
                            ?.v2WeatherStationRainfallDisplayParam ?: 0
                        val selected = values.filter { it.value == current }
                        for (item in selected) {
                            item.selected = true
                        }
                        ValueSelectDialog.DialogBuilder(fragment.hostContext).apply {
                            setValues(ArrayList(values))
                            val listener = this@SettingsActionListener
                            // The chosen ValueBean is forwarded to a fresh instance with index 15,
                            // which writes it only if it differs from the stored value.
                            setOnSelected { SettingsActionListener(listener.fragment, 15).invoke(it) }
                        }.dialog.show()
                    }
                }
            }

            // Weather display picker: same gate, enabled check and preselection as index 6, but
            // with two values in natural order, 0 then 1, forwarded to index 14.
            7 -> {
                if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1
                ) {
                } else {
                    val device = fragment.mainDevice
                    if (device == null || device.enabled != 1) {
                        AppUtils.showToast(
                            LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT)
                        )
                    } else {
                        val values = mutableListOf<ValueBean>()
                        for (i in 0..1) {
                            val text = when (i) {
                                1 -> LocaleText.getText(StringKey.DEVICE_WEATHER_1)
                                else -> LocaleText.getText(StringKey.DEVICE_WEATHER_0)
                            }
                            val bean = ValueBean(i, text)
                            values.add(bean)
                        }
                        val current = fragment.subDevice
                            ?.v2WeatherStationWeatherDisplayParam ?: 0
                        val selected = values.filter { it.value == current }
                        for (item in selected) {
                            item.selected = true
                        }
                        ValueSelectDialog.DialogBuilder(fragment.hostContext).apply {
                            setValues(ArrayList(values))
                            val listener = this@SettingsActionListener
                            setOnSelected { SettingsActionListener(listener.fragment, 14).invoke(it) }
                        }.dialog.show()
                    }
                }
            }

            // Guests see a guest-mode hint instead of the warning settings. Any dialog already
            // held in fragment.dialog is dismissed and cleared first, so the fragment keeps a
            // reference to at most the new one.
            8 -> {
                if (Business.isGuest) {
                    if (fragment.dialog?.isShowing == true) {
                        fragment.dialog?.dismiss()
                        fragment.dialog = null
                    }
                    val hintDialog = HintDialog.DialogBuilder(fragment.hostContext)
                    hintDialog.setGuestMode()
                    val dialog = hintDialog.setCancelable(false).create(false)
                    fragment.dialog = dialog
                    dialog.show()
                } else {
                    val device = fragment.mainDevice
                    if (device == null || device.enabled != 1) {
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    } else {
                        // Besides "MID", the warning screen gets "addr" set to the fragment's
                        // subDeviceIndex so it can target the sub-device.
                        val bundle = Bundle().apply {
                            putString("MID", fragment.deviceId)
                            putInt("addr", fragment.subDeviceIndex)
                        }
                        fragment.openFragment(WarningSettingsFragment().apply {
                            arguments = bundle
                        })
                    }
                }
            }

            // Sensor list: like index 3, the argument must be a View and no permission or enabled
            // check is made.
            9 -> {
                val view = it as View
                val bundle = BundleUtils.newBundle(view, "it").apply {
                    putString("MID", fragment.deviceId)
                }
                fragment.openFragment(HIS019WRF_V3SensorListFragment().apply {
                    arguments = bundle
                })
            }

            // Only asks the fragment to redraw; the argument is ignored.
            10 -> {
                fragment.refreshUi()
            }

            // Reached from the manual-timing confirmation of index 18; does nothing without a main
            // device, and keeps the presenter's returned value in fragment.disposable.
            11 -> {
                val device = fragment.mainDevice
                if (device != null) {
                    val disposable = fragment.presenter as DeviceSettingPresenter
                    fragment.disposable = disposable.setDeviceMode(fragment.deviceId, device.iotId)
                }
            }

            // Reached from the delete confirmation of index 0, whose button passes the dialog
            // itself; a missing home id or iotId is sent as an empty string.
            12 -> {
                val dialog = it as InfoDialog
                dialog.dismiss()
                val disposable = fragment.presenter as DeviceSettingPresenter
                disposable.deleteDevice(
                    Business.mHome?.hid ?: "",
                    fragment.deviceId,
                    fragment.mainDevice?.iotId ?: ""
                )
            }

            // Reached from the LevelPickerDialog of index 19 with the picked channel as an Int.
            // The confirmation appears only when the channel changes or there is no main device;
            // for example, with recich 3, picking 3 does nothing, while picking 5 shows the hint
            // whose OK calls setDeviceChannel(5, ...).
            13 -> {
                val recich = it as Int
                if (fragment.mainDevice == null || recich != fragment.mainDevice?.recich) {
                    val listener = { _: InfoDialog -> (fragment.presenter as DeviceSettingPresenter).setDeviceChannel(recich, fragment.deviceId, fragment.mainDevice?.iotId) }
                    HintDialog.DialogBuilder(fragment.hostContext).apply {
                            setMessage(LocaleText.getText(StringKey.DEVICE_CHANNEL_HINT))
                            setPositiveButton(LocaleText.getText(StringKey.BUTTON_OK_TEXT), listener)
                        }.setCancelable(false).show()
                }
            }

            // Receives the ValueBean picked in index 7. A missing sub-device or an unchanged value
            // sends nothing; otherwise the new value is set on a copy, whose param is sent along
            // with the unmodified sub-device.
            14 -> {
                val bean = it as ValueBean
                val value = bean.value
                val device = fragment.subDevice
                if (device != null && device.v2WeatherStationWeatherDisplayParam != value) {
                    val subDev = device.copy()
                    subDev.setWeatherSensorWeatherDisplayParam(bean.value)
                    val disposable = fragment.presenter as DeviceSettingPresenter
                    disposable.setSubDeviceParam(
                        Business.mHome?.hid ?: "",
                        fragment.mainDevice?.iotId ?: "",
                        subDev.param,
                        device
                    )
                }
            }

            // Same as index 14 but for the rainfall setting picked in index 6; the fragment's own
            // sub-device object is not changed here.
            15 -> {
                val bean = it as ValueBean
                val value = bean.value
                val device = fragment.subDevice
                if (device != null && device.v2WeatherStationRainfallDisplayParam != value) {
                    val subDev = device.copy()
                    subDev.setWeatherSensorRainfallDisplayParam(bean.value)
                    val disposable = fragment.presenter as DeviceSettingPresenter
                    disposable.setSubDeviceParam(
                        Business.mHome?.hid ?: "",
                        fragment.mainDevice?.iotId ?: "",
                        subDev.param,
                        device
                    )
                }
            }

            // Controller list: the argument must be a View, as in indices 3 and 9, with no gate.
            16 -> {
                val view = it as View
                val bundle = BundleUtils.newBundle(view, "it").apply {
                    putString("MID", fragment.deviceId)
                }
                fragment.openFragment(HIS019WRF_V3ControllerListFragment().apply {
                    arguments = bundle
                })
            }

            // Informational hint with no permission or device check; ViewHelpers shows it with the
            // OK text key.
            17 -> {
                HintDialog.DialogBuilder(fragment.hostContext).apply {
                    setMessage(LocaleText.getText(StringKey.AUTO_TIMING_HINT))
                    ViewHelpers.showHintDialog(StringKey.BUTTON_OK_TEXT, this, false)
                }
            }

            // Manual timing: after the gate and enabled check, a non-cancellable hint asks for
            // confirmation, and its confirm button runs index 11, which sends the mode request.
            18 -> {
                if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1
                ) {
                } else {
                    val device = fragment.mainDevice
                    if (device == null || device.enabled != 1) {
                        AppUtils.showToast(
                            LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT)
                        )
                    } else {
                        HintDialog.DialogBuilder(fragment.hostContext).apply {
                                setMessage(LocaleText.getText(StringKey.MANUAL_TIMING_HINT))
                                setPositiveButton(
                                    LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT),
                                    SettingsActionListener(
                                        this@SettingsActionListener.fragment,
                                        11
                                    )
                                )
                            }.setCancelable(false).show()
                    }
                }
            }

            // Channel selection: the picker opens with the device's current recich, and its result
            // goes to index 13, which asks again before changing it.
            19 -> {
                if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1
                ) {
                } else {
                    val device = fragment.mainDevice
                    if (device == null || device.enabled != 1) {
                        AppUtils.showToast(
                            LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT)
                        )
                    } else {
                        val listener = SettingsActionListener(fragment, 13)
                        LevelPickerDialog(fragment.hostContext, device.recich, listener).show()
                    }
                }
            }

            // Same informational pattern as index 17, with the channel function text.
            20 -> {
                HintDialog.DialogBuilder(fragment.hostContext).apply {
                    setMessage(LocaleText.getText(StringKey.CHANNEL_FUNC_HINT))
                    ViewHelpers.showHintDialog(StringKey.BUTTON_OK_TEXT, this, false)
                }
            }

            21 -> {
                // A missing mainDevice shows the gateway-disabled toast.
                val device = fragment.mainDevice
                if (device?.enabled != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                } else {
                    // Correction screen gets the same "MID" and "addr" arguments as the warning
                    // settings in index 8.
                    val bundle = Bundle().apply {
                        putString("MID", fragment.deviceId)
                        putInt("addr", fragment.subDeviceIndex)
                    }
                    fragment.openFragment(DeviceCorrectionFragment().apply {
                        arguments = bundle
                    })
                }
            }

            else -> {
                // Fallback for every index other than 0 to 21: only the permission gate applies,
                // with no enabled check, and "iot_id" is an empty string when there is no main
                // device.
                if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1
                ) {
                } else {
                    val bundle = Bundle().apply {
                        putString("MID", fragment.deviceId)
                        val iotId = fragment.mainDevice?.iotId ?: ""
                        putString("iot_id", iotId)
                    }
                    fragment.openFragment(DisplacementDeviceFragment().apply {
                        arguments = bundle
                    })
                }
            }
        }
    }

    /**
     * Every index goes through dispatch with the raw argument, and Unit is returned
     * whatever the action did.
     */
    override fun invoke(p1: Any?): Any {
        dispatch(p1)
        // Function1<Any?, Any> needs a non-null return value, so Unit is returned explicitly.
        return Unit
    }
}
