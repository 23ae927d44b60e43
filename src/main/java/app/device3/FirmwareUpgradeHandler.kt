/*
 * Turns the results of firmware update requests into changes on the presenter's view, choosing one
 * branch by the kind fixed at construction. Error kinds cast the input to Throwable and show the
 * server's display message for an ApiException, or log it and show a generic unknown error text.
 * They differ in whether they hide the loading dialog first and whether they also put the fragment
 * in its upgrade error state. Kinds 0 and 6 read an update response and pass the new version and
 * file URL to the firmware fragment. Kind 2 starts a progress timer and then posts the upgrade
 * command on the event bus.
 */
package app.device3

import org.greenrobot.eventbus.EventBus

import app.device.FirmwareTask
import app.device.hcs008frf.TimerThread
import app.ralnolix.callbacks.UpgradeProgressHelper
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.http.exception.ApiException
import com.lorrotor.ralnolix.api.http.response.SoftUpdateResponse
import com.lorrotor.ralnolix.api.http.response.base.Optional
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.msg.EventMsg
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BleControllerFirmwareFragment

class FirmwareUpgradeHandler(private val owner: RalnolixPresenterFour, private val kind: Int) : (Any?) -> Unit {

    override fun invoke(p: Any?) {
        when (kind) {
            1 -> {
                // The cast throws ClassCastException for anything that is not a Throwable, while a
                // null view yields null from the nullable cast, so every UI call below is skipped.
                p as Throwable
                (owner.view as BaseMvpFragment<*>?)?.hideLoading()
                if (p is ApiException) {
                    (owner.view as BaseMvpFragment<*>?)?.showErrorMessage(p.displayMessage)
                } else {
                    GatewayHelper.logThrowable(p, Logger2, owner.tag)
                    (owner.view as BaseMvpFragment<*>?)?.showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                }
                (owner.view as BleControllerFirmwareFragment?)?.showUpgradeError(1)
            }

            2 -> {
                p as Boolean

                (owner.view as BleControllerFirmwareFragment?)?.let {
                    // The bar starts at 0.1 before any progress report comes in.
                    it.commonProgress.percent = 0.1f
                    // An earlier timer thread is interrupted and dropped before the new one
                    // replaces it, so starting again does not leave the old timer running.
                    it.upgradeThread?.interrupt()
                    it.upgradeThread = null
                    it.upgradeThread = TimerThread(FirmwareTask(it, 1))
                    it.upgradeThread?.start()

                    val eventMsg = EventMsg().apply {
                        target = "BleService"
                        action = Action.BLE_EVENT_UPGRADE_DEVICE
                        // A gateway upgrade targets the main device id and anything else targets
                        // the sub device id; either is null when that device is absent.
                        data1 = if (it.isGateway()) it.mainDevice?.did else it.subDevice?.did
                        data3 = it.newVersion
                        data2 = UpgradeProgressHelper(it)
                    }
                    // The post comes after the timer has started, so the timer is already running
                    // when the service receives the command.
                    EventBus.getDefault().post(eventMsg)
                }
            }

            // Like kind 5, but the loading dialog is left as it is.
            3 -> {
                p as Throwable
                if (p is ApiException) {
                    (owner.view as BaseMvpFragment<*>?)?.showErrorMessage(p.displayMessage)
                } else {
                    GatewayHelper.logThrowable(p, Logger2, owner.tag)
                    (owner.view as BaseMvpFragment<*>?)?.showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                }
            }

            // Kind 4 shows no toast and does not hide the loading dialog. It logs every
            // throwable it receives.
            4 -> {
                p as Throwable
                GatewayHelper.logThrowable(p, Logger2, owner.tag)
            }

            5 -> {
                p as Throwable
                (owner.view as BaseMvpFragment<*>?)?.hideLoading()
                if (p is ApiException) {
                    (owner.view as BaseMvpFragment<*>?)?.showErrorMessage(p.displayMessage)
                } else {
                    GatewayHelper.logThrowable(p, Logger2, owner.tag)
                    (owner.view as BaseMvpFragment<*>?)?.showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                }
            }

            6 -> {
                p as Optional<*>
                (owner.view as BaseMvpFragment<*>?)?.hideLoading()
                val result = p.getIncludeNull() as SoftUpdateResponse?
                val newVersion = result?.info?.versionName?.takeIf { it.isNotEmpty() } ?: ""
                val url = result?.info?.fileUrl ?: ""
                (owner.view as BleControllerFirmwareFragment?)?.setNewVersion(newVersion, url)
            }

            // Same handling as kind 6.
            0 -> {
                p as Optional<*>
                (owner.view as BaseMvpFragment<*>?)?.hideLoading()
                val result = p.getIncludeNull() as SoftUpdateResponse?
                val newVersion = result?.info?.versionName?.takeIf { it.isNotEmpty() } ?: ""
                val url = result?.info?.fileUrl ?: ""
                (owner.view as BleControllerFirmwareFragment?)?.setNewVersion(newVersion, url)
            }

            else -> {

                // Same as kind 5: the loading dialog is hidden, then the error is shown.
                p as Throwable
                (owner.view as BaseMvpFragment<*>?)?.hideLoading()
                if (p is ApiException) {
                    (owner.view as BaseMvpFragment<*>?)?.showErrorMessage(p.displayMessage)
                } else {
                    GatewayHelper.logThrowable(p, Logger2, owner.tag)
                    (owner.view as BaseMvpFragment<*>?)?.showErrorMessage(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                }
            }
        }
    }
}
