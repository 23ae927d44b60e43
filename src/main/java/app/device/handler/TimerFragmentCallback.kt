/*
 * Handles the timer list's back and add actions by kind: 0 pops the screen, and other kinds open
 * TimerSettingsFragment for a new timer. Adding needs a non-null, enabled main device and fewer
 * than eight timers, and each failed check has its own toast. The new screen receives the
 * fragment's mid, addr, port and iot id.
 */
package app.device.handler

import android.os.Bundle
import com.lorrotor.ralnolix.ui.fragment.device.TimerFragment
import com.lorrotor.ralnolix.ui.fragment.device.TimerSettingsFragment
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey

/**
 * TimerFragment 的回调。kind: 0=返回，其他=添加定时器按钮点击。
 */
class TimerFragmentCallback(
    val fragment: TimerFragment,
    val kind: Int
) : (Any?) -> Unit {
    override fun invoke(obj: Any?) {
        when (kind) {
            0 -> {
                fragment.navigateBack()
            }
            else -> {
                val mainDevice = fragment.mainDevice
                // enabled must be exactly 1; a missing device shows the same gateway hint.
                if (mainDevice == null || mainDevice.enabled != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                } else if (fragment.timers.size >= 8) {
                    AppUtils.showToast(LocaleText.getText(StringKey.TIMER_ADD_MORE_HINT))
                } else {
                    val args = Bundle()
                    args.putString("MID", fragment.mid)
                    args.putInt("addr", fragment.addr)
                    args.putInt("port", fragment.port)
                    args.putString("iot_id", fragment.iotId)
                    val target = TimerSettingsFragment()
                    target.arguments = args
                    fragment.startFragment(target)
                }
            }
        }
    }
}
