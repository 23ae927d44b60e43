/*
 * Handles clicks on WarningSettingsFragment: case 0 goes back, and case 1, case 2 and any other
 * index open WarningValueSettingsFragment for the warning tied to cbTemperature, cbHumidity or
 * cbFreeze. p1 is cast to View before the dispatch, so every case needs a View argument. The main
 * device must be present and enabled, otherwise a toast is shown. Users who are neither owner nor
 * hold rightCode 1 may go on only when that warning's checkbox is checked.
 */
package app.device.handler

import android.os.Bundle
import android.view.View
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.device.WarningSettingsFragment
import com.lorrotor.ralnolix.ui.fragment.device.WarningValueSettingsFragment

internal class WarningSettingsClickAction(
    private val fragment: WarningSettingsFragment,
    private val caseIndex: Int,
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        p1 as View
        when (caseIndex) {
            0 -> {
                WarningSettingsFragment.defaultCode
                fragment.goBack()
            }
            1 -> {
                WarningSettingsFragment.defaultCode
                val device = fragment.mainDevice
                if (device != null && device.enabled == 1) {
                    // The gate returns silently only when all three conditions hold. A null mHome
                    // counts as neither owner nor rightCode 1, so the checkbox alone decides.
                    // Example: a member with rightCode 0 and cbTemperature unchecked gets no
                    // response.
                    if (Business.mHome?.owner != 1 &&
                        Business.mHome?.rightCode != 1 &&
                        !fragment.cbTemperature.isChecked) {
                        return
                    }
                    // The type code is 0 here, 1 in the humidity case and 2 in the freeze case.
                    // WarningSettingsTouchAction builds the same MID, addr and type bundle, so any
                    // change to the keys or codes must be made in both.
                    val bundle: android.os.Bundle = Bundle()
                    bundle.putString("MID", fragment.mid)
                    bundle.putInt("addr", fragment.address)
                    bundle.putInt("type", 0)
                    val warningValueSettingsFragment = WarningValueSettingsFragment()
                    warningValueSettingsFragment.setArguments(bundle)
                    fragment.openFragment(warningValueSettingsFragment)
                } else {
                    // Shown when mainDevice is null or its enabled value is anything but 1.
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }
            2 -> {
                WarningSettingsFragment.defaultCode
                val device = fragment.mainDevice
                if (device != null && device.enabled == 1) {
                    if (Business.mHome?.owner != 1 &&
                        Business.mHome?.rightCode != 1 &&
                        !fragment.cbHumidity.isChecked) {
                        return
                    }
                    val bundle: android.os.Bundle = Bundle()
                    bundle.putString("MID", fragment.mid)
                    bundle.putInt("addr", fragment.address)
                    bundle.putInt("type", 1)
                    val warningValueSettingsFragment = WarningValueSettingsFragment()
                    warningValueSettingsFragment.setArguments(bundle)
                    fragment.openFragment(warningValueSettingsFragment)
                } else {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }
            else -> {
                WarningSettingsFragment.defaultCode
                val device = fragment.mainDevice
                if (device != null && device.enabled == 1) {
                    if (Business.mHome?.owner != 1 &&
                        Business.mHome?.rightCode != 1 &&
                        !fragment.cbFreeze.isChecked) {
                        return
                    }
                    val bundle: android.os.Bundle = Bundle()
                    bundle.putString("MID", fragment.mid)
                    bundle.putInt("addr", fragment.address)
                    bundle.putInt("type", 2)
                    val warningValueSettingsFragment = WarningValueSettingsFragment()
                    warningValueSettingsFragment.setArguments(bundle)
                    fragment.openFragment(warningValueSettingsFragment)
                } else {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                }
            }
        }
    }
}
