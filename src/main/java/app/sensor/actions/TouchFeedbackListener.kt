/*
 * One View.OnTouchListener serves many device screens: the integer kind fixed at construction
 * picks a branch in onTouch, and each branch casts target to the one fragment or widget type it
 * expects. Display-only branches dim a history or statistics view, recolor a Today button,
 * vibrate, strip text-selection handles or measure a swipe, and they return false so the view
 * still handles the touch itself. Write branches act only on ACTION_UP and return true for every
 * action. Most check the home's owner or rightCode and the gateway's enabled flag from the shared
 * Business state. They then either open a follow-up fragment with a Bundle or send changed device
 * parameters through the fragment's presenter.
 */
package app.sensor.actions

import com.lorrotor.ralnolix.R

import android.os.Bundle
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.device3.DeviceParamPresenter
import app.device3.DeviceSettingPresenter
import app.device3.GatewaySettingsPresenter
import app.device3.FlowMeterSettingsPresenter
import app.device3.SubDeviceSettingsPresenter
import app.device3.SubDeviceParamPresenter
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.api.http.configuration
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.bean.TariffBean
import com.lorrotor.ralnolix.bean.TariffItemBean
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpInfoFragment
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpInfoSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS005FRF.SensorFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS008FRF.HCS008FRFWarningFragment
import com.lorrotor.ralnolix.ui.fragment.device.TELROVEX.TELROVEXFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF.SecondSensorFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS0528ARF.HCS0528ARFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS0528ARF.HCS0528ARFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS0530THO.HCS0530THOFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS666FRF_X.HCS666FRF_XFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRF_PFragment
import com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3.HIS019WRF_V3SettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BlePlanCalendarFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWG004WRF.HWG004WRFSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWG007FRF.GatewaySettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS019WRF_V2.HWS019WRF_V2SettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRF_V7SettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.Plan801CalendarFragment
import com.lorrotor.ralnolix.ui.fragment.device.PlanCalendarFragment
import com.lorrotor.ralnolix.ui.fragment.device.TariffItemSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.TariffSettingFragment
import com.lorrotor.ralnolix.ui.fragment.device.WarningValueSettingsFragment
import com.lorrotor.ralnolix.ui.widget.NullMenuEditText
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog
import kotlin.math.abs
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * kind must match the concrete type of target for its branch. Kinds 0–7, 9–12, 14–18, 20 and 22–25
 * each cast to one named type. Every other value, including 8, 13, 19, 21, negatives and anything
 * above 25, falls to the else branch and casts to TariffSettingFragment. A mismatched pair throws
 * ClassCastException on the first touch.
 */
class TouchFeedbackListener(@JvmField val target: Any, @JvmField val kind: Int) :
    View.OnTouchListener {
    /**
     * The Boolean result tells Android whether the event is consumed. With false, the view's own
     * onTouchEvent still runs, giving press state, clicks and scrolling. With true, it does not
     * run. Each branch's return value therefore matters as much as its side effects.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (kind) {
            0 -> {
                // Press feedback: dimmed to half opacity on DOWN and restored on UP or CANCEL. The
                // branch returns false so the normal click still happens.
                val fragment = target as SensorFragment
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> fragment.tvHistory.alpha = 0.5f
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> fragment.tvHistory.alpha = 1.0f
                }
                return false
            }
            // Kinds 3, 4, 5, 7, 9, 10 and 11 repeat the same dim-on-DOWN, restore-on-UP-or-CANCEL
            // pattern on their own history view; this one applies it to btnStatistics.
            1 -> {
                val fragment = target as HCS008FRFFragment
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> fragment.btnStatistics.alpha = 0.5f
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> fragment.btnStatistics.alpha = 1.0f
                }
                return false
            }
            2 -> {
                val fragment = target as HCS008FRFSettingsFragment
                // Only the release acts. DOWN and MOVE fall through to the final return true and
                // are swallowed, so an UP anywhere after the press still triggers the action.
                if (event.action == MotionEvent.ACTION_UP) {
                    if (Business.isGuest) {
                        // A guest only gets a hint dialog. Any dialog already showing is dismissed
                        // and cleared first, so repeated taps leave a single dialog on screen. The
                        // new one is stored in fragment.dialog, where the next tap finds it.
                        if (fragment.dialog?.isShowing == true) {
                            fragment.dialog?.dismiss()
                            fragment.dialog = null
                        }
                        val builder = HintDialog.DialogBuilder(fragment.hostContext)
                        builder.setGuestHint()
                        fragment.dialog = builder.create(false)
                        fragment.dialog?.show()
                    } else {
                        val home = Business.mHome
                        // A write needs home ownership (owner == 1) or rightCode == 1. Any other
                        // user, or a null mHome, gets no feedback at all.
                        if (home?.owner == 1 || Business.mHome?.rightCode == 1) {
                            val mainDevice = fragment.mainDevice
                            // A missing gateway and a gateway whose enabled flag is anything but 1
                            // get the same disabled-gateway toast and nothing more.
                            if (mainDevice == null || mainDevice.enabled != 1) {
                                AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                            } else {
                                // While warningCheckBox is unchecked, the tap opens
                                // HCS008FRFWarningFragment with the gateway id under MID and the
                                // sub-device address under addr. Returning here skips the write
                                // below.
                                if (!fragment.warningCheckBox.isChecked) {
                                    val bundle = Bundle()
                                    bundle.putString("MID", fragment.mainDeviceId)
                                    bundle.putInt("addr", fragment.deviceAddr)
                                    AppUtils.vibrate2(fragment.hostContext)
                                    fragment.startFragment(HCS008FRFWarningFragment().apply { arguments = bundle })
                                    return true
                                }
                                // With the box checked, the flow-meter warning duration and value
                                // are both set to 0 on the object returned by copy(). The
                                // presenter receives that object's param together with the
                                // unedited original. Nothing happens if subDevice is null.
                                fragment.subDevice?.let { original ->
                                    val subDevice = original.copy()
                                    subDevice.setFLowMeterWarningDuration(0)
                                    subDevice.setFlowMeterWarningValue(0)
                                    AppUtils.vibrate2(fragment.hostContext)
                                    val presenter = fragment.presenter as FlowMeterSettingsPresenter
                                    presenter.sendSubDeviceCommand(
                                        Business.mHome?.hid ?: "",
                                        fragment.mainDevice?.iotId ?: "",
                                        subDevice.param,
                                        original
                                    )
                                }
                            }
                        }
                    }
                }
                return true
            }
            3 -> {
                val fragment = target as TELROVEXFragment
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> fragment.historyView.alpha = 0.5f
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> fragment.historyView.alpha = 1.0f
                }
                return false
            }
            4 -> {
                val fragment = target as SecondSensorFragment
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> fragment.tvHistory.alpha = 0.5f
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> fragment.tvHistory.alpha = 1.0f
                }
                return false
            }
            5 -> {
                val fragment = target as HCS0528ARFFragment
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> fragment.tvHistory.alpha = 0.5f
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> fragment.tvHistory.alpha = 1.0f
                }
                return false
            }
            6 -> {
                val fragment = target as HCS0528ARFSettingsFragment
                // Same flow as kind 2 but without the guest branch: first owner or rightCode, then
                // the gateway's enabled flag, then cbTemperature decides between opening a page
                // and sending a write.
                if (event.action == MotionEvent.ACTION_UP) {
                    val home = Business.mHome
                    if (home?.owner == 1 || Business.mHome?.rightCode == 1) {
                        val mainDevice = fragment.mainDevice
                        if (mainDevice == null || mainDevice.enabled != 1) {
                            AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                        } else {
                            // The Bundle for WarningValueSettingsFragment carries type 0 in
                            // addition to MID and addr.
                            if (!fragment.cbTemperature.isChecked) {
                                val bundle = Bundle()
                                bundle.putString("MID", fragment.mid)
                                bundle.putInt("addr", fragment.addr)
                                bundle.putInt("type", 0)
                                AppUtils.vibrate2(fragment.hostContext)
                                fragment.startFragment(WarningValueSettingsFragment().apply {
                                    arguments = bundle
                                })
                                return true
                            } else {
                                fragment.subDevice?.let { original ->
                                    val subDevice = original.copy()
                                    // Both temperature alarms are switched off on a copy of
                                    // warningConfig, and that copy's warningParam is written into
                                    // the sub-device copy. Unlike kind 2, the edited copy, not the
                                    // original, is also passed as the presenter's last argument.
                                    val weatherSensorWarningParamBean =
                                        fragment.warningConfig.copy().apply {
                                            isLowTempOn = false
                                            isHighTempOn = false
                                        }
                                    subDevice.setWeatherSensorWarningParam(
                                        weatherSensorWarningParamBean.warningParam)
                                    AppUtils.vibrate2(fragment.hostContext)
                                    val presenter = fragment.presenter as SubDeviceSettingsPresenter
                                    presenter.setSubDeviceParam(
                                        Business.mHome?.hid ?: "",
                                        fragment.mainDevice?.iotId ?: "",
                                        subDevice.param,
                                        subDevice
                                    )
                                }
                            }
                        }
                    }
                }
                return true
            }
            7 -> {
                val fragment = target as HCS0530THOFragment
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> fragment.tvHistory.alpha = 0.5f
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> fragment.tvHistory.alpha = 1.0f
                }
                return false
            }

            9 -> {
                val fragment = target as HCS666FRF_XFragment
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> fragment.tvHistory.alpha = 0.5f
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> fragment.tvHistory.alpha = 1.0f
                }
                return false
            }
            10 -> {
                val fragment = target as HCS999FRFFragment
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> fragment.tvHistory.alpha = 0.5f
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> fragment.tvHistory.alpha = 1.0f
                }
                return false
            }
            11 -> {
                val fragment = target as HCS999FRF_PFragment
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> fragment.tvHistory.alpha = 0.5f
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> fragment.tvHistory.alpha = 1.0f
                }
                return false
            }

            12 -> {
                val fragment = target as HIS019WRF_V3SettingsFragment
                if (event.action == MotionEvent.ACTION_UP) {
                    val home = Business.mHome
                    if (home?.owner == 1 || Business.mHome?.rightCode == 1) {
                        val mainDevice = fragment.mainDevice
                        if (mainDevice == null || mainDevice.enabled != 1) {
                            AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                        } else {
                            // The request carries the opposite of cbTimingSwitch's current state,
                            // so it asks for the toggled value. This listener never changes the
                            // checkbox itself.
                            val device = fragment.mainDevice?.copy() ?: return true
                            device.setTimingSwitch(!fragment.cbTimingSwitch.isChecked)
                            AppUtils.vibrate2(fragment.hostContext)
                            val presenter = fragment.presenter as DeviceSettingPresenter
                            presenter.setDeviceParam(device.mid, device.iotId, device.param)
                        }
                    }
                }
                return true
            }

            // The Today button turns to a fixed color resource id while pressed. On UP, the
            // theme's app_background_color attribute is resolved and the color resource it points
            // to is applied. Returning false keeps the button's own click working.
            14 -> {
                val fragment = target as BlePlanCalendarFragment
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> fragment.btnToday.setTextColor(
                        fragment.hostContext.getColor(2131099740)
                    )
                    MotionEvent.ACTION_UP -> {
                        val typedValue = TypedValue()
                        val theme = fragment.hostContext.theme
                        theme.resolveAttribute(R.attr.app_background_color, typedValue, true)
                        fragment.btnToday.setTextColor(fragment.hostContext.getColor(typedValue.resourceId))
                    }
                }
                return false
            }

            15 -> {
                val fragment = target as HWG004WRFSettingsFragment
                if (event.action == MotionEvent.ACTION_UP) {
                    val home = Business.mHome
                    if (home?.owner == 1 || Business.mHome?.rightCode == 1) {
                        val mainDevice = fragment.mainDevice
                        if (mainDevice == null || mainDevice.enabled != 1) {
                            AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                        } else {
                            val device = fragment.mainDevice?.copy() ?: return true
                            device.setTimingSwitch(!fragment.timingSwitchCheckBox.isChecked)
                            AppUtils.vibrate2(fragment.hostContext)
                            // Kinds 15, 16 and 18 build the set-device request inline through the
                            // presenter's api instead of calling a single presenter method.
                            val presenter = fragment.presenter
                            val mid = device.mid
                            val param = device.param
                            val view = presenter.view
                            // The loading indicator is shown only if the presenter still has a
                            // view attached at this moment.
                            if (view != null) {
                                (view as BaseMvpFragment<*>).showLoading(true)
                            }
                            // The body is a JSON object holding the copy's mid and param under the
                            // keys mid and param. It is sent with the media type application/json;
                            // charset=utf-8.
                            val json = JSONObject()
                            json.put("mid", mid)
                            json.put("param", param)
                            val body = json.toString()
                                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                            // configuration() is applied to the setDevice call, and the
                            // subscription is bound through the view's bindAutoDispose. On
                            // success, the result goes to onSetDeviceResult together with the same
                            // mid and param that were sent. On failure, the error goes to
                            // onSetDeviceError.
                            val observable = presenter.api.setDevice(body).configuration()
                            observable.`as`((presenter.view!! as BaseMvpFragment<*>).bindAutoDispose())
                                .subscribe(
                                    { result -> presenter.onSetDeviceResult(result, mid, param) },
                                    { error -> presenter.onSetDeviceError(error) }
                                )
                        }
                    }
                }
                return true
            }

            16 -> {
                // Identical to kind 15 except that the presenter is cast to
                // GatewaySettingsPresenter.
                val fragment = target as GatewaySettingsFragment
                if (event.action == MotionEvent.ACTION_UP) {
                    val home = Business.mHome
                    if (home?.owner == 1 || Business.mHome?.rightCode == 1) {
                        val mainDevice = fragment.mainDevice
                        if (mainDevice == null || mainDevice.enabled != 1) {
                            AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                        } else {
                            val device = fragment.mainDevice?.copy() ?: return true
                            device.setTimingSwitch(!fragment.cbTimingSwitch.isChecked)
                            AppUtils.vibrate2(fragment.hostContext)
                            val presenter = fragment.presenter as GatewaySettingsPresenter
                            val mid = device.mid
                            val param = device.param
                            val view = presenter.view
                            if (view != null) {
                                (view as BaseMvpFragment<*>).showLoading(true)
                            }
                            val json = JSONObject()
                            json.put("mid", mid)
                            json.put("param", param)
                            val body = json.toString()
                                .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                            val observable = presenter.api.setDevice(body).configuration()
                            observable.`as`((presenter.view!! as BaseMvpFragment<*>).bindAutoDispose())
                                .subscribe(
                                    { result -> presenter.onSetDeviceResult(result, mid, param) },
                                    { error -> presenter.onSetDeviceError(error) }
                                )
                        }
                    }
                }
                return true
            }

            17 -> {
                // Same toggle-and-send flow as kind 12, applied to HWS019WRF_V2SettingsFragment
                // through DeviceSettingPresenter.setDeviceParam.
                val fragment = target as HWS019WRF_V2SettingsFragment
                if (event.action == MotionEvent.ACTION_UP) {
                    val home = Business.mHome
                    if (home?.owner == 1 || Business.mHome?.rightCode == 1) {
                        val mainDevice = fragment.mainDevice
                        if (mainDevice == null || mainDevice.enabled != 1) {
                            AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                        } else {
                            val device = fragment.mainDevice?.copy() ?: return true
                            device.setTimingSwitch(!fragment.cbTimingSwitch.isChecked)
                            AppUtils.vibrate2(fragment.hostContext)
                            val presenter = fragment.presenter as DeviceSettingPresenter
                            presenter.setDeviceParam(device.mid, device.iotId, device.param)
                        }
                    }
                }
                return true
            }
            // Kinds 18, 20, 22, 24 and 25 are handled by the private methods below, and each
            // returns that method's result unchanged.
            18 -> return handleHws388Touch(v, event)
            20 -> return handleNullMenuEditTouch(v, event)
            22 -> return handleSpInfoTouch(v, event)
            23 -> {
                val fragment = target as SpInfoSettingsFragment
                // Vibrates once when a gesture starts and leaves the view's handling
                // untouched by returning false.
                if (event.action == MotionEvent.ACTION_DOWN) {
                    AppUtils.vibrate2(fragment.hostContext)
                }
                return false
            }
            24 -> return handlePlan801Touch(v, event)
            25 -> return handlePlanCalendarTouch(v, event)

            else -> {
                // The gateway is looked up with Business.getMainDevice by mainDeviceId rather than
                // read from a fragment field. No owner or rightCode check is made here. A null
                // device means the tap does nothing.
                val fragment = target as TariffSettingFragment
                if (event.action == MotionEvent.ACTION_UP) {
                    val device = Business.getMainDevice(fragment.mainDeviceId)
                    if (device != null) {
                        if (device.enabled != 1) {
                            AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                        } else {
                            val isChecked = fragment.cbSwitch.isChecked
                            // An unchecked cbSwitch opens TariffItemSettingsFragment for a new
                            // item: a blank TariffItemBean under data, is_new set to true and
                            // position 0.
                            if (!isChecked) {
                                val bundle = Bundle()
                                bundle.putString("MID", fragment.mainDeviceId)
                                bundle.putParcelable("data", TariffItemBean())
                                bundle.putBoolean("is_new", true)
                                bundle.putInt("position", 0)
                                AppUtils.vibrate2(fragment.hostContext)
                                fragment.startFragment(TariffItemSettingsFragment().apply { arguments = bundle })
                            } else {
                                // A checked cbSwitch sets tariffType to 0 and stores the tariff
                                // back on the device before sending. This branch edits the object
                                // returned by getMainDevice directly, not a copy. A null iotId or
                                // param is sent as an empty string.
                                val tariff: TariffBean? = device.getTariff().apply { tariffType = 0 }
                                if (tariff != null) {
                                    device.setTariff(tariff)
                                }
                                AppUtils.vibrate2(fragment.hostContext)
                                val presenter = (fragment.presenter as DeviceParamPresenter)
                                presenter.setDevice(
                                    Business.mHome?.hid ?: "",
                                    fragment.mainDeviceId,
                                    device.iotId ?: "",
                                    device.param ?: ""
                                )
                            }
                        }
                    }
                }
                return true
            }
        }
    }

    /**
     * Same toggle-and-send flow as kind 15, with the request built inline, for
     * HWS388WRF_V7SettingsFragment. The presenter is typed as SubDeviceParamPresenter, and its
     * api, view and result handlers are used.
     */
    private fun handleHws388Touch(v: View, event: MotionEvent): Boolean {
        val fragment = target as HWS388WRF_V7SettingsFragment
        if (event.action == MotionEvent.ACTION_UP) {
            val home = Business.mHome
            if (home?.owner == 1 || Business.mHome?.rightCode == 1) {
                val mainDevice = fragment.mainDevice
                if (mainDevice == null || mainDevice.enabled != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                } else {
                    val device = fragment.mainDevice?.copy() ?: return true
                    device.setTimingSwitch(!fragment.cbTimingSwitch.isChecked)
                    AppUtils.vibrate2(fragment.hostContext)
                    val presenter = fragment.presenter as SubDeviceParamPresenter
                    val mid = device.mid
                    val param = device.param
                    val view = presenter.view
                    if (view != null) {
                        (view as BaseMvpFragment<*>).showLoading(true)
                    }
                    val json = JSONObject()
                    json.put("mid", mid)
                    json.put("param", param)
                    val body = json.toString()
                        .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                    val observable = presenter.api.setDevice(body).configuration()
                    observable.`as`((presenter.view!! as BaseMvpFragment<*>).bindAutoDispose())
                        .subscribe(
                            { result -> presenter.onSetDeviceResult(result, mid, param) },
                            { error -> presenter.onSetDeviceError(error) }
                        )
                }
            }
        }
        return true
    }

    /**
     * On every DOWN, the private mEditor of the NullMenuEditText in target is reached and its
     * insertion and selection controllers are switched off. Any failure, such as a missing field
     * or class, is caught, printed and logged under the tag NullMenuEditText. Since false is
     * returned in every case, the field keeps its normal touch handling, including focus and the
     * cursor.
     */
    private fun handleNullMenuEditTouch(v: View, event: MotionEvent): Boolean {
        val editText = target as NullMenuEditText
        if (event.action == MotionEvent.ACTION_DOWN) {
            // Disable the editor's insertion and selection handles via reflection
            try {
                // The Editor is read from target, not from v, so the flags change only on the
                // EditText this listener was built for.
                val editField = TextView::class.java.getDeclaredField("mEditor")
                editField.isAccessible = true
                val editObj = editField[editText]

                // Editor is a hidden framework class, so it is looked up by name. Writing
                // Boolean.FALSE into its two flags affects only this EditText's Editor instance.
                val editorClass: Class<*> = Class.forName("android.widget.Editor")
                val field1 = editorClass.getDeclaredField("mInsertionControllerEnabled")
                field1.isAccessible = true
                field1[editObj] = java.lang.Boolean.FALSE

                val field2 = editorClass.getDeclaredField("mSelectionControllerEnabled")
                field2.isAccessible = true
                field2[editObj] = java.lang.Boolean.FALSE
            } catch (e: Exception) {
                e.printStackTrace()
                Logger2.log("NullMenuEditText", e.toString())
            }
        }
        return false
    }

    /**
     * Tells a tap from a horizontal swipe. DOWN records x in touchOffset, and each MOVE adds the
     * absolute x step to savedScrollOffset. On UP, clWeather is clicked only when the total is 30
     * px or less. Example: DOWN at 100 and a MOVE to 110 add 10, then a MOVE back to 95 adds 15,
     * for 25 at UP, so the click fires. The back-and-forth counts in full even though the net move
     * is only 5.
     */
    private fun handleSpInfoTouch(v: View, event: MotionEvent): Boolean {
        val fragment = target as SpInfoFragment
        when (event.action) {
            MotionEvent.ACTION_DOWN -> fragment.touchOffset = event.x

            MotionEvent.ACTION_MOVE -> {
                // Moving touchOffset forward after each step makes the sum follow the path
                // travelled, not the distance from the starting point.
                fragment.savedScrollOffset += abs(event.x - fragment.touchOffset)
                fragment.touchOffset = event.x
            }

            MotionEvent.ACTION_UP -> {
                Logger2.log(
                    fragment.logTag,
                    "rvDayForecast: distance->${fragment.savedScrollOffset}"
                )
                // The limit is inclusive, so a total of exactly 30 still counts as a tap.
                if (fragment.savedScrollOffset <= 30f) {
                    fragment.clWeather.performClick()
                }
                // The total is cleared only here; DOWN resets touchOffset but not
                // savedScrollOffset.
                fragment.savedScrollOffset = 0f
            }
        }
        // Returning false lets the list keep scrolling with the same gesture.
        return false
    }

    /**
     * Same Today-button recolor as kind 14, applied to Plan801CalendarFragment's btnToday.
     */
    private fun handlePlan801Touch(v: View, event: MotionEvent): Boolean {
        val fragment = target as Plan801CalendarFragment
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                fragment.btnToday.setTextColor(
                    fragment.hostContext.getColor(2131099740)
                )
            }

            MotionEvent.ACTION_UP -> {
                val typedValue = TypedValue()
                val theme = fragment.hostContext.theme
                theme.resolveAttribute(R.attr.app_background_color, typedValue, true)
                fragment.btnToday.setTextColor(fragment.hostContext.getColor(typedValue.resourceId))
            }
        }
        return false
    }

    /**
     * Same Today-button recolor as kind 14, applied to PlanCalendarFragment's btnToday.
     */
    private fun handlePlanCalendarTouch(v: View, event: MotionEvent): Boolean {
        val fragment = target as PlanCalendarFragment
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                fragment.btnToday.setTextColor(
                    fragment.hostContext.getColor(2131099740)
                )
            }

            MotionEvent.ACTION_UP -> {
                val typedValue = TypedValue()
                val theme = fragment.hostContext.theme
                theme.resolveAttribute(R.attr.app_background_color, typedValue, true)
                fragment.btnToday.setTextColor(fragment.hostContext.getColor(typedValue.resourceId))
            }
        }
        return false
    }

}
