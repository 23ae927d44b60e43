/*
 * Handles the two actions of the alarm list screen, picked by kind when the callback is built:
 * kind 0 pops the screen, and any other kind runs the add-alarm checks. To add an alarm, the
 * current home must have owner or rightCode equal to 1, the main device must be enabled and there
 * must be fewer than six alarms; only then does AlarmSettingsFragment open with the device id
 * under "MID".
 */
package app.device.handler

import android.os.Bundle
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.device.AlarmListFragment
import com.lorrotor.ralnolix.ui.fragment.device.AlarmSettingsFragment
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey

/**
 * AlarmListFragment 的回调。
 * kind: 0=返回，其他=添加警报按钮点击。
 */
class AlarmListCallback(
    val fragment: AlarmListFragment,
    val kind: Int
) : (Any?) -> Unit {
    override fun invoke(obj: Any?) {
        when (kind) {
            0 -> {
                fragment.navigateBack()
            }
            else -> {
                val mHome = Business.mHome
                // 仅房主或具有权限的成员可以添加
                if ((mHome?.owner == 1 || Business.mHome?.rightCode == 1)) {
                    val mainDevice = fragment.mainDevice
                    // A null main device is treated like a disabled one, so both show the
                    // gateway-disabled hint.
                    if (mainDevice == null || mainDevice.enabled != 1) {
                        AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    } else if (fragment.alarms.size >= 6) {
                        val raw = LocaleText.getText(StringKey.IRRIGATION_PLAN_MAX_HINT)
                        val replaced = raw.replace("[max]", "6")
                        AppUtils.showToast(replaced)
                    } else {
                        val args = Bundle()
                        args.putString("MID", fragment.mid)
                        val target = AlarmSettingsFragment()
                        target.arguments = args
                        fragment.startFragment(target)
                    }
                }
            }
        }
    }
}
