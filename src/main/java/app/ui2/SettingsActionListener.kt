/*
 * Handles clicks and dialog callbacks for one device settings screen. A single integer, fixed when
 * the listener is built, picks which behaviour `invoke` runs. Click branches check the home's
 * rights and whether the main device is enabled. They then either push a detail fragment with the
 * device's "MID" in its arguments or open a dialog. Several dialogs get a new
 * SettingsActionListener with another id as their callback: 0→13, 6→11, 7→15, 18→12 and 19→14.
 * Those callback branches send changes through the fragment's DeviceSettingPresenter. All state is
 * read from the fragment (mainDevice, subDevice, dialog, disposable) and from Business.mHome.
 */
package app.ui2

import app.text.TextReplace
import app.action.ActionDispatcher
import app.device3.DeviceSettingPresenter
import app.dialog.InfoDialog
import app.dialog.LevelPickerDialog
import app.dispatch.RenameDialogAction
import app.gateway.ViewHelpers
import app.ui.adapter.ValueBean
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import android.os.Bundle
import android.view.View
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.device.DeviceCorrectionFragment
import com.lorrotor.ralnolix.ui.fragment.device.DisplacementDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS019WRF_V2.HWS019WRF_V2ControllerListFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS019WRF_V2.HWS019WRF_V2SensorListFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS019WRF_V2.HWS019WRF_V2SettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS019WRF_V2.HWS019WRF_V2StyleFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRFBacklightFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRFInfoFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRFLanguageFragment
import com.lorrotor.ralnolix.ui.fragment.device.WarningSettingsFragment
import com.lorrotor.ralnolix.ui.widget.dialog.EditDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.lorrotor.ralnolix.ui.widget.dialog.ValueSelectDialog
import java.util.ArrayList

/**
 * Click and dialog callbacks of [HWS019WRF_V2SettingsFragment], selected by [actionId].
 */
class SettingsActionListener(val fragment: HWS019WRF_V2SettingsFragment, val actionId: Int) :
    (Any?) -> Unit {

    /**
     * The argument type depends on actionId: a View for clicks, a ValueBean, InfoDialog or Int for
     * callbacks. Each branch casts it up front, so pairing an id with the wrong caller throws
     * ClassCastException even when the cast value is unused.
     */
    override fun invoke(p1: Any?): Unit {
        when (actionId) {
            0 -> {
                // Asks for confirmation before deleting. Nothing is sent from here; the confirm
                // button hands the dialog to branch 13.
                val it = p1 as View

                val hint = LocaleText.getText(StringKey.DEL_DEVICE_HINT)
                HintDialog.DialogBuilder(fragment.hostContext).apply {
                    setContent(hint)
                    setConfirmButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), SettingsActionListener(fragment, 13))
                }.create(false).show()
                return
            }
            1 -> {
                val it = p1 as View

                // Only the home owner or a member with edit rights may continue
                if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1) return
                // A null mainDevice also fails this test, because null != 1, so the toast is shown
                // while the device is not loaded.
                if (fragment.mainDevice?.enabled != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    return
                }

                // mainDevice is read again after the check; if it is null now, the branch returns
                // without a toast.
                val dstName = fragment.mainDevice ?: return
                val oldName = LocaleText.getText(StringKey.DEVICE_NAME)
                val enter = LocaleText.getText(StringKey.ENTER_VALUE_HINT)
                // The generic "enter a value" text gets its "[name]" placeholder replaced by the
                // device-name label, and that hint is reused as the input hint.
                val hint = TextReplace.replace(enter, "[name]", oldName)

                // The dialog is taken from the builder before configuring, so its title can be set
                // on the dialog's own view. It is then shown directly rather than through the
                // builder.
                val builder = EditDialog.DialogBuilder(fragment.hostContext)
                val editDialog = builder.dialog
                builder.apply {
                    editDialog.titleText.setText(oldName)
                    setHint(hint)
                    setNameInputMode()
                    setInputText(dstName.name)

                    // Confirmation is handled by RenameDialogAction with id 9. It receives the
                    // hint, the fragment and the device whose current name prefilled the input.
                    setConfirmButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), RenameDialogAction(9, hint, fragment, dstName))
                }
                editDialog.show()
                return
            }
            2 -> {
                val it = p1 as View

                if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1) return
                if (fragment.mainDevice?.enabled != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    return
                }
                // Each fragment-opening branch passes the device under the "MID" key. The target
                // is pushed via fragment.startFragment.
                val bundle = Bundle().apply {
                    putString("MID", fragment.deviceMid)
                }
                val target = HWS019WRF_V2StyleFragment()
                target.arguments = bundle
                fragment.startFragment(target)
                return
            }
            // Opens the info screen with no rights or enabled check, so any user can reach it.
            3 -> {
                val it = p1 as View

                val bundle = Bundle().apply {
                    putString("MID", fragment.deviceMid)
                }
                val target = HWS388WRFInfoFragment()
                target.arguments = bundle
                fragment.startFragment(target)
                return
            }
            4 -> {
                val it = p1 as View

                if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1) return
                if (fragment.mainDevice?.enabled != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    return
                }
                val bundle = Bundle().apply {
                    putString("MID", fragment.deviceMid)
                }
                val target = HWS388WRFLanguageFragment()
                target.arguments = bundle
                fragment.startFragment(target)
                return
            }
            // Only the enabled check applies here; the home-rights test used by most other
            // branches is absent.
            5 -> {
                val it = p1 as View

                if (fragment.mainDevice?.enabled != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    return
                }
                val bundle = Bundle().apply {
                    putString("MID", fragment.deviceMid)
                }
                val target = HWS388WRFBacklightFragment()
                target.arguments = bundle
                fragment.startFragment(target)
                return
            }
            6 -> {
                val it = p1 as View

                if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1) return
                if (fragment.mainDevice?.enabled != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    return
                }
                // Builds options with values 0, 1 and 2. Value 0 is labelled RAINFALL_1, 1 is
                // RAINFALL_0 and 2 is RAINFALL_2; the else label is never reached because repeat
                // only yields 0 to 2.
                val data = ArrayList<ValueBean>().apply {
                    repeat(3) {
                        val description = when (it) {
                            0 -> LocaleText.getText(StringKey.DEVICE_RAINFALL_1)
                            1 -> LocaleText.getText(StringKey.DEVICE_RAINFALL_0)
                            2 -> LocaleText.getText(StringKey.DEVICE_RAINFALL_2)
                            else -> LocaleText.getText(StringKey.DEVICE_RAINFALL_1)
                        }
                        add(ValueBean(it, description))
                    }
                }
                // The second option is listed first
                data.add(0, data.removeAt(1))

                // After the reorder the list holds values [1, 0, 2]. The stored parameter, or 0
                // when there is no subDevice or parameter, marks the bean with the same value.
                // Values are distinct, so at most one bean is selected; a stored value outside
                // 0..2 leaves none selected.
                val selectedValue = fragment.subDevice?.v2WeatherStationRainfallDisplayParam ?: 0
                data.filter { bean -> bean.value == selectedValue }
                    .forEach { o -> o.selected = true }

                ValueSelectDialog.DialogBuilder(fragment.hostContext).apply {
                    setValues(data)
                    // The picked ValueBean is delivered to branch 11.
                    setOnSelected(SettingsActionListener(fragment, 11))
                }.dialog.show()
                return
            }
            7 -> {
                val it = p1 as View

                if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1) return
                if (fragment.mainDevice?.enabled != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    return
                }
                // Two options, values 0 and 1, kept in natural order; no reordering is done here.
                val data = ArrayList<ValueBean>().apply {
                    repeat(2) {
                        val description = when (it) {
                            0 -> LocaleText.getText(StringKey.DEVICE_WEATHER_0)
                            1 -> LocaleText.getText(StringKey.DEVICE_WEATHER_1)
                            else -> LocaleText.getText(StringKey.DEVICE_WEATHER_0)
                        }
                        add(ValueBean(it, description))
                    }
                }
                // Selection follows the same rule as the rainfall list, with 0 as the default.
                val selectedValue = fragment.subDevice?.v2WeatherStationWeatherDisplayParam ?: 0
                data.filter { bean -> bean.value == selectedValue }
                    .forEach {
                        it.selected = true
                    }
                ValueSelectDialog.DialogBuilder(fragment.hostContext).apply {
                    setValues(data)
                    // The picked ValueBean is delivered to branch 15.
                    setOnSelected(SettingsActionListener(fragment, 15))
                }.dialog.show()
                return
            }
            8 -> {
                val it = p1 as View

                // Guests are stopped before the enabled check. Any guest hint still showing from
                // an earlier click is dismissed and its reference cleared first.
                if (Business.isGuest) {
                    val shown = fragment.dialog
                    if (shown != null && shown.isShowing) {
                        fragment.dialog?.dismiss()
                        fragment.dialog = null
                    }

                    val builder = HintDialog.DialogBuilder(fragment.hostContext)
                    builder.setGuestHint()
                    val guestDialog = builder.create(false)
                    // The new dialog is stored on the fragment so the next guest click can find
                    // and dismiss it.
                    fragment.dialog = guestDialog
                    guestDialog.show()
                    return
                }
                if (fragment.mainDevice?.enabled != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    return
                }
                // Besides "MID", the sub-device index goes under "addr".
                val bundle = Bundle().apply {
                    putString("MID", fragment.deviceMid)
                    putInt("addr", fragment.subIndex)
                }
                val target = WarningSettingsFragment()
                target.arguments = bundle
                fragment.startFragment(target)
                return
            }
            9 -> {
                val it = p1 as View

                val bundle = Bundle().apply {
                    putString("MID", fragment.deviceMid)
                }
                val target = HWS019WRF_V2SensorListFragment()
                target.arguments = bundle
                fragment.startFragment(target)
                return
            }
            10 -> {
                val it = p1 as View

                // Leaves the settings screen through the fragment's own back handling.
                fragment.goBack()
                return
            }
            11 -> {
                val it = p1 as ValueBean

                val value = it.value
                val device0 = fragment.subDevice
                // No request is made when there is no subDevice or when the user picks the value
                // already stored.
                if (device0 == null || device0.v2WeatherStationRainfallDisplayParam == value) return
                // The setter is applied to the result of copy(). The new param comes from that
                // result, while device0 itself is passed as the last argument. This branch does
                // not call the setter on the fragment's subDevice.
                val device = device0.copy().apply {
                    setWeatherSensorRainfallDisplayParam(value)
                }
                (fragment.presenter as DeviceSettingPresenter).setSubDeviceParam(
                    Business.mHome?.hid ?: "",
                    fragment.mainDevice?.iotId ?: "",
                    device.param,
                    device0,
                )
                return
            }
            12 -> {
                val it = p1 as InfoDialog

                // Sent only when a main device exists. The returned disposable is stored on the
                // fragment, replacing whatever reference it held before.
                val device = fragment.mainDevice ?: return
                fragment.disposable = (fragment.presenter as DeviceSettingPresenter).setDeviceMode(fragment.deviceMid, device.iotId)
                return
            }
            13 -> {
                val it = p1 as InfoDialog

                // The confirmation dialog is closed before the delete request. A missing home or
                // main device sends empty strings for their ids.
                it.dismiss()
                (fragment.presenter as DeviceSettingPresenter).deleteDevice(
                    Business.mHome?.hid ?: "",
                    fragment.deviceMid,
                    fragment.mainDevice?.iotId ?: ""
                )
                return
            }
            14 -> {
                // Receives the level chosen in branch 19's picker. If it equals the current recich
                // nothing happens; with no main device the hint is always shown.
                val it = p1 as Int
                if (fragment.mainDevice != null && it == fragment.mainDevice?.recich) return
                val hint = LocaleText.getText(StringKey.DEVICE_CHANNEL_HINT)
                HintDialog.DialogBuilder(fragment.hostContext).apply {
                    setContent(hint)
                    // The picked channel goes into ActionDispatcher with id 5, which handles the
                    // OK press. The cast gives it the callback type this confirm button takes.
                    setConfirmButton(LocaleText.getText(StringKey.BUTTON_OK_TEXT), ActionDispatcher(it, 5, fragment) as (InfoDialog) -> Any?)
                }.create(false).show()
                return
            }
            15 -> {
                val it = p1 as ValueBean

                val value = it.value
                // Same flow as branch 11 for the weather parameter: returns on no subDevice or an
                // unchanged value.
                val dstDevice = fragment.subDevice ?: return
                if (dstDevice.v2WeatherStationWeatherDisplayParam == value) return
                // srcDevice is the result of copy() with the new value set, and supplies the
                // param. dstDevice, passed last, is the fragment's subDevice itself.
                val srcDevice = dstDevice.copy().apply {
                    setWeatherSensorWeatherDisplayParam(value)
                }
                (fragment.presenter as DeviceSettingPresenter).setSubDeviceParam(
                    Business.mHome?.hid ?: "",
                    fragment.mainDevice?.iotId ?: "",
                    srcDevice.param,
                    dstDevice
                )
                return
            }
            16 -> {
                val it = p1 as View

                val bundle = Bundle().apply {
                    putString("MID", fragment.deviceMid)
                }
                // Opens the controller list with no rights or enabled check.
                val target = HWS019WRF_V2ControllerListFragment()
                target.arguments = bundle
                fragment.startFragment(target)
                return
            }
            17 -> {
                val it = p1 as View

                // Only shows an explanatory hint with an OK button; no checks, no request.
                ViewHelpers.showHintDialog(StringKey.BUTTON_OK_TEXT, HintDialog.DialogBuilder(fragment.hostContext).apply {
                    setContent(LocaleText.getText(StringKey.AUTO_TIMING_HINT))
                }, false)
                return
            }
            18 -> {
                val it = p1 as View

                if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1) return
                if (fragment.mainDevice?.enabled != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    return
                }

                val hint = HintDialog.DialogBuilder(fragment.hostContext).apply {
                    setContent(LocaleText.getText(StringKey.MANUAL_TIMING_HINT))
                    // Confirming runs branch 12, which sends the mode request.
                    setConfirmButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), SettingsActionListener(fragment, 12))
                }
                hint.create(false).show()
                return
            }
            19 -> {
                val it = p1 as View

                if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1) return
                if (fragment.mainDevice?.enabled != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    return
                }
                // The picker starts at the current recich, or 1 when there is no main device or
                // value. The chosen level goes to branch 14.
                val channelDialog = LevelPickerDialog(
                    fragment.hostContext,
                    fragment.mainDevice?.recich ?: 1,
                    SettingsActionListener(fragment, 14)
                )
                channelDialog.show()
                return
            }
            20 -> {
                val it = p1 as View

                // Informational hint only, shown like branch 17.
                ViewHelpers.showHintDialog(StringKey.BUTTON_OK_TEXT, HintDialog.DialogBuilder(fragment.hostContext).apply {
                    setContent(LocaleText.getText(StringKey.CHANNEL_FUNC_HINT))
                }, false)
                return
            }
            21 -> {
                val it = p1 as View

                // Uses if/else instead of an early return but behaves the same way: toast when
                // disabled, otherwise open the correction screen with "MID" and "addr".
                if (fragment.mainDevice?.enabled != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                } else {
                    val bundle = Bundle().apply {
                        putString("MID", fragment.deviceMid)
                        putInt("addr", fragment.subIndex)
                    }
                    val target = DeviceCorrectionFragment()
                    target.arguments = bundle
                    fragment.startFragment(target)
                }
                return
            }
            else -> {
                // Any actionId not matched above, negative ones included, lands here. Only the
                // rights test applies; with no main device "iot_id" is an empty string.
                val it = p1 as View

                if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1) return
                val bundle = Bundle().apply {
                    putString("MID", fragment.deviceMid)
                    putString("iot_id", fragment.mainDevice?.iotId ?: "")
                }
                val target = DisplacementDeviceFragment()
                target.arguments = bundle
                fragment.startFragment(target)
                return
            }
        }
    }
}
