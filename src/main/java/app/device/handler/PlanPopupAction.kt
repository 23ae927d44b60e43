package app.device.handler

import android.view.View
import app.device3.DeviceCommandPresenter
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.fragment.device.PlanFragment
import com.lorrotor.ralnolix.ui.widget.dialog.RainDelaySelectDialog
import com.qmuiteam.qmui.widget.popup.QMUIBasePopup

/**
 * Click handler for the rain-delay popup of [PlanFragment]. The popup is
 * dismissed first; the action only runs when there are plans and a rain
 * delay can be set.
 *
 * Action codes:
 *  - 0 = open the rain-delay picker
 *  - other = clear the rain delay
 */
class PlanPopupAction(
    private val popup: QMUIBasePopup<*>,
    private val fragment: PlanFragment,
    private val action: Int,
) : (View) -> Unit {
    override fun invoke(v: View) {
        when (action) {
            0 -> {
                // Dismiss before the check so the popup closes even when no picker or command
                // follows.
                popup.dismiss()
                if (fragment.data.size > 0 && fragment.rainDelayAvailable) {
                    val builder = RainDelaySelectDialog.DialogBuilder(fragment.hostContext)
                    // The picked delay is passed to PlanFragmentHandler with action code 1.
                    builder.setOnItemClickListener(PlanFragmentHandler(fragment, 1))
                    builder.dialog.show()
                }
            }

            else -> {
                popup.dismiss()
                // Same guard as the picker branch. Without a current home the command is sent with
                // an empty home id.
                if (fragment.data.size > 0 && fragment.rainDelayAvailable) {
                    (fragment.presenter as DeviceCommandPresenter).sendDelay(
                        Business.mHome?.hid ?: "", "00000000",
                        null
                    )
                }
            }
        }
    }
}
