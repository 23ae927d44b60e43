package app.device

import app.callback.Callback2
import app.device3.LanguageUpdatePresenter
import app.device3.SubDeviceCommandPresenter
import app.util2.LocaleText
import sydaTra.ApConfigTimeoutRunnable
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.fragment.HomeFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddMainDeviceApFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BleControllerFirmwareFragment

/**
 * A step run later by a timer, a handler or a Bluetooth sync; [kind] selects it and [target] is
 * what it acts on.
 * 1: the firmware page's upgrade timer ran out with no progress reported: the upgrade failed.
 * 5: a sub-device command finished its Bluetooth sync: the page stops loading and completes.
 * 6: a new language was applied: the texts are reloaded and the host activity rebuilt with them.
 * 12: the home's smart scenes were loaded: the home page ends its refresh and rebuilds its tabs.
 * 15: the device-AP pairing page's countdown ran out: it stops and opens the timeout page
 *     (ApConfigTimeoutRunnable 1, which waits on its own thread).
 */
class FirmwareTask(val target: Any?, val kind: Int) : Callback2, Runnable {

    override fun run() {
        invoke()
    }

    override fun invoke(): Any? {
        when (kind) {
            1 -> {
                val fragment = target as BleControllerFirmwareFragment
                fragment.activity?.runOnUiThread {
                    if (fragment.upgradeThread != null && fragment.commonProgress.percent <= 0.1f) {
                        fragment.onUpgradeFailed(0)
                    }
                }
            }
            5 -> {
                val presenter = target as SubDeviceCommandPresenter
                (presenter.view as BaseMvpFragment<*>?)?.hideLoading()
                presenter.view?.complete()
            }
            6 -> {
                val presenter = target as LanguageUpdatePresenter
                val fragment = presenter.view as BaseMvpFragment<*>?
                LocaleText.reloadTexts {
                    fragment?.activity?.runOnUiThread { fragment.activity?.recreate() }
                }
            }
            12 -> (target as HomeFragment).onReload()
            15 -> Thread(ApConfigTimeoutRunnable(target as AddMainDeviceApFragment, 1)).start()
        }
        return Unit
    }
}
