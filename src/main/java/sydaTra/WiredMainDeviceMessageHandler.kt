/*
 * Reacts to wired main-device add messages by msg.what. On 1 the connection succeeded and
 * WiredMainDeviceTask starts on a new thread. On 2 and 3 the gateway already exists: 2 runs
 * SwitchRunnable after a delay, and 3 opens the existing device and finishes the add flow. On 4
 * the error is shown and the flow may move to the timeout screen, and on 5 tvHint is shown. Every
 * path returns true, so every message counts as handled.
 */
package sydaTra

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import app.splash.SwitchRunnable
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.bean.AddDeviceStep
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddWiredMainDeviceFragment
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddWiredMainDeviceTimeoutFragment

class WiredMainDeviceMessageHandler(val fragment: AddWiredMainDeviceFragment): Handler.Callback {
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            1 -> {
                // A missing config or sn yields an empty mid, which is still handed to the task.
                val mid = fragment.addDeviceConfig?.sn ?: ""
                fragment.countDownProgress.stop()
                fragment.tvSubTitle.text =
                    LocaleText.getText(StringKey.ADD_MAIN_DEVICE_CONNECT_SUC)
                Thread(WiredMainDeviceTask(fragment, mid)).start()
                return true
            }
            2 -> {
                fragment.countDownProgress.stop()
                Logger2.instance.logError(fragment.TAG, "2 --> ADD_DEVICE_EXIST_GATEWAY")
                AppUtils.showNotice(LocaleText.getText(StringKey.ADD_DEVICE_EXIST_GATEWAY))
                val runnable = SwitchRunnable(fragment, 16)
                // SwitchRunnable(fragment, 16) is posted to a new Handler on the main looper and
                // runs 2000 ms later.
                Handler(Looper.getMainLooper()).postDelayed(runnable, 2000)
                return true
            }
            3 -> {
                fragment.countDownProgress.stop()
                Logger2.instance.logError(fragment.TAG, "3 --> ADD_DEVICE_EXIST_GATEWAY")
                AppUtils.showNotice(LocaleText.getText(StringKey.ADD_DEVICE_EXIST_GATEWAY))
                val mainDevice = Business.getMainDeviceByDid(fragment.deviceId)
                // With no main device for deviceId nothing is opened, but the add-device
                // activities are still finished below.
                if (mainDevice != null) {
                    var mid = mainDevice.mid
                    val bundle = Bundle()
                    bundle.putString("MID", mid)
                    bundle.putBoolean("new_device", true)
                    val baseActivity = AppUtils.getBaseActivity(fragment)
                    if (baseActivity != null) {
                        AppUtils.openDeviceByMid(baseActivity, mid, mainDevice.modelCode, bundle)
                    }
                }
                RalnolixApp.instance.finishAddDeviceActivities()
                return true
            }
            4 -> {
                var addDeviceStep: AddDeviceStep? = null
                val errCode =
                    Business.addWiredDeviceMap.get(fragment.deviceId)?.errCode

                // The condition reduces to errCode != null && errCode != 1. For example, 5 shows
                // getErrorCodeText(5), while null or 1 shows UNKNOWN_ERROR.
                AppUtils.showToast(
                    if ((errCode == null || errCode != 1) && errCode != null) {
                        LocaleText.getErrorCodeText(errCode)
                    } else {
                        LocaleText.getText(StringKey.UNKNOWN_ERROR)
                    }
                )

                // The next step is searched only when more steps exist than the current index. For
                // example, with 4 steps and addDeviceStep 2, the loop looks for step 3 in group
                // addDeviceBranch.
                if ((fragment.addDeviceConfig?.steps?.size ?: 0) > fragment.addDeviceStep) {
                    fragment.addDeviceConfig?.steps?.let {
                        for (step in it) {
                            // The loop has no break, so if several steps match, the last one wins.
                            // With no match, addDeviceStep stays null and no fragment opens.
                            if (step.step == fragment.addDeviceStep + 1 && step.group == fragment.addDeviceBranch) {
                                addDeviceStep = step
                            }
                        }
                    }
                    if (addDeviceStep != null) {
                        val bundle = Bundle()
                        bundle.putBoolean("need_filter", fragment.needFilter)
                        bundle.putParcelable("add_device_config", fragment.addDeviceConfig)
                        bundle.putInt("add_device_step", addDeviceStep.step)
                        bundle.putInt("add_device_branch", fragment.addDeviceBranch)
                        // A null errCode is passed on as 1, the same value shown above as an
                        // unknown error.
                        bundle.putInt("errCode", errCode ?: 1)
                        fragment.openFragment(AddWiredMainDeviceTimeoutFragment().apply {
                            arguments = bundle
                        })
                    }
                }
                return true
            }
            5 -> {
                fragment.tvHint.visibility = View.VISIBLE
                return true
            }
        }
        return true
    }
}
