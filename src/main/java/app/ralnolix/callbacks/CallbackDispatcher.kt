package app.ralnolix.callbacks

import android.os.Bundle
import app.dialog.ModeSelectDialog
import app.ui.adapter.TariffTimerAdapter
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.lorrotor.ralnolix.bean.TimerBean
import com.lorrotor.ralnolix.ui.fragment.device.TimerSettingsFragment
import handler.AddDeviceOwner
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BleControllerFirmwareFragment

/**
 * Handlers R8 grouped into one class: [kind] picks the handler, [a], [b] and [c] are what it
 * captured, and invoke gets what the caller hands on (a clicked view, the context of a step posted
 * to the main thread). A kind without a handler here fails loudly.
 */
class CallbackDispatcher(val a: Any?, val b: Any?, val c: Any?, val kind: Int) : (Any?) -> Unit {
    override fun invoke(p: Any?) {
        when (kind) {
            // A BLE firmware upgrade ended with error code b: the upgrade screen shows it.
            0 -> (c as BleControllerFirmwareFragment).onUpgradeFailed(b as Int)
            // Second row of the two-option dialog: the irrigation-mode dialog (type 0) reports 2
            // (mist), the on/off dialog 0 (off).
            4 -> {
                (a as ModeSelectDialog).dismiss()
                @Suppress("UNCHECKED_CAST")
                (b as (Int) -> Unit).invoke(if (c == 0) 2 else 0)
            }
            // A tapped timer row: the timer screen opens its editor on that timer, unless the
            // device is disabled.
            18 -> {
                val owner = (a as TariffTimerAdapter).main as AddDeviceOwner? ?: return
                val fragment = owner.fragment
                val timer = c as TimerBean
                if (fragment.mainDevice?.enabled != 1) {
                    AppUtils.showToast(LocaleText.getText(StringKey.GATEWAY_DISABLE_HINT))
                    return
                }
                val args = Bundle()
                args.putString("MID", fragment.mid)
                args.putInt("addr", fragment.addr)
                args.putInt("port", fragment.port)
                args.putString("iot_id", fragment.iotId)
                args.putInt("planIndex", timer.timerIndex)
                args.putString("data", TimerBean.getParamByTimer(timer))
                val target = TimerSettingsFragment()
                target.arguments = args
                fragment.startFragment(target)
            }
            else -> throw UnsupportedOperationException("CallbackDispatcher kind $kind is not written yet")
        }
    }
}
