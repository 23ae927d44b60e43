/*
 * Callbacks for AddSubDeviceFragment's dialogs and its success navigation, chosen by action.
 * Action 3 builds a stop hint whose confirm button is wired to action 0. Action 0, like any
 * unlisted action, dismisses that dialog, cancels the running search and keeps the returned
 * Disposable in fragment.disposable. Action 2 is the success path reached through SubDeviceAddTask
 * action 3: it opens the new device's page or notifies the RN activity, then ends the whole
 * add-device flow.
 */
package sydaTra

import android.content.Context
import android.os.Bundle
import android.view.View
import app.device2.ProductModels
import app.device3.AddSubDevicePresenter
import app.dialog.InfoDialog
import app.text.UiHelpers as EventHelpers
import app.util2.AppUtils
import app.util2.LocaleText
import app.util2.StringKey
import com.aliyun.alink.linksdk.channel.gateway.a.GatewayHelper
import com.lorrotor.ralnolix.RalnolixApp
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.msg.Action
import com.lorrotor.ralnolix.ui.fragment.addDevice.addDeviceByScanCode.AddSubDeviceFragment
import com.lorrotor.ralnolix.ui.widget.dialog.HintDialog.DialogBuilder

// Dialog, UI-thread and click callbacks of AddSubDeviceFragment, selected by action
class SubDeviceDialogCallback(
    private val fragment: AddSubDeviceFragment,
    private val action: Int
) : Function1<Any, Unit> {
    override fun invoke(obj: Any) {
        when (action) {
            0 -> {
                // Dialog confirm - cancel search
                val dialog = obj as InfoDialog
                dialog.dismiss()
                // The cast throws ClassCastException if the fragment's presenter is not an
                // AddSubDevicePresenter.
                val presenter = fragment.getPresenter() as AddSubDevicePresenter
                fragment.disposable = presenter.cancelSearch(fragment.mainDeviceId, fragment.iotId)
            }
            1 -> {
                val dialog = obj as InfoDialog
                if (fragment.isUiAvailable) {
                    val activity = AppUtils.getBaseActivity(fragment)
                    // SubDeviceAddTask action 9 stops the countdown progress and finishes the
                    // hosting activity.
                    activity?.runOnUiThread(SubDeviceAddTask(fragment, 9))
                }
            }
            2 -> {
                // Navigate to device page after success
                val context = obj as Context
                val device = fragment.pendingDevice

                if (device != null) {
                    val main = Business.getMainDevice(fragment.mainDeviceId)
                    // If the main device has either of the two HTV143 thermostat model codes, the
                    // RN notification is sent instead of opening a device page; a missing main
                    // device counts as neither.
                    val isHtv143 = (main != null && main.modelCode == ProductModels.thermostatHtv143Wrfe.modelCode) ||
                            (main != null && main.modelCode == ProductModels.thermostatHtv143WrfeV7.modelCode)

                    if (isHtv143) {
                        val event = GatewayHelper.createEventMsg("RnActivity")
                        EventHelpers.setActionAndPost(event, Action.NOTIFY_RN_BOUND_SENSOR, event)
                    } else {
                        // Update mid if necessary
                        if (device.mid == null || device.mid!!.isEmpty()) {
                            // Only a null or empty mid is overwritten with mainDeviceId; an
                            // existing mid is kept.
                            device.mid = fragment.mainDeviceId
                        }

                        // Open device page
                        val bundle = Bundle()
                        bundle.putString("id", device.addrId)
                        bundle.putInt("port", 1)
                        bundle.putInt("pCode", device.pcode)
                        bundle.putBoolean("new_device", true)

                        val activity = AppUtils.getBaseActivity(fragment)
                        if (activity != null) {
                            // Nothing is opened when the fragment has no base activity, but the
                            // progress stop and flow teardown below still run.
                            AppUtils.openDeviceByModel(activity, device.pcode, device.modelCode, bundle)
                        }
                    }
                }

                // Runs whether or not a pending device existed, so the add flow closes even when
                // there is nothing to open.
                fragment.countDownProgress.stop()
                val app = RalnolixApp.instance
                app.finishAddDeviceActivities()
            }
            3 -> {
                // Show cancel hint dialog
                val view = obj as View
                val hintDialog = DialogBuilder(fragment.getHostContext())
                hintDialog.setConfirmButton(LocaleText.getText(StringKey.BUTTON_CONFIRM_TEXT), SubDeviceDialogCallback(fragment, 0))
                hintDialog.setMessage(LocaleText.getText(StringKey.ADD_DEVICE_STOP_HINT))
                // The dialog is stored in fragment.dialog before it is shown, which replaces any
                // earlier reference held there.
                val dialog = hintDialog.create(false)
                fragment.dialog = dialog
                dialog.show()
            }
            else -> {
                // Dialog confirm - cancel search
                val dialog = obj as InfoDialog
                dialog.dismiss()
                val presenter = fragment.getPresenter() as AddSubDevicePresenter
                fragment.disposable = presenter.cancelSearch(fragment.mainDeviceId, fragment.iotId)
            }
        }
    }
}
