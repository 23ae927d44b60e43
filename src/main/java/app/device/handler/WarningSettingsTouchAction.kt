/*
 * Touch handler for the three warning rows of WarningSettingsFragment, with caseIndex 0, 1 and any
 * other value bound to the temperature, humidity and freeze warnings. It acts only on ACTION_UP,
 * and only for the home owner or a user with rightCode 1 while the main device is enabled. When
 * the row's checkbox is checked, it sends a sub-device parameter set with that warning's flags
 * turned off through WarningSettingsPresenter. When the checkbox is unchecked, it opens
 * WarningValueSettingsFragment instead, and every touch event is consumed.
 */
package app.device.handler

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import app.device3.WarningSettingsPresenter
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.device.WarningSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.WarningValueSettingsFragment

class WarningSettingsTouchAction(
    private val fragment: WarningSettingsFragment,
    private val caseIndex: Int,
) : View.OnTouchListener {
    /**
     * Returns true on every path, including ACTION_DOWN and ACTION_MOVE, so the view's own
     * onTouchEvent does not run and, for a checkbox, the touch does not toggle it.
     */
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (caseIndex) {
            0 -> {
                WarningSettingsFragment.defaultCode
                if (event.action == MotionEvent.ACTION_UP) {
                    // This check is stricter than WarningSettingsClickAction: users who are
                    // neither owner nor rightCode 1 are stopped whatever the checkbox state, and a
                    // null mHome also stops here.
                    if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1) {
                        return true
                    }
                    val device = fragment.mainDevice
                    if (device != null && device.enabled == 1) {
                        // If checked, the warning flags are cleared and sent. If unchecked, the
                        // value settings page opens; no flag is switched on here.
                        if (fragment.cbTemperature.isChecked) {
                            val subDevice = fragment.subDevice
                            // With a null subDevice nothing is sent and there is no vibration, yet
                            // the event is still consumed.
                            if (subDevice != null) {
                                val subDeviceCopy = subDevice.copy()
                                // Both the high and low flags are cleared on the result of
                                // warningBean.copy(), and the sent parameters come from that
                                // result. Neither fragment.warningBean nor fragment.subDevice is
                                // reassigned here.
                                val warningBean = fragment.warningBean.copy()
                                warningBean.isLowTempOn = false
                                warningBean.isHighTempOn = false
                                // Only weatherSensorWarningParam is replaced on the copy that is
                                // sent. The presenter cast below throws if the presenter is not
                                // WarningSettingsPresenter.
                                subDeviceCopy.setWeatherSensorWarningParam(warningBean.warningParam)
                                AppUtils.vibrate2(fragment.getHostContext())
                                val presenter = fragment.getPresenter() as WarningSettingsPresenter
                                // A missing home gives an empty hid, and a missing main device or
                                // iotId gives an empty iotId, so sendSubDeviceParam always
                                // receives non-null strings.
                                val hid = Business.mHome?.hid ?: ""
                                val mainDevice = fragment.mainDevice
                                var iotId = mainDevice?.iotId
                                if (iotId == null) {
                                    iotId = ""
                                }
                                presenter.sendSubDeviceParam(hid, iotId, subDeviceCopy)
                            }
                        } else {
                            val bundle: android.os.Bundle = Bundle()
                            bundle.putString("MID", fragment.mid)
                            bundle.putInt("addr", fragment.address)
                            bundle.putInt("type", 0)
                            // Vibration comes before the page opens, the same order as on the send
                            // path.
                            AppUtils.vibrate2(fragment.getHostContext())
                            val warningValueSettingsFragment = WarningValueSettingsFragment()
                            warningValueSettingsFragment.setArguments(bundle)
                            fragment.openFragment(warningValueSettingsFragment)
                        }
                    } else {
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    }
                }
                // This return is also reached for every non-UP action and for the blocked and
                // disabled paths.
                return true
            }
            1 -> {
                WarningSettingsFragment.defaultCode
                if (event.action == MotionEvent.ACTION_UP) {
                    if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1) {
                        return true
                    }
                    val device = fragment.mainDevice
                    if (device != null && device.enabled == 1) {
                        if (fragment.cbHumidity.isChecked) {
                            val subDevice = fragment.subDevice
                            if (subDevice != null) {
                                val subDeviceCopy = subDevice.copy()
                                val warningBean = fragment.warningBean.copy()
                                // The humidity case clears isLowHumidityOn and isHighHumidityOn.
                                // The rest of the path matches the temperature case, including the
                                // empty-string defaults for hid and iotId.
                                warningBean.isLowHumidityOn = false
                                warningBean.isHighHumidityOn = false
                                subDeviceCopy.setWeatherSensorWarningParam(warningBean.warningParam)
                                AppUtils.vibrate2(fragment.getHostContext())
                                val presenter = fragment.getPresenter() as WarningSettingsPresenter
                                val hid = Business.mHome?.hid ?: ""
                                val mainDevice = fragment.mainDevice
                                var iotId = mainDevice?.iotId
                                if (iotId == null) {
                                    iotId = ""
                                }
                                presenter.sendSubDeviceParam(hid, iotId, subDeviceCopy)
                            }
                        } else {
                            val bundle: android.os.Bundle = Bundle()
                            bundle.putString("MID", fragment.mid)
                            bundle.putInt("addr", fragment.address)
                            // Type 1 matches the humidity case of WarningSettingsClickAction.
                            bundle.putInt("type", 1)
                            AppUtils.vibrate2(fragment.getHostContext())
                            val warningValueSettingsFragment = WarningValueSettingsFragment()
                            warningValueSettingsFragment.setArguments(bundle)
                            fragment.openFragment(warningValueSettingsFragment)
                        }
                    } else {
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    }
                }
                return true
            }
            else -> {
                WarningSettingsFragment.defaultCode
                if (event.action == MotionEvent.ACTION_UP) {
                    if (Business.mHome?.owner != 1 && Business.mHome?.rightCode != 1) {
                        return true
                    }
                    val device = fragment.mainDevice
                    if (device != null && device.enabled == 1) {
                        if (fragment.cbFreeze.isChecked) {
                            val subDevice = fragment.subDevice
                            if (subDevice != null) {
                                val subDeviceCopy = subDevice.copy()
                                val warningBean = fragment.warningBean.copy()
                                // The freeze warning has a single flag, isFreezeOn, so only that
                                // one is cleared.
                                warningBean.isFreezeOn = false
                                subDeviceCopy.setWeatherSensorWarningParam(warningBean.warningParam)
                                AppUtils.vibrate2(fragment.getHostContext())
                                val presenter = fragment.getPresenter() as WarningSettingsPresenter
                                val hid = Business.mHome?.hid ?: ""
                                val mainDevice = fragment.mainDevice
                                var iotId = mainDevice?.iotId
                                if (iotId == null) {
                                    iotId = ""
                                }
                                presenter.sendSubDeviceParam(hid, iotId, subDeviceCopy)
                            }
                        } else {
                            val bundle: android.os.Bundle = Bundle()
                            bundle.putString("MID", fragment.mid)
                            bundle.putInt("addr", fragment.address)
                            // Type 2 is the freeze code, as in the click handler's else branch.
                            bundle.putInt("type", 2)
                            AppUtils.vibrate2(fragment.getHostContext())
                            val warningValueSettingsFragment = WarningValueSettingsFragment()
                            warningValueSettingsFragment.setArguments(bundle)
                            fragment.openFragment(warningValueSettingsFragment)
                        }
                    } else {
                        // A disabled or absent main device gets only the toast, with no vibration.
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    }
                }
                return true
            }
        }
    }
}
