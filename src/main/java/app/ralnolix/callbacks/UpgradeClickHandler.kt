/*
 * Handles three events of the firmware screen in one class, chosen by kind: 0 is back navigation,
 * 1 is the upgrade button, and any other value reports an error. For kind 1 it checks that an
 * upgrade is allowed, then checks the device mode, a non-empty update info and a connection type
 * of 3. It then requests the upgrade file through the presenter's client, routing results to
 * ActionDispatcher and errors to FirmwareUpgradeHandler. After that it switches the screen into
 * its updating state and posts an upgrade-open event. The upgrading flag it sets is what kind 0
 * checks before leaving, and DownloadProgressCallback clears it.
 */
package app.ralnolix.callbacks

import android.content.Context
import android.view.View
import app.base.EmptyMarkerAo
import app.device3.ActionConsumer3
import app.device3.FirmwareUpgradeHandler
import app.device3.RalnolixPresenterFour
import app.gateway.ViewHelpers
import app.text.UiHelpers
import app.text2.ViewUtils
import app.action.ActionDispatcher
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.api.http.RxScheduler
import com.lorrotor.ralnolix.base.BaseMvpFragment
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BleControllerFirmwareFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog

class UpgradeClickHandler(
    val fragment: BleControllerFirmwareFragment,
    val kind: Int
) : Function1<Any, Unit> {

    override fun invoke(arg: Any) {
        // Kinds 0 and 1 cast the argument to View and the other kinds cast it to Context, so
        // passing the wrong type throws ClassCastException.
        when (kind) {
            0 -> {
                val view = arg as View
                val index = BleControllerFirmwareFragment.ZERO
                // While an upgrade runs, leaving the screen is blocked with a confirm-only hint
                // dialog instead of navigating back.
                if (fragment.upgrading) {
                    val builder = HintDialog.DialogBuilder(fragment.hostContext)
                    builder.setTitle("")
                    builder.setContent(LocaleText.getText(StringKey.BLE_UPDATING_HINT))
                    ViewHelpers.showHintDialog(StringKey.BUTTON_CONFIRM_TEXT, builder, false)
                } else {
                    fragment.navigateBack()
                }
            }

            1 -> {
                val view = arg as View
                val zero = BleControllerFirmwareFragment.ZERO
                // When an upgrade is not allowed, the click does nothing and shows no message.
                if (fragment.canUpgrade()) {
                    var targetModelCode: Int
                    var mainDeviceDid: String?
                    if ((fragment.mainDevice != null && fragment.mainDevice!!.modelCode == 0) || fragment.isGateway()) {
                        val str = fragment.updateInfo
                        if (str != null && str.isNotEmpty()) {
                            // A gateway upgrades its main device; otherwise the sub device is the
                            // target. The non-null assertions throw NullPointerException if the
                            // chosen device is missing.
                            if (fragment.isGateway()) {
                                val mainDevice = fragment.mainDevice
                                val modelCode = mainDevice!!.modelCode
                                val mainDevice2 = fragment.mainDevice
                                mainDeviceDid = mainDevice2?.did
                                targetModelCode = modelCode
                            } else {
                                val subDevice = fragment.subDevice
                                val subModelCode = subDevice!!.modelCode
                                val subDevice2 = fragment.subDevice
                                mainDeviceDid = subDevice2?.did
                                targetModelCode = subModelCode
                            }

                            val devicePanel = fragment.devicePanel
                            // Only connection type 3 proceeds; a missing panel or any other type
                            // only shows a toast and leaves the UI unchanged.
                            if (devicePanel == null || devicePanel.isConnType != 3) {
                                AppUtils.showToast(LocaleText.getText(StringKey.BLE_UPDATE_ERR_8))
                            } else {
                                val presenter = fragment.presenter
                                val ralnolixPresenterFour = presenter as RalnolixPresenterFour
                                val updateInfo = fragment.updateInfo
                                if (updateInfo!!.length > 0) {
                                    val obsLocalIoMainLocal =
                                        ralnolixPresenterFour.ralnolixClient.getSubDeviceUpgradeFile(
                                            updateInfo
                                        ).compose(RxScheduler.Obs_local_io_main())

                                    val asV =
                                        obsLocalIoMainLocal.`as`(((ralnolixPresenterFour.mView as EmptyMarkerAo) as BaseMvpFragment<*>).bindAutoDispose())

                                    // The target model code chosen above goes to ActionDispatcher,
                                    // together with the value 10 and the presenter.
                                    val actionDispatcher =
                                        ActionDispatcher(targetModelCode, 10, ralnolixPresenterFour)

                                    asV.subscribe(
                                        ActionConsumer3(28, actionDispatcher),
                                        ActionConsumer3(
                                            20,
                                            FirmwareUpgradeHandler(ralnolixPresenterFour, 1)
                                        )
                                    )
                                } else {
                                    // On this branch the fragment gets onUpgradeFailed(2), yet the
                                    // updating UI below is still applied.
                                    Logger2.instance.logError(ralnolixPresenterFour.tag, "upgrade filePath is empty")
                                    val attachedView = ralnolixPresenterFour.mView as EmptyMarkerAo?
                                    if (attachedView != null) {
                                        (attachedView as BleControllerFirmwareFragment).onUpgradeFailed(2)
                                    }
                                }
                                // These UI changes run right after subscribing, so the screen
                                // shows the updating state before any result arrives.
                                fragment.btnUpgrade.isEnabled = false
                                fragment.btnUpgrade.text = LocaleText.getText(StringKey.UPDATING_TEXT)
                                fragment.tvUpgradeState.text =
                                    LocaleText.getText(StringKey.UPDATING_TEXT) + "..."
                                ViewUtils.applyLevel1TitleFont(fragment.tvUpgradeState)
                                fragment.tvErrorMsg.visibility = View.GONE
                                fragment.commonProgress.visibility = View.VISIBLE
                                fragment.ivUpgrade.visibility = View.GONE
                                // Setting this flag makes back presses show the hint and lets
                                // DownloadProgressCallback run its completion work.
                                fragment.upgrading = true
                                // The event is tied to the device id chosen above, which is the
                                // main device for a gateway and the sub device otherwise.
                                val eventMsg = GatewayHelper.createEventMsg(mainDeviceDid)
                                UiHelpers.setActionAndPost(eventMsg, Action.BLE_RECEIVER_UPGRADE_OPEN, eventMsg)
                            }
                        } else {
                            AppUtils.showToast(LocaleText.getText(StringKey.BLE_UPDATE_ERR_2))
                        }
                    } else {
                        // Reached when the device is neither a gateway nor a main device with
                        // model code 0.
                        Logger2.instance.logInfo(fragment.logTag, "模式错误")
                        AppUtils.showToast(LocaleText.getText(StringKey.UNKNOWN_ERROR))
                    }
                }
            }

            else -> {
                // Any kind other than 0 or 1 shows upgrade error 5 on the fragment.
                val view = arg as Context
                val zero = BleControllerFirmwareFragment.ZERO
                fragment.showUpgradeError(LocaleText.getText(StringKey.BLE_UPDATE_ERR_5))

            }
        }
    }
}
