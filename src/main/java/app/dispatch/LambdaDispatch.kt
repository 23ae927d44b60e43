/*
 * Routes many UI and database callbacks through one function object: the index fixed at
 * construction picks a branch in invoke, receiver and argument hold that branch's captured
 * context, and p1 is the value supplied at call time. Several branches apply a rain-delay or
 * sensor parameter to a SubDevice and send it through a fragment's presenter. Two branches write
 * an event row to EventTable or read one back. Most of the rest are dialog button handlers that
 * read the dialog's value, dismiss it and pass the value on. The instance holds no state of its
 * own beyond these three fields.
 */
package app.dispatch

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import app.callback.Callback2
import app.device.handler.TariffItemAction
import app.device3.DeviceCommandPresenter
import app.device3.SubDeviceCommandPresenter
import app.device3.SubDevicePresenter
import app.device3.HCS003FRFSettingsPresenter
import app.dialog.DelayDuration
import app.dialog.ModeSelectDialog
import app.dialog.PumpDurationDialog
import app.dialog.RepeatDaysDialog
import app.dialog.TimePickerDialog
import app.dialog.ValveDurationDialog
import app.dialog.RepeatEveryDialog
import app.ralnolix.callbacks.PlanSettingsCallback
import app.device.hcs008frf.ActionDispatcher
import app.splash.UpgradeClickHandler
import app.plan.ActionHandler
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.ControllerPortParam
import com.lorrotor.ralnolix.bean.EventBean
import com.lorrotor.ralnolix.bean.Rule
import com.lorrotor.ralnolix.bean.SubDevice
import com.lorrotor.ralnolix.bean.T4Date
import com.lorrotor.ralnolix.ui.fragment.device.HCS003FRF.HCS003FRFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS005FRF.SensorSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF.SecondSensorSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerPortPlanFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerPortPlanFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BleControllerPortPlanFragment
import com.lorrotor.ralnolix.ui.widget.dialog.AgreementDialog
import com.lorrotor.ralnolix.ui.widget.dialog.DeviceSharePermissionDialog
import com.lorrotor.ralnolix.ui.widget.dialog.EditDialog
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import com.lorrotor.ralnolix.ui.widget.dialog.RainDelaySelectDialog
import app.dialog.TariffInputDialog
import com.lorrotor.ralnolix.ui.widget.dialog.ToastDialog.DelayToastDialog
import com.lorrotor.ralnolix.ui.widget.dialog.VersionUpdateDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.db.insert

/**
 * Shared callback implementation; [caseIndex] selects which body runs with [receiver] and [argument].
 */
class LambdaDispatch(
    val caseIndex: Int,
    val receiver: Any?,
    val argument: Any?
) : (Any?) -> Any? {

    /**
     * Fixes the index to 17 and stores the callback as argument, which is where case 17 reads it;
     * flags is not stored.
     */
    constructor(dialog: ModeSelectDialog, callback: Function1<*, *>, flags: Int) : this(17, dialog, callback)

    /**
     * Puts device in receiver and fragment in argument, the order cases 0, 1 and 2 cast them in,
     * so this constructor only suits those indexes.
     */
    constructor(fragment: BaseMvpFragment<*>, device: SubDevice, caseIndex: Int) : this(caseIndex, device, fragment)

    /**
     * Every case but 8 returns Unit; an index not listed does nothing.
     */
    override fun invoke(p1: Any?): Any? {
        // Each branch casts receiver, argument and p1 to the exact types it expects, so building
        // an instance with an index that does not match its arguments fails with
        // ClassCastException only when invoke runs.
        when (caseIndex) {
            0 -> {
                val subDevice = receiver as SubDevice
                val fragment = argument as HCS003FRFSettingsFragment
                val selectedIndex = p1 as Int
                val initialState = HCS003FRFSettingsFragment.defaultValue
                // p1 is the selected option's position: 0 maps to "00" and every other position,
                // e.g. 2, maps to "01".
                val portParam = if (selectedIndex == 0) "00" else "01"
                val deviceCopy = subDevice.copy()
                // The new value goes into port 1 of the result of copy(), and the presenter gets
                // that object's param, not the param of subDevice.
                deviceCopy.setPortParam(portParam, 1)
                val presenter = fragment.presenter as HCS003FRFSettingsPresenter
                // Missing home, main device or iotId are sent as empty strings instead of stopping
                // the update.
                val hid = Business.mHome?.hid ?: ""
                val mid = fragment.mainDevice?.mid ?: ""
                val iotId = fragment.mainDevice?.iotId ?: ""
                val addr = subDevice.addr
                val param = deviceCopy.param ?: ""
                presenter.updateSubDevice(addr, hid, mid, iotId, "", param)
            }
            1 -> {
                val fragment = argument as SensorSettingsFragment
                // The param comes from the receiver, but the presenter is told to apply it to the
                // fragment's own subDevice.
                val deviceCopy = receiver as SubDevice?
                val mySubDevice = fragment.subDevice
                // If the fragment's device, the home id, the iotId, the receiver or its param is
                // null, the branch ends without sending anything or reporting it.
                if (mySubDevice != null) {
                    val presenter = fragment.presenter as SubDevicePresenter
                    val hid = Business.mHome?.hid
                    if (hid != null) {
                        val iotId = fragment.mainDevice?.iotId
                        if (iotId != null && deviceCopy != null) {
                            val param = deviceCopy.param
                            if (param != null) {
                                presenter.setSubDeviceParam(hid, iotId, param, mySubDevice)
                            }
                        }
                    }
                }
            }
            2 -> {
                val fragment = argument as SecondSensorSettingsFragment
                // Same flow as case 1, for the second sensor settings screen.
                val deviceCopy = receiver as SubDevice?
                val mySubDevice = fragment.subDevice
                if (mySubDevice != null) {
                    val presenter = fragment.presenter as SubDevicePresenter
                    val hid = Business.mHome?.hid
                    if (hid != null) {
                        val iotId = fragment.mainDevice?.iotId
                        if (iotId != null && deviceCopy != null) {
                            val param = deviceCopy.param
                            if (param != null) {
                                presenter.setSubDeviceParam(hid, iotId, param, mySubDevice)
                            }
                        }
                    }
                }
            }
            3 -> {
                // TiCoreControllerPortPlanFragment, rain delay duration selected
                val fragment = receiver as TiCoreControllerPortPlanFragment
                val controllerPortParam = argument as ControllerPortParam
                val delayDuration = p1 as DelayDuration
                val subDevice = fragment.subDevice
                val deviceCopy = subDevice?.copy()
                if (deviceCopy != null) {
                    // The selected hours become a date that many days ahead, e.g. DURATION_48
                    // becomes getT4DateAfterDays(2); this when is used as an expression with no
                    // else, so it must cover every DelayDuration constant.
                    controllerPortParam.rainDelayDate = when (delayDuration) {
                        DelayDuration.DURATION_24 -> T4Date.getT4DateAfterDays(1)
                        DelayDuration.DURATION_48 -> T4Date.getT4DateAfterDays(2)
                        DelayDuration.DURATION_72 -> T4Date.getT4DateAfterDays(3)
                    }
                    // The date has to be set on controllerPortParam before getParamByPort is
                    // called, so the encoded port param carries the new rain delay date.
                    deviceCopy.setPortParam(controllerPortParam.getParamByPort(), fragment.port)
                    AppUtils.vibrate2(fragment.hostContext)
                    val presenter = fragment.presenter as DeviceCommandPresenter
                    val hid = Business.mHome?.hid ?: ""
                    // Unlike case 4, mid comes from mainDeviceId, and iotId comes from mainDevice
                    // with an empty-string fallback.
                    val mid = fragment.mainDeviceId
                    val iotId = fragment.mainDevice?.iotId ?: ""
                    presenter.sendSubDeviceParam(hid, mid, iotId, fragment.address, deviceCopy.param, delayDuration)
                }
            }
            4 -> {
                // ControllerPortPlanFragment, rain delay duration selected
                val fragment = receiver as ControllerPortPlanFragment
                val controllerPortParam = argument as ControllerPortParam
                val delayDuration = p1 as DelayDuration
                val subDevice = fragment.subDevice
                val deviceCopy = subDevice?.copy()
                if (deviceCopy != null) {
                    // Same date mapping as case 3, written as separate assignments; the device ids
                    // come straight from the fragment's mid and iotId fields.
                    when (delayDuration) {
                        DelayDuration.DURATION_24 -> {
                            controllerPortParam.rainDelayDate = T4Date.getT4DateAfterDays(1)
                        }
                        DelayDuration.DURATION_48 -> {
                            controllerPortParam.rainDelayDate = T4Date.getT4DateAfterDays(2)
                        }
                        DelayDuration.DURATION_72 -> {
                            controllerPortParam.rainDelayDate = T4Date.getT4DateAfterDays(3)
                        }
                    }
                    // The param is encoded only after rainDelayDate changes, so the value sent
                    // includes the new date.
                    deviceCopy.setPortParam(controllerPortParam.getParamByPort(), fragment.port)
                    AppUtils.vibrate2(fragment.hostContext)
                    val presenter = fragment.presenter as DeviceCommandPresenter
                    val hid = Business.mHome?.hid ?: ""
                    presenter.sendSubDeviceParam(hid, fragment.mid, fragment.iotId, fragment.address, deviceCopy.param, delayDuration)
                }
            }
            5 -> {
                // BleControllerPortPlanFragment, shows the rain delay hint toast
                val delayDuration = receiver as DelayDuration?
                val fragment = argument as BleControllerPortPlanFragment
                val context = p1 as Context
                val flagNone = BleControllerPortPlanFragment.FLAG_NONE
                // A null or unlisted duration becomes 0 hours, and that selects the turn-off hint
                // rather than the turn-on one.
                val delay = when (delayDuration) {
                    DelayDuration.DURATION_24 -> 24
                    DelayDuration.DURATION_48 -> 48
                    DelayDuration.DURATION_72 -> 72
                    else -> 0
                }
                val hint = if (delay > 0) {
                    // The placeholder is replaced with the hour count, e.g. DURATION_72 gives "72"
                    // in the text.
                    LocaleText.getText(StringKey.RAIN_DELAY_TURN_ON_HINT).replace("[hour_num]", delay.toString())
                } else {
                    LocaleText.getText(StringKey.RAIN_DELAY_TURN_OFF_HINT)
                }
                val loadingDialog = fragment.loadingDialog
                // Any dialog still showing is dismissed, cancelled and cleared first, so the new
                // toast replaces it instead of stacking on top of it.
                if (loadingDialog != null && loadingDialog.isShowing) {
                    fragment.loadingDialog?.dismiss()
                    fragment.loadingDialog?.cancel()
                    fragment.loadingDialog = null
                }
                val builder = DelayToastDialog.DialogBuilder(fragment.hostContext)
                builder.dialog.hintView.text = hint
                // The toast is stored in the same loadingDialog field, so the next call of this
                // case can close it.
                fragment.loadingDialog = builder.build()
                fragment.loadingDialog?.show()
            }
            6 -> {
                // BleControllerPortPlanFragment, rain delay duration selected
                val fragment = receiver as BleControllerPortPlanFragment
                val controllerPortParam = argument as ControllerPortParam
                val delayDuration = p1 as DelayDuration
                val subDevice = fragment.subDevice
                val deviceCopy = subDevice?.copy()
                if (deviceCopy != null) {
                    when (delayDuration) {
                        DelayDuration.DURATION_24 -> {
                            controllerPortParam.rainDelayDate = T4Date.getT4DateAfterDays(1)
                        }
                        DelayDuration.DURATION_48 -> {
                            controllerPortParam.rainDelayDate = T4Date.getT4DateAfterDays(2)
                        }
                        DelayDuration.DURATION_72 -> {
                            controllerPortParam.rainDelayDate = T4Date.getT4DateAfterDays(3)
                        }
                    }
                    // The BLE path encodes the param with getBleParamByPort for the fragment's
                    // port and sends it with sendCommand rather than sendSubDeviceParam.
                    deviceCopy.setPortParam(controllerPortParam.getBleParamByPort(fragment.port), fragment.port)
                    AppUtils.vibrate2(fragment.hostContext)
                    val presenter = fragment.presenter as SubDeviceCommandPresenter
                    val hid = Business.mHome?.hid ?: ""
                    presenter.sendCommand(hid, fragment.mainDeviceId, fragment.iotId, fragment.addr, deviceCopy.param, delayDuration)
                }
            }
            8 -> {
                // stores an event row in EventTable
                val sidRef = receiver as Ref.ObjectRef<*>
                val eventBean = argument as EventBean
                val sqLiteDatabase = p1 as SQLiteDatabase
                val did = eventBean.DID
                // Each pair maps an EventTable column to a value; sid is read from the shared Ref
                // holder at call time, so it reflects the latest value assigned there.
                val pairs = arrayOf<Pair<String, Any?>>(
                    "sid" to sidRef.element,
                    "eid" to eventBean.eid,
                    "uid" to Business.UID,
                    "mid" to eventBean.mid,
                    "address" to eventBean.addr,
                    "port" to eventBean.port,
                    "did" to if (did.isNullOrEmpty()) {
                        // A null or empty DID on the bean is replaced by the DID that Business
                        // looks up from the event's mid and address.
                        Business.getSubDeviceDID(eventBean.mid, eventBean.addr)
                    } else {
                        eventBean.DID
                    },
                    "device_name" to eventBean.subDeviceName,
                    "rule" to Gson().toJson(eventBean.rule),
                    "code" to eventBean.code,
                    "time" to eventBean.time,
                    "timezone" to eventBean.timezone,
                    "timestamp" to eventBean.timestamp,
                    "param" to eventBean.param
                )
                // The result of insert is passed back as this invocation's result.
                return sqLiteDatabase.insert("EventTable", *pairs)
            }
            9 -> {
                // reads the first matching event row into the captured references
                val eventRef = receiver as Ref.ObjectRef<EventBean?>
                val ruleRef = argument as Ref.ObjectRef<String>
                val cursor = p1 as Cursor
                // Only the first row is read; on an empty cursor both Ref holders keep whatever
                // they held before.
                if (cursor.moveToNext()) {
                    // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing
                    // from the query, so the query must select every column read here.
                    val eid = cursor.getString(cursor.getColumnIndexOrThrow("eid"))
                    val mid = cursor.getString(cursor.getColumnIndexOrThrow("mid"))
                    val address = cursor.getInt(cursor.getColumnIndexOrThrow("address"))
                    val port = cursor.getInt(cursor.getColumnIndexOrThrow("port"))
                    val code = cursor.getInt(cursor.getColumnIndexOrThrow("code"))
                    val time = cursor.getString(cursor.getColumnIndexOrThrow("time"))
                    val timezone = cursor.getString(cursor.getColumnIndexOrThrow("timezone"))
                    val timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"))
                    val deviceName = cursor.getString(cursor.getColumnIndexOrThrow("device_name"))
                    val param = cursor.getString(cursor.getColumnIndexOrThrow("param"))
                    // Builds the bean from the row; rule and DID are filled in below because they
                    // need extra handling.
                    eventRef.element = EventBean(eid, mid, address, port, time, timezone, timestamp, code, deviceName, param = param)
                    ruleRef.element = cursor.getString(cursor.getColumnIndexOrThrow("rule"))
                    // An empty rule string skips parsing, and the bean keeps the rule value its
                    // constructor gave it.
                    if (ruleRef.element.length > 0) {
                        val rules = Gson().fromJson<java.util.ArrayList<Rule>>(
                            ruleRef.element,
                            object : TypeToken<java.util.ArrayList<Rule>>() {}.type
                        )
                        // Gson returns null for JSON such as "null"; that case and an empty array
                        // both leave the bean with an empty list.
                        if (rules.isNullOrEmpty()) {
                            eventRef.element?.rule = java.util.ArrayList()
                        } else {
                            eventRef.element?.rule = rules
                        }
                    }
                    val bean = eventRef.element!!
                    // A null DID column is stored as an empty string.
                    bean.DID = cursor.getString(cursor.getColumnIndexOrThrow("did")) ?: ""
                }
            }
            10 -> {
                val builder = receiver as AgreementDialog.DialogBuilder
                val onUpdateAgreement = argument as (String) -> Unit
                // The dialog is dismissed before the callback runs; the callback gets the
                // agreement version, or an empty string if there is no update.
                builder.dialog.dismiss()
                val version = builder.agreementUpdate?.version ?: ""
                onUpdateAgreement(version)
            }
            11 -> {
                val builder = receiver as DeviceSharePermissionDialog.DialogBuilder
                val dispatcher = argument as ActionDispatcher
                val dialog = builder.dialog
                dialog.dismiss()
                // The share id and the chosen permission are read from the dialog after dismiss,
                // so the dialog object must still hold them at that point.
                dispatcher.invoke(dialog.shareId, dialog.selectedPermission)
            }
            12 -> {
                val onSelectedDelay = receiver as Function1<Any?, Any?>
                val dialog = argument as PumpDurationDialog
                val value = dialog.durationPicker.getValue()
                // The picked value is handed on before the dialog closes; case 13 does the same
                // for the valve picker.
                onSelectedDelay.invoke(value)
                dialog.dismiss()
            }
            13 -> {
                val onSelectedDelay = receiver as Function1<Any?, Any?>
                val dialog = argument as ValveDurationDialog
                val value = dialog.timePicker.getValue()
                onSelectedDelay.invoke(value)
                dialog.dismiss()
            }
            14 -> {
                val f = receiver as Function2<Any?, Any?, Any?>
                val dialogBuilder = argument as EditDialog.DialogBuilder
                val dialog = dialogBuilder.dialog
                val editText = dialog.inputField.text.toString()
                // The callback gets the dialog and its text but the dialog is not dismissed here,
                // so the callback decides whether it stays open.
                f.invoke(dialog, editText)
            }
            15 -> {
                val dialogBuilder = receiver as EditDialog.DialogBuilder
                val f = argument as Callback2
                // Dismisses first, then runs the callback, which takes no arguments.
                dialogBuilder.dialog.dismiss()
                f.invoke()
            }
            16 -> {
                val dialogBuilder = receiver as HintDialog.DialogBuilder
                val f = argument as Function1<Any?, Any?>
                val dialog = dialogBuilder.dialog
                // confirmed is set before the callback runs, so the callback sees the dialog as
                // confirmed; the dialog is not dismissed here.
                dialog.confirmed = true
                f.invoke(dialog)
            }
            17 -> {
                val modeSelectDialog = receiver as ModeSelectDialog
                val f = argument as Function1<Any?, Any?>
                modeSelectDialog.dismiss()
                // Always passes the fixed value 1 after closing the dialog.
                f.invoke(1)
            }
            18 -> {
                val f = receiver as Function1<Any?, Any?>
                val dialogBuilder = argument as RainDelaySelectDialog.DialogBuilder
                // The callback gets the selected rain delay duration before the dialog closes.
                f.invoke(dialogBuilder.dialog.duration)
                dialogBuilder.dialog.dismiss()
            }
            19 -> {
                val repeatDaysDialog = receiver as RepeatDaysDialog
                val f = argument as Function1<Any?, Any?>
                val repeatDays = repeatDaysDialog.repeatDays
                // The dialog closes only if at least one day is checked; otherwise a toast asks
                // for a day and the dialog stays open for another try.
                if (repeatDays.any { it }) {
                    repeatDaysDialog.dismiss()
                    f.invoke(repeatDays)
                } else {
                    AppUtils.showToast(LocaleText.getText(StringKey.PLAN_SETTINGS_CHOOSE_DAY_HINT))
                }
            }
            20 -> {
                val repeatEveryDialog = receiver as RepeatEveryDialog
                val planSettingsCallback = argument as PlanSettingsCallback
                repeatEveryDialog.dismiss()
                // The picker's current item is converted with toInt before it is passed on, so it
                // must hold a numeric string.
                planSettingsCallback.invoke(repeatEveryDialog.picker.currentItem.toInt())
            }
            21 -> {
                val dialogBuilder = receiver as TariffInputDialog.DialogBuilder
                val f = argument as TariffItemAction
                val dialog = dialogBuilder.dialog
                try {
                    val editText = dialog.input.text.toString()
                    // Text that does not parse as a number, such as "abc", makes toFloat throw,
                    // and the catch passes 0f instead; "12.5" passes 12.5f.
                    f.invoke(editText.toFloat())
                    dialog.dismiss()
                } catch (e: NumberFormatException) {
                    f.invoke(0f)
                    // Both paths dismiss the dialog, so bad input still closes it after 0f is
                    // passed.
                    dialog.dismiss()
                }
            }
            22 -> {
                val f = receiver as Function2<Any?, Any?, Any?>
                val timePickerDialog = argument as TimePickerDialog
                // Passes hour and minute as two arguments, then closes the picker.
                f.invoke(timePickerDialog.hour, timePickerDialog.minute)
                timePickerDialog.dismiss()
            }
            23 -> {
                val f = receiver as UpgradeClickHandler
                val dialogBuilder = argument as VersionUpdateDialog.DialogBuilder
                // The handler receives the dialog while it is still showing, unlike case 25, which
                // dismisses first.
                f.invoke(dialogBuilder.dialog)
                throw NullPointerException()
            }
            24 -> {
                val dialogBuilder = receiver as VersionUpdateDialog.DialogBuilder
                val f = argument as ActionHandler
                val dialog = dialogBuilder.dialog
                dialog.dismiss()
                // Dismisses first and then passes the closed dialog to the handler; case 25
                // follows the same order with an upgrade handler.
                f.invoke(dialog)
            }
            25 -> {
                val dialogBuilder = receiver as VersionUpdateDialog.DialogBuilder
                val f = argument as UpgradeClickHandler
                val dialog = dialogBuilder.dialog
                dialog.dismiss()
                f.invoke(dialog)
            }
        }
        // Case 9 returns its result through the two Ref holders rather than through this return
        // value.
        return Unit
    }
}
