/*
 * Handles clicks on the controller settings rows and the buttons of the dialogs those rows open,
 * choosing the behaviour from the index fixed at construction. A row click casts its argument to a
 * View, checks the home permission and whether the main device is enabled, and then does one of
 * three things: fills a Bundle from the edited device's per-port parameters and pushes a
 * sub-settings fragment, opens an edit or duration dialog, or saves or leaves. Port 1 and port 2
 * have parallel indices for the same screens. The delete-confirmation and unsaved-changes dialogs
 * get new instances of this class as button callbacks (indices 15, 17 and 18), so those presses
 * come back through invoke with an InfoDialog argument. All state read here belongs to the
 * settings fragment and to Business.mHome.
 */
package app.controller.settings

import android.os.Bundle
import android.view.View
import app.bundle.BundleUtils
import app.device.callback.DialogConfirmHandler
import app.device.hcs008frf.ActionDispatcher
import app.device2.ProductModels
import app.device3.ControllerSettingsPresenter
import app.dialog.InfoDialog
import app.dialog.InputDialog
import app.dialog.ValveDurationDialog
import app.gateway.ViewHelpers
import app.text.TextReplace
import app.util2.AppUtils
import app.util2.StringKey
import app.util2.StringResolver
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.ControllerPortParam
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.BindingSoilSensorFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerInformationFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerStyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.MistModeSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.StartWateringHumidityFragment
import com.lorrotor.ralnolix.ui.fragment.device.StopWateringHumidityFragment
import com.lorrotor.ralnolix.ui.fragment.device.WaterCorrectionFragment
import com.lorrotor.ralnolix.ui.widget.dialog.EditDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

/**
 * Click and dialog callbacks of [ControllerSettingsFragment], selected by [index].
 * Editing actions require the home owner or a member whose right code is 1.
 */
class ControllerSettingsClickListener(
    val settingsFragment: ControllerSettingsFragment,
    val index: Int
) : Function1<Any?, Unit> {

    /**
     * Opens the sensor binding screen for port 2 (index 24). For the HTV203FRF thermostat it also
     * passes the sensor bound to port 1. Index 12 mirrors this with the ports swapped.
     */
    private fun openSoilSensorBinding(view: Any?) {
        // The cast throws if the caller passes anything other than a View, so this path is only
        // valid as a click callback.
        view as View
        val home = Business.mHome
        // The check passes when owner is 1, or when a home exists and its rightCode is 1. Example:
        // owner 0 and rightCode 2 returns here, and so does a null home. Either way no toast is
        // shown, unlike the disabled-device case below.
        if (home?.owner != 1) {
            val currentHome = Business.mHome ?: return
            if (currentHome.rightCode != 1) return
        }
        // A null mainDevice or any enabled value other than 1 takes the toast branch.
        if (settingsFragment.mainDevice?.enabled == 1) {
            val device = settingsFragment.editDevice
            // With no edited device copy the click does nothing, and no message is shown.
            if (device != null) {
                val bundle = Bundle()
                bundle.putString("MID", settingsFragment.mid)
                bundle.putInt("addr", settingsFragment.addr)
                bundle.putInt("port", 2)
                bundle.putInt("type", 0)
                bundle.putString("device_id", device.did)
                // A parse result of null is replaced by a default ControllerPortParam, so the
                // soilDevice reads below need no null checks.
                var param =
                    ControllerPortParam.getPortParam(device.getPortParamByPort(2))
                if (param == null) param = ControllerPortParam()
                // A soilDevice of 0 skips the lookup, so the fragment gets no data key at all.
                if (param.soilDevice != 0) {
                    val subDevice =
                        Business.getSubDevice(settingsFragment.mid, param.soilDevice)
                    // If the sub device can't be found under this mid, data is also left out.
                    if (subDevice != null) {
                        bundle.putInt("data", subDevice.addr)
                    }
                }
                // Only this product model gets the second port's sensor. For other models
                // temp_bound_sensors is never put.
                if (device.pcode == ProductModels.thermostatHtv203Frf.pCode) {
                    var param1 =
                        ControllerPortParam.getPortParam(device.getPortParamByPort(1))
                    if (param1 == null) param1 = ControllerPortParam()
                    if (param1.soilDevice != 0) {
                        val subDevice1 =
                            Business.getSubDevice(settingsFragment.mid, param1.soilDevice)
                        if (subDevice1 != null) {
                            // The address goes in as a string here, while data above is an int.
                            // Example: port 2 soilDevice resolves to address 12 and port 1 to
                            // address 30, giving data=12 and temp_bound_sensors="30".
                            bundle.putString("temp_bound_sensors", subDevice1.addr.toString())
                        }
                    }
                }
                val fragment = BindingSoilSensorFragment()
                fragment.arguments = bundle
                settingsFragment.startFragment(fragment)
            }
        } else {
            // Shown for every permitted click on a disabled or missing main device.
            AppUtils.showToast(StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT))
        }
    }

    /**
     * Dispatches on index. Indices 13, 14, 15, 17 and 18 expect an InfoDialog, and every other
     * index expects a View. A mismatched argument throws at the cast.
     */
    override fun invoke(p1: Any?) {
        when (index) {
            // Opens the start-watering humidity screen for port 2. Index 19 is the port 1 twin.
            0 -> {
                p1 as View
                val home = Business.mHome
                if (home?.owner != 1) {
                    val currentHome = Business.mHome ?: return
                    if (currentHome.rightCode != 1) return
                }
                if (settingsFragment.mainDevice?.enabled == 1) {
                    val device = settingsFragment.editDevice
                    // This index does not require editDevice. Without it, data falls back to an
                    // empty string instead of returning.
                    val data = device?.getLowHumidityIrrByPort(2) ?: ""
                    val bundle = Bundle()
                    bundle.putInt("port", 2)
                    bundle.putString("data", data)
                    bundle.putString("MID", settingsFragment.mid)
                    bundle.putInt("addr", settingsFragment.addr)
                    val fragment = StartWateringHumidityFragment()
                    fragment.arguments = bundle
                    settingsFragment.startFragment(fragment)
                } else {
                    AppUtils.showToast(StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }

            // Opens the water correction screen for port 2 with the port's correction and pressure
            // factors. Index 20 is the port 1 twin.
            1 -> {
                p1 as View
                val home = Business.mHome
                if (home?.owner != 1) {
                    val currentHome = Business.mHome ?: return
                    if (currentHome.rightCode != 1) return
                }
                if (settingsFragment.mainDevice?.enabled == 1) {
                    val device = settingsFragment.editDevice
                    if (device != null) {
                        // The bundle comes from ViewHelpers.newIntBundle with the port number and
                        // key, and the factors are then added to it.
                        val bundle =
                            ViewHelpers.newIntBundle(2, "port")
                        var controllerPortParam =
                            ControllerPortParam.getPortParam(
                                device.getPortParamByPort(
                                    2
                                )
                            )
                        // A default param supplies the factors when the port string can't be
                        // parsed.
                        if (controllerPortParam == null) {
                            controllerPortParam = ControllerPortParam()
                        }
                        bundle.putInt(
                            "waterCorrection",
                            controllerPortParam.correctionFactor
                        )
                        bundle.putInt(
                            "waterPressure",
                            controllerPortParam.pressureFactor
                        )
                        val fragment = WaterCorrectionFragment()
                        fragment.arguments = bundle
                        settingsFragment.startFragment(fragment)
                    }
                } else {
                    AppUtils.showToast(StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }

            // Saves straight away, with no permission or enabled check.
            2 -> {
                p1 as View
                settingsFragment.saveChanges()
            }

            // Asks before deleting the device. This needs permission but not an enabled main
            // device.
            3 -> {
                p1 as View
                val home = Business.mHome
                if (home?.owner != 1) {
                    val currentHome = Business.mHome ?: return
                    if (currentHome.rightCode != 1) return
                }
                val context = settingsFragment.requireContext()
                val builder = HintDialog.DialogBuilder(context)
                builder.setMessage(StringResolver.getText(StringKey.DEL_DEVICE_HINT))
                // Confirming routes to index 15, which dismisses the dialog and calls the
                // presenter's delete.
                builder.setPositiveButton(
                    StringResolver.getText(StringKey.BUTTON_CONFIRM_TEXT),
                    ControllerSettingsClickListener(settingsFragment, 15)
                )
                // setCancelable receives false before the dialog is shown.
                builder.setCancelable(false).show()
            }

            // Edits the device name in an input dialog. The result is handled by
            // DialogConfirmHandler.
            4 -> {
                p1 as View
                val home = Business.mHome
                if (home?.owner != 1) {
                    val currentHome = Business.mHome ?: return
                    if (currentHome.rightCode != 1) return
                }
                if (settingsFragment.mainDevice?.enabled == 1) {
                    val title = StringResolver.getText(StringKey.DEVICE_NAME)
                    val hintTemplate =
                        StringResolver.getText(StringKey.ENTER_VALUE_HINT)
                    // The [name] placeholder in the hint template is replaced with the dialog
                    // title, so the hint names the field being edited.
                    val hint =
                        TextReplace.replace(hintTemplate, "[name]", title)
                    val context = settingsFragment.requireContext()
                    val builder = EditDialog.DialogBuilder(context)
                    val dialog: InputDialog = builder.dialog
                    dialog.titleText.text = title
                    builder.setHint(hint)
                    builder.setInputEnabled()
                    val device =
                        settingsFragment.editDevice
                    // The input starts with the current edited name, or is empty when there is no
                    // edited device.
                    val originalText = device?.name ?: ""
                    builder.setText(originalText)
                    // The handler receives the hint text and the fragment, not the device.
                    val confirmHandler = DialogConfirmHandler(
                        7, hint, settingsFragment
                    )
                    builder.setPositiveButton(
                        StringResolver.getText(StringKey.BUTTON_CONFIRM_TEXT),
                        confirmHandler
                    )
                    dialog.show()
                } else {
                    AppUtils.showToast(StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }

            // Opens the controller style screen, passing only MID and addr.
            5 -> {
                p1 as View
                val home = Business.mHome
                if (home?.owner != 1) {
                    val currentHome = Business.mHome ?: return
                    if (currentHome.rightCode != 1) return
                }
                if (settingsFragment.mainDevice?.enabled == 1) {
                    val bundle = Bundle()
                    bundle.putString("MID", settingsFragment.mid)
                    bundle.putInt("addr", settingsFragment.addr)
                    val fragment = ControllerStyleFragment()
                    fragment.arguments = bundle
                    settingsFragment.startFragment(fragment)
                } else {
                    AppUtils.showToast(StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }

            // Opens the controller information screen with no permission or enabled check, so any
            // member can view it.
            6 -> {
                p1 as View
                val bundle = BundleUtils.newBundle(p1, "it")
                bundle.putString("MID", settingsFragment.mid)
                bundle.putInt("addr", settingsFragment.addr)
                val fragment = ControllerInformationFragment()
                fragment.arguments = bundle
                settingsFragment.startFragment(fragment)
            }

            // This index checks permission and then toasts if the main device is disabled. When
            // the device is enabled it returns without doing anything.
            7 -> {
                p1 as View
                val home = Business.mHome
                if (home?.owner != 1) {
                    val currentHome = Business.mHome ?: return
                    if (currentHome.rightCode != 1) return
                }
                if (settingsFragment.mainDevice?.enabled == 1) {
                    return
                } else {
                    AppUtils.showToast(StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }

            // Edits the port 1 description in an input dialog. Index 21 is the port 2 twin.
            8 -> {
                p1 as View
                val home = Business.mHome
                if (home?.owner != 1) {
                    val currentHome = Business.mHome ?: return
                    if (currentHome.rightCode != 1) return
                }
                if (settingsFragment.mainDevice?.enabled == 1) {
                    val device = settingsFragment.editDevice
                    if (device != null) {
                        val title = StringResolver.getText(StringKey.DEVICE_DESCRIPTION)
                        val hintTemplate =
                            StringResolver.getText(StringKey.ENTER_VALUE_HINT)
                        val hint =
                            TextReplace.replace(hintTemplate, "[name]", title)
                        val context = settingsFragment.requireContext()
                        val builder = EditDialog.DialogBuilder(context)
                        val dialog: InputDialog = builder.dialog
                        dialog.titleText.text = title
                        builder.setHint(hint)
                        // The input is prefilled with the port 1 description and uses '|' as the
                        // separator.
                        builder.setText(device.getDescByPort(1))
                        builder.setSeparator('|')
                        // This handler gets the edited device itself, while the name dialog's
                        // handler gets the hint.
                        val confirmHandler = DialogConfirmHandler(
                            6, device, settingsFragment
                        )
                        builder.setPositiveButton(
                            StringResolver.getText(StringKey.BUTTON_CONFIRM_TEXT),
                            confirmHandler
                        )
                        dialog.show()
                    }
                } else {
                    AppUtils.showToast(StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }

            // Opens the mist mode screen for port 1, passing the raw unparsed port parameter
            // string as data. Index 22 is the port 2 twin.
            9 -> {
                p1 as View
                val home = Business.mHome
                if (home?.owner != 1) {
                    val currentHome = Business.mHome ?: return
                    if (currentHome.rightCode != 1) return
                }
                if (settingsFragment.mainDevice?.enabled == 1) {
                    val device = settingsFragment.editDevice
                    if (device != null) {
                        val bundle = Bundle()
                        bundle.putString(
                            "data",
                            device.getPortParamByPort(1)
                        )
                        bundle.putInt("port", 1)
                        val fragment = MistModeSettingsFragment()
                        fragment.arguments = bundle
                        settingsFragment.startFragment(fragment)
                    }
                } else {
                    AppUtils.showToast(StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }

            // Back navigation that compares name, portDescribe and param between editDevice and
            // originalDevice.
            10 -> {
                p1 as View
                val editedName = settingsFragment.editDevice?.name
                val originalName = settingsFragment.originalDevice?.name
                // Each comparison uses ==, so two nulls count as equal. If both devices are null,
                // the screen closes with no prompt.
                if (editedName == originalName) {
                    val editedDescribe = settingsFragment.editDevice?.portDescribe
                    val originalDescribe = settingsFragment.originalDevice?.portDescribe
                    if (editedDescribe == originalDescribe) {
                        val editedParam = settingsFragment.editDevice?.param
                        val originalParam = settingsFragment.originalDevice?.param
                        if (editedParam == originalParam) {
                            // Only when all three match does it leave without asking.
                            settingsFragment.goBack()
                            return
                        }
                    }
                }
                // Any difference opens a save prompt.
                val context = settingsFragment.requireContext()
                val builder = HintDialog.DialogBuilder(context)
                builder.setMessage(StringResolver.getText(StringKey.SAVE_HINT))
                // Discard routes to index 17, which dismisses and goes back. Save routes to index
                // 18, which calls saveChanges.
                builder.setNegativeButton(
                    StringResolver.getText(StringKey.BUTTON_DISCARD_TEXT),
                    ControllerSettingsClickListener(settingsFragment, 17)
                )
                builder.setPositiveButton(
                    StringResolver.getText(StringKey.BUTTON_SAVE_TEXT),
                    ControllerSettingsClickListener(settingsFragment, 18)
                )
                builder.setCancelable(false).show()
            }

            // Opens the valve duration dialog for port 1. The handler receives the parsed param,
            // the device, the fragment and the value 1.
            11 -> {
                p1 as View
                val home = Business.mHome
                if (home?.owner != 1) {
                    val currentHome = Business.mHome ?: return
                    if (currentHome.rightCode != 1) return
                }
                if (settingsFragment.mainDevice?.enabled == 1) {
                    val device = settingsFragment.editDevice
                    if (device != null) {
                        val portParam = ControllerPortParam.getPortParam(
                            device.getPortParamByPort(1)
                        )
                        // portParam may be null here. Unlike the other branches it is not replaced
                        // with a default before reaching the handler.
                        val durationHandler = ControllerDurationHandler(
                            portParam,
                            device,
                            settingsFragment,
                            1
                        )
                        val context =
                            settingsFragment.requireContext()
                        // An unparsable port string makes the dialog start at 600.
                        val duration =
                            if (portParam != null) portParam.duration else 600
                        ValveDurationDialog(context, duration, "").showWithCallbacks(
                            durationHandler
                        )
                    }
                } else {
                    AppUtils.showToast(StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }

            // Sensor binding for port 1. The thermostat's extra sensor comes from port 2, the
            // reverse of openSoilSensorBinding.
            12 -> {
                p1 as View
                val home = Business.mHome
                if (home?.owner != 1) {
                    val currentHome = Business.mHome ?: return
                    if (currentHome.rightCode != 1) return
                }
                if (settingsFragment.mainDevice?.enabled == 1) {
                    val device = settingsFragment.editDevice
                    if (device != null) {
                        val bundle = Bundle()
                        bundle.putString("MID", settingsFragment.mid)
                        bundle.putInt("addr", settingsFragment.addr)
                        bundle.putInt("port", 1)
                        bundle.putInt("type", 0)
                        bundle.putString(
                            "device_id",
                            device.did
                        )
                        var controllerPortParam =
                            ControllerPortParam.getPortParam(
                                device.getPortParamByPort(
                                    1
                                )
                            )
                        if (controllerPortParam == null) {
                            controllerPortParam = ControllerPortParam()
                        }
                        // A zero soilDevice or a failed lookup leaves data out of the bundle.
                        if (controllerPortParam.soilDevice != 0) {
                            val subDevice =
                                Business.getSubDevice(settingsFragment.mid, controllerPortParam.soilDevice)
                            if (subDevice != null) {
                                bundle.putInt("data", subDevice.addr)
                            }
                        }
                        // For the HTV203FRF thermostat, the port 2 sensor address is added as a
                        // string under temp_bound_sensors.
                        if (device.pcode == ProductModels.thermostatHtv203Frf.pCode) {
                            var param1 =
                                ControllerPortParam.getPortParam(
                                    device.getPortParamByPort(
                                        2
                                    )
                                )
                            if (param1 == null) param1 = ControllerPortParam()
                            if (param1.soilDevice != 0) {
                                val subDevice2 =
                                    Business.getSubDevice(settingsFragment.mid, param1.soilDevice)
                                if (subDevice2 != null) {
                                    bundle.putString(
                                        "temp_bound_sensors",
                                        subDevice2.addr.toString()
                                    )
                                }
                            }
                        }
                        val fragment = BindingSoilSensorFragment()
                        fragment.arguments = bundle
                        settingsFragment.startFragment(fragment)
                    }
                } else {
                    AppUtils.showToast(StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }

            // Discard button: dismisses the dialog, then returns to the previous screen. The order
            // matters, because the dialog is closed before the fragment leaves.
            13 -> {
                val dialog = p1 as InfoDialog
                dialog.dismiss()
                settingsFragment.goBack()
            }

            // Save button: calls saveChanges. Here the dialog is not dismissed first.
            14 -> {
                p1 as InfoDialog
                settingsFragment.saveChanges()
            }

            // Confirmed delete: dismisses the confirmation and asks the presenter to delete this
            // sub device.
            15 -> {
                p1 as InfoDialog
                p1.dismiss()
                // The cast throws if the fragment's presenter is not a
                // ControllerSettingsPresenter.
                val presenter =
                    settingsFragment.presenter as ControllerSettingsPresenter
                val home = Business.mHome
                // A missing home gives an empty hid. A missing main device gives an empty iotId.
                val hid = home?.hid ?: ""
                val mid = settingsFragment.mid
                val iotId = settingsFragment.mainDevice?.iotId ?: ""
                // The sub device is identified by the fragment's addr together with the home id,
                // mid and main device iotId.
                presenter.deleteSubDevice(
                    settingsFragment.addr,
                    hid,
                    mid,
                    iotId
                )
            }

            // Opens the stop-watering humidity screen for port 1, passing the fragment tag as
            // target. The else branch is the port 2 twin.
            16 -> {
                p1 as View
                val home = Business.mHome
                if (home?.owner != 1) {
                    val currentHome = Business.mHome ?: return
                    if (currentHome.rightCode != 1) return
                }
                if (settingsFragment.mainDevice?.enabled == 1) {
                    val bundle = Bundle()
                    bundle.putString("target", settingsFragment.fragmentTag)
                    bundle.putInt("port", 1)
                    val device = settingsFragment.editDevice
                    // This index does not require editDevice. A missing device yields an empty
                    // string, and the null fallback below then gives default values.
                    val portParamText =
                        device?.getPortParamByPort(1) ?: ""
                    var controllerPortParam =
                        ControllerPortParam.getPortParam(portParamText)
                    if (controllerPortParam == null) {
                        controllerPortParam = ControllerPortParam()
                    }
                    // A breakHumidityValue of 0 leaves data out, so the screen opens with no
                    // preset value.
                    if (controllerPortParam.breakHumidityValue != 0) {
                        bundle.putInt(
                            "data",
                            controllerPortParam.breakHumidityValue
                        )
                    }
                    val fragment = StopWateringHumidityFragment()
                    fragment.arguments = bundle
                    settingsFragment.startFragment(fragment)
                } else {
                    AppUtils.showToast(StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }

            // Same action as index 13: dismiss, then go back. This is the discard button of the
            // unsaved-changes prompt from index 10.
            17 -> {
                val dialog = p1 as InfoDialog
                dialog.dismiss()
                settingsFragment.goBack()
            }

            // Same as index 14: save without dismissing. This is the save button of the index 10
            // prompt.
            18 -> {
                p1 as InfoDialog
                settingsFragment.saveChanges()
            }

            // Start-watering humidity screen for port 1. It puts the same keys as index 0, apart
            // from the port.
            19 -> {
                p1 as View
                val home = Business.mHome
                if (home?.owner != 1) {
                    val currentHome = Business.mHome ?: return
                    if (currentHome.rightCode != 1) return
                }
                if (settingsFragment.mainDevice?.enabled == 1) {
                    val device = settingsFragment.editDevice
                    // Missing editDevice gives empty data rather than skipping the screen.
                    val data =
                        device?.getLowHumidityIrrByPort(1) ?: ""
                    val bundle = Bundle()
                    bundle.putInt("port", 1)
                    bundle.putString("data", data)
                    bundle.putString("MID", settingsFragment.mid)
                    bundle.putInt("addr", settingsFragment.addr)
                    val fragment = StartWateringHumidityFragment()
                    fragment.arguments = bundle
                    settingsFragment.startFragment(fragment)
                } else {
                    AppUtils.showToast(StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }

            // Water correction for port 1. Unlike index 1 this does not require editDevice, and it
            // falls back to default factors instead.
            20 -> {
                p1 as View
                val home = Business.mHome
                if (home?.owner != 1) {
                    val currentHome = Business.mHome ?: return
                    if (currentHome.rightCode != 1) return
                }
                if (settingsFragment.mainDevice?.enabled == 1) {
                    val bundle =
                        ViewHelpers.newIntBundle(1, "port")
                    val device = settingsFragment.editDevice
                    val portParamText =
                        device?.getPortParamByPort(1) ?: ""
                    var controllerPortParam =
                        ControllerPortParam.getPortParam(portParamText)
                    if (controllerPortParam == null) {
                        controllerPortParam = ControllerPortParam()
                    }
                    // Both factors come from the default param whenever the port string is missing
                    // or can't be parsed.
                    bundle.putInt(
                        "waterCorrection",
                        controllerPortParam.correctionFactor
                    )
                    bundle.putInt(
                        "waterPressure",
                        controllerPortParam.pressureFactor
                    )
                    val fragment = WaterCorrectionFragment()
                    fragment.arguments = bundle
                    settingsFragment.startFragment(fragment)
                } else {
                    AppUtils.showToast(StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }

            // Edits the port 2 description. Confirmation goes to ActionDispatcher with the
            // fragment and port 2 rather than to DialogConfirmHandler.
            21 -> {
                p1 as View
                val home = Business.mHome
                if (home?.owner != 1) {
                    val currentHome = Business.mHome ?: return
                    if (currentHome.rightCode != 1) return
                }
                if (settingsFragment.mainDevice?.enabled == 1) {
                    val device = settingsFragment.editDevice
                    if (device != null) {
                        val title = StringResolver.getText(StringKey.DEVICE_DESCRIPTION)
                        val hintTemplate =
                            StringResolver.getText(StringKey.ENTER_VALUE_HINT)
                        val hint =
                            TextReplace.replace(hintTemplate, "[name]", title)
                        val context = settingsFragment.requireContext()
                        val builder = EditDialog.DialogBuilder(context)
                        val dialog: InputDialog = builder.dialog
                        dialog.titleText.text = title
                        builder.setHint(hint)
                        // Prefilled with the port 2 description and split on '|', like index 8.
                        builder.setText(device.getDescByPort(2))
                        builder.setSeparator('|')
                        val confirmHandler = ActionDispatcher(
                            settingsFragment, 2
                        )
                        builder.setPositiveButton(
                            StringResolver.getText(StringKey.BUTTON_CONFIRM_TEXT),
                            confirmHandler
                        )
                        dialog.show()
                    }
                } else {
                    AppUtils.showToast(StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }

            // Mist mode for port 2, passing the raw port 2 parameter string as data.
            22 -> {
                p1 as View
                val home = Business.mHome
                if (home?.owner != 1) {
                    val currentHome = Business.mHome ?: return
                    if (currentHome.rightCode != 1) return
                }
                if (settingsFragment.mainDevice?.enabled == 1) {
                    val device = settingsFragment.editDevice
                    if (device != null) {
                        val bundle = Bundle()
                        bundle.putString(
                            "data",
                            device.getPortParamByPort(2)
                        )
                        bundle.putInt("port", 2)
                        val fragment = MistModeSettingsFragment()
                        fragment.arguments = bundle
                        settingsFragment.startFragment(fragment)
                    }
                } else {
                    AppUtils.showToast(StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }

            // Valve duration for port 2. It passes 0 as the last handler argument, where index 11
            // passes 1 for port 1.
            23 -> {
                p1 as View
                val home = Business.mHome
                if (home?.owner != 1) {
                    val currentHome = Business.mHome ?: return
                    if (currentHome.rightCode != 1) return
                }
                if (settingsFragment.mainDevice?.enabled == 1) {
                    val device = settingsFragment.editDevice
                    if (device != null) {
                        val portParam = ControllerPortParam.getPortParam(
                            device.getPortParamByPort(2)
                        )
                        val durationHandler = ControllerDurationHandler(
                            portParam,
                            device,
                            settingsFragment,
                            0
                        )
                        val context =
                            settingsFragment.requireContext()
                        // The same 600 fallback applies when the port 2 string can't be parsed.
                        val duration =
                            if (portParam != null) portParam.duration else 600
                        ValveDurationDialog(context, duration, "").showWithCallbacks(
                            durationHandler
                        )
                    }
                } else {
                    AppUtils.showToast(StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }

            // Delegates to the port 2 sensor binding routine, which does its own cast and checks.
            24 -> {
                openSoilSensorBinding(p1)
                return
            }

            else -> {
                // The else branch catches every index not listed, including negative ones and
                // those above 24. It opens the port 2 stop-watering humidity screen.
                p1 as View
                val home = Business.mHome
                if (home?.owner != 1) {
                    val currentHome = Business.mHome ?: return
                    if (currentHome.rightCode != 1) return
                }
                if (settingsFragment.mainDevice?.enabled == 1) {
                    val device = settingsFragment.editDevice
                    // Unlike index 16, this branch requires an edited device and does nothing
                    // without one.
                    if (device != null) {
                        val bundle = Bundle()
                        bundle.putString("target", settingsFragment.fragmentTag)
                        bundle.putInt("port", 2)
                        var portParam = ControllerPortParam.getPortParam(
                            device.getPortParamByPort(2)
                        )
                        if (portParam == null) {
                            portParam = ControllerPortParam()
                        }
                        // A zero breakHumidityValue leaves data out, matching the port 1 branch.
                        if (portParam.breakHumidityValue != 0) {
                            bundle.putInt(
                                "data",
                                portParam.breakHumidityValue
                            )
                        }
                        val fragment = StopWateringHumidityFragment()
                        fragment.arguments = bundle
                        settingsFragment.startFragment(fragment)
                    }
                    return
                } else {
                    AppUtils.showToast(StringResolver.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }
        }
    }
}
