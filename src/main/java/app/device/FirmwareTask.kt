package app.device

import android.os.Bundle
import app.callback.Callback2
import app.sydatia.ChooseAllDeviceClickAction
import com.lorrotor.ralnolix.bean.AddDeviceConfigBean
import com.lorrotor.ralnolix.ui.fragment.addDevice.ChooseAllDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addAuto.AddAutoMainFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubBleDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubBleDeviceStepFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddWiredMainDeviceFragment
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
 * 13: the add-device page's 16 s wait for a scan ran out: it shows the search-failed panel.
 * 14: the automatic add's connect wait ran out: a device still only connecting (code 2) failed, and
 *     the queue moves on (removeDevice).
 * 16: the Bluetooth sub-device page's countdown ran out: the config's next step of its branch opens
 *     (the help / retry step), and the page gives way to its step page when shown again.
 * 17: the wired gateway page's countdown ran out: its timeout page (the next step of its branch)
 *     opens, or, while the page is not shown, when it is shown again.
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
            13 -> {
                val fragment = target as ChooseAllDeviceFragment
                fragment.activity?.runOnUiThread { ChooseAllDeviceClickAction(fragment, 2).invoke(fragment.hostContext) }
            }
            14 -> {
                val fragment = target as AddAutoMainFragment
                fragment.activity?.runOnUiThread {
                    val position = fragment.selectedPosition ?: return@runOnUiThread
                    val bean = fragment.devices[position]
                    if (bean.errorCode == 2) fragment.removeDevice(bean)
                }
            }
            16 -> {
                val fragment = target as AddSubBleDeviceFragment
                val args = fragment.requireArguments()
                val config = args.getParcelable<AddDeviceConfigBean>("add_device_config") ?: return Unit
                val branch = args.getInt("add_device_branch")
                val next = config.steps.lastOrNull { it.step == args.getInt("add_device_step") + 1 && it.group == branch } ?: return Unit
                val bundle = Bundle(args)
                bundle.putInt("add_device_step", next.step)
                fragment.startFragment(AddSubBleDeviceStepFragment().apply { arguments = bundle })
                fragment.pendingStepPage = true
            }
            17 -> {
                val fragment = target as AddWiredMainDeviceFragment
                if (fragment.isResumed) fragment.openTimeoutStep() else fragment.restorePending = true
            }
        }
        return Unit
    }
}
