/*
 * Applies one download progress value, expected from 0 to 1, to the firmware fragment on the UI
 * thread. Each call records the value, sets the upgrade thread's counter back to 5 and moves the
 * progress bar. Once progress reaches 1, it stops and clears the upgrade thread and fills the bar.
 * If the fragment is marked as upgrading, it also adopts the new version, refreshes the version
 * view and, for a gateway, sends a soft update request through the presenter's client. The
 * upgrading flag is cleared only on this completed path.
 */
package app.ralnolix.callbacks

import android.content.Context
import app.base.EmptyMarkerAo
import app.device.DeviceResponseHandler
import app.device3.ActionConsumer3
import app.device3.FirmwareUpgradeHandler
import app.device3.RalnolixPresenterFour
import app.device3.ResultConsumer3
import app.util2.AppUtils
import app.util2.GlobalModelCache
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import com.lorrotor.ralnolix.api.http.RxScheduler
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BleControllerFirmwareFragment

class DownloadProgressCallback(
    val fragment: BleControllerFirmwareFragment, val progress: Float
) : (Any) -> Unit {

    override fun invoke(_arg: Any) {
        _arg as Context
        val zero = BleControllerFirmwareFragment.ZERO
        Logger2.instance.logInfo(fragment.logTag, "file download schedule=" + progress)
        fragment.progress = progress
        val thread = fragment.upgradeThread
        if (thread != null) {
            thread.counter = 5
        }
        // The download fills the last 90% of the bar, after a fixed 10%: progress 0 gives 0.1, and
        // 0.5 gives 0.1 + 0.45 = 0.55.
        fragment.commonProgress.percent = 0.1f + (progress * 0.9).toFloat()

        // Values below 1 stop here, and so does NaN, because the negated comparison is true for
        // it.
        if (!(progress >= 1.0f)) return

        val runningThread = fragment.upgradeThread
        if (runningThread != null) {
            runningThread.interrupt()
        }
        fragment.upgradeThread = null
        fragment.commonProgress.percent = 1f
        if (fragment.upgrading) {

            fragment.currentVersion = fragment.newVersion
            // A null panel makes workMode null, which is not 0, so the hint toast is also shown
            // when there is no panel.
            val diff =
                fragment.devicePanel?.workMode != 0
            if (diff) {
                AppUtils.showToast(LocaleText.getText(StringKey.FIRMWARE_UPGRADE_IRRIGATING_HINT))
            }
            fragment.updateVersionView("")

            if (fragment.isGateway()) {
                val presenter = (fragment.presenter)
                val ralnolixPresenterFour = presenter as RalnolixPresenterFour
                // The last matching data point with a non-empty default value decides the upgrade value
                val obsLocalIoMainLocal =
                    ralnolixPresenterFour.ralnolixClient.doDeviceSoftUpdate(
                        fragment.mainDevice?.mid ?: "", 0, fragment.mainDevice?.modelCode?.let {
                            // Falls back to 0 when there is no main device, the model is not found
                            // or no data point matches; a non-numeric default value makes toInt
                            // throw NumberFormatException.
                            GlobalModelCache.utils.findAndBindModelCode(it)?.dpList?.lastOrNull { dp ->
                                dp.dpType == 0 && 33 == dp.dpCode && dp.dpPort == 0 && !dp.specs.defaultValue.isNullOrEmpty()
                            }?.specs?.defaultValue?.toInt()
                        } ?: 0
                    ).compose(RxScheduler.Obs_local_io_main())

                val asV =
                    obsLocalIoMainLocal.`as`(((ralnolixPresenterFour.mView as EmptyMarkerAo) as BaseMvpFragment<*>).bindAutoDispose())

                // Successes go to ResultConsumer3 with DeviceResponseHandler; errors go to
                // FirmwareUpgradeHandler with code 4. Subscribing through bindAutoDispose ties the
                // request to the fragment's lifecycle.
                val consumer =
                    ResultConsumer3(6, DeviceResponseHandler(25))

                asV.subscribe(
                    consumer,
                    ActionConsumer3(
                        23,
                        FirmwareUpgradeHandler(ralnolixPresenterFour, 4)
                    )
                )
            }
        }
        // Runs after any completed download, whether or not an upgrade was marked.
        fragment.upgrading = false
    }
}
