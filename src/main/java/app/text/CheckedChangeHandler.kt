/*
 * Reacts to a checkbox or switch toggle on one of several screens, with kind choosing both the
 * fragment class that target is cast to and what changes. Kinds 0 and 1 fill one title and value
 * pair with either heat index or dew point from the fragment's subPanel. Kinds 2, 3 and 4 vibrate
 * through AppUtils.vibrate2, and kinds 3 and 4 also update backlight or time-format state. The
 * remaining kinds store the checked state or relabel and enable a button. Each call reads fields
 * straight from the fragment, so its views must already exist when the toggle fires.
 */
package app.text

import logging.LogHelper
import android.text.SpannableString
import android.text.Spanned
import android.widget.CompoundButton
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceApWifiFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceStepFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRFFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS999FRF.HCS999FRF_PFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4AutoFlushingFragment
import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRFBacklightFragment
import com.lorrotor.ralnolix.ui.fragment.home.UnitSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.login.LoginFragment
import com.lorrotor.ralnolix.ui.fragment.login.RegisterFragment
import app.text.span.RatioSuperscriptSpan
import app.util2.AppUtils
import app.util2.Logger2
import app.util2.LocaleText
import app.util2.StringKey
import app.bundle.BundleUtils
import java.math.BigDecimal

/**
 * A mismatched target and kind throws ClassCastException on the first toggle; kind 7 has no branch
 * of its own and takes the else branch, as does any other unlisted value.
 */
class CheckedChangeHandler(
    val target: Any,
    val kind: Int
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (kind) {
            0 -> {
                val fragment = target as HCS999FRFFragment
                val devicePanel = fragment.subPanel
                if (devicePanel != null) {
                    // Business.mHome is force-unwrapped here and again in the calculation, so a
                    // null home throws NullPointerException; unit 0 picks the Celsius label and
                    // any other value Fahrenheit.
                    val temperatureUnit = if (Business.mHome!!.temperatureUnit == 0) LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
                        else LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
                    // Checked shows heat index and unchecked shows dew point; both write the same
                    // icon, title and value views, so the toggle decides which reading fills them.
                    if (isChecked) {
                        fragment.ivStatus1.setImageResource(2131689704)
                        fragment.tvTDTitle.text = LocaleText.getText(StringKey.WEATHER_HEAT_INDEX)
                        var heatIndexText = "--$temperatureUnit"
                        // The placeholder stays unless the panel is on and neither temperatureF
                        // nor humidity equals one of the values excluded here.
                        if (devicePanel.isTakeOn && devicePanel.temperatureF != 5000.0f && devicePanel.temperatureF != 32767.0f && devicePanel.temperatureF != -32768.0f && devicePanel.humidity != -1) {
                            val p = AppUtils.calcHeatIndexTable(
                                devicePanel.humidity,
                                devicePanel.temperatureF,
                                Business.mHome!!.temperatureUnit
                            )
                            // A result of -1.0 keeps the placeholder; any other value is rounded
                            // to one decimal place by setScale and joined to the unit by
                            // BundleUtils.concat.
                            if (p != -1.0) {
                                heatIndexText = BundleUtils.concat(BigDecimal(p).setScale(1, 4), temperatureUnit)
                            }
                        }
                        val spannableString = SpannableString(heatIndexText)
                        // The span covers only the final character of the text; for the
                        // placeholder, that is the last character of the unit label.
                        spannableString.setSpan(RatioSuperscriptSpan(0.2f, 2), heatIndexText.length - 1, heatIndexText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        fragment.tvTD.text = spannableString
                    } else {
                        fragment.ivStatus1.setImageResource(2131689705)
                        fragment.tvTDTitle.text = LocaleText.getText(StringKey.WEATHER_DEW_POINT)
                        var dewPointText = "--$temperatureUnit"
                        if (devicePanel.isTakeOn && devicePanel.temperatureF != 5000.0f && devicePanel.temperatureF != 32767.0f && devicePanel.temperatureF != -32768.0f && devicePanel.humidity != -1) {
                            val m = AppUtils.calcHumidityFromTable(
                                devicePanel.humidity,
                                devicePanel.temperatureF,
                                Business.mHome!!.temperatureUnit
                            )
                            if (m != -1.0f) {
                                // The float goes through toString before BigDecimal, so rounding
                                // starts from its short decimal form: 21.35f yields 21.35, whereas
                                // widening it to double would give 21.350000381...
                                dewPointText = BundleUtils.concat(BigDecimal(m.toString()).setScale(1, 4), temperatureUnit)
                            }
                        }
                        val spannableString2 = SpannableString(dewPointText)
                        spannableString2.setSpan(RatioSuperscriptSpan(0.2f, 2), dewPointText.length - 1, dewPointText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        fragment.tvTD.text = spannableString2
                    }
                }
            }
            // Same steps as kind 0, applied to an HCS999FRF_PFragment and its subPanel; a change
            // to one branch must be repeated in the other for the two screens to match.
            1 -> {
                val fragment2 = target as HCS999FRF_PFragment
                val devicePanel2 = fragment2.subPanel
                if (devicePanel2 != null) {
                    val temperatureUnit2 = if (Business.mHome!!.temperatureUnit == 0) LocaleText.getText(StringKey.UNIT_TEMPERATURE_CELSIUS)
                        else LocaleText.getText(StringKey.UNIT_TEMPERATURE_FAHRENHEIT)
                    if (isChecked) {
                        fragment2.ivStatus1.setImageResource(2131689704)
                        fragment2.tvTDTitle.text = LocaleText.getText(StringKey.WEATHER_HEAT_INDEX)
                        var heatIndexText = "--$temperatureUnit2"
                        if (devicePanel2.isTakeOn && devicePanel2.temperatureF != 5000.0f && devicePanel2.temperatureF != 32767.0f && devicePanel2.temperatureF != -32768.0f && devicePanel2.humidity != -1) {
                            val p2 = AppUtils.calcHeatIndexTable(devicePanel2.humidity, devicePanel2.temperatureF, Business.mHome!!.temperatureUnit)
                            if (p2 != -1.0) {
                                heatIndexText = BundleUtils.concat(BigDecimal(p2).setScale(1, 4), temperatureUnit2)
                            }
                        }
                        val spannableString3 = SpannableString(heatIndexText)
                        spannableString3.setSpan(RatioSuperscriptSpan(0.2f, 2), heatIndexText.length - 1, heatIndexText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        fragment2.tvTD.text = spannableString3
                    } else {
                        fragment2.ivStatus1.setImageResource(2131689705)
                        fragment2.tvTDTitle.text = LocaleText.getText(StringKey.WEATHER_DEW_POINT)
                        var dewPointText = "--$temperatureUnit2"
                        if (devicePanel2.isTakeOn && devicePanel2.temperatureF != 5000.0f && devicePanel2.temperatureF != 32767.0f && devicePanel2.temperatureF != -32768.0f && devicePanel2.humidity != -1) {
                            val m2 = AppUtils.calcHumidityFromTable(
                                devicePanel2.humidity,
                                devicePanel2.temperatureF,
                                Business.mHome!!.temperatureUnit
                            )
                            if (m2 != -1.0f) {
                                dewPointText = BundleUtils.concat(BigDecimal(m2.toString()).setScale(1, 4), temperatureUnit2)
                            }
                        }
                        val spannableString4 = SpannableString(dewPointText)
                        spannableString4.setSpan(RatioSuperscriptSpan(0.2f, 2), dewPointText.length - 1, dewPointText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        fragment2.tvTD.text = spannableString4
                    }
                }
            }
            2 -> {
                val fragment = target as HTV113FRF_V4AutoFlushingFragment
                HTV113FRF_V4AutoFlushingFragment.DEFAULT_CODE
                // The checked state is ignored; toggling only triggers a vibration with the
                // fragment's host context.
                AppUtils.vibrate2(fragment.getHostContext())
            }
            3 -> {
                val fragment3 = target as HWS388WRFBacklightFragment
                // copy replaces only isTakeOn and keeps the other backlight settings.
                fragment3.backlight = fragment3.backlight.copy(isTakeOn = isChecked)
                // The two night time views, bsvNight and bsvDaytime are enabled only while the
                // fragment has control and the switch is on.
                fragment3.tvNightStartTime.setEnabled(fragment3.hasControl && isChecked)
                fragment3.tvNightEndTime.setEnabled(fragment3.hasControl && isChecked)
                fragment3.bsvNight.setEnable(fragment3.hasControl && isChecked)
                fragment3.bsvDaytime.setEnable(fragment3.hasControl && isChecked)
                AppUtils.vibrate2(fragment3.getHostContext())
            }
            4 -> {
                val fragment4 = target as UnitSettingsFragment
                UnitSettingsFragment.INITIAL_FLAG
                AppUtils.vibrate2(fragment4.getHostContext())
                // Checked means 24-hour. The and with 254 clears bit 0 and keeps only bits 1 to 7,
                // while unchecked sets bit 0. Example: flags 6 unchecked become 7, and 7 checked
                // become 6.
                if (isChecked) {
                    fragment4.tvTime.text = fragment4.unit24H
                    fragment4.unitFlags = fragment4.unitFlags and 254
                } else {
                    fragment4.tvTime.text = fragment4.unit12H
                    fragment4.unitFlags = fragment4.unitFlags or 1
                }
            }
            5 -> {
                (target as LoginFragment).hasCheck = isChecked
            }
            6 -> {
                (target as RegisterFragment).policyChecked = isChecked
            }
            8 -> {
                val fragment5 = target as AddMainDeviceApWifiFragment
                // connectState is 1 when checked and 0 otherwise; the button switches between next
                // and go-connect text, and the local IP is logged only when checked.
                fragment5.connectState = if (isChecked) 1 else 0
                if (isChecked) {
                    fragment5.btnNext.text = LocaleText.getText(StringKey.BUTTON_NEXT_TEXT)
                    LogHelper.logConcat("local ip:", AppUtils.getLocalIp(), Logger2, fragment5.TAG)
                } else {
                    fragment5.btnNext.text = LocaleText.getText(StringKey.BUTTON_GO_CONNECT)
                }
            }
            else -> {
                val fragment6 = target as AddMainDeviceStepFragment
                val addDeviceStep = fragment6.currentStep
                if (addDeviceStep != null) {
                    // When the current step's checkbox is not enabled, Next stays enabled whatever
                    // the state; otherwise it follows the checkbox. A null currentStep leaves the
                    // button unchanged.
                    fragment6.btnNext.setEnabled(if (!addDeviceStep.checkbox.enable) true else isChecked)
                }
            }
        }
    }
}
