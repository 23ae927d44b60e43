package app.dialog

import android.view.View
import app.util.ByteUtils
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BlePlanSeasonFragment
import com.lorrotor.ralnolix.ui.widget.dialog.PercentSelectDialog

/**
 * Action 0 only closes. Any other action writes the chosen percent into the plan bytes at index
 * listener.len, rebuilds planValue from those bytes and refreshes the plan.
 */
class PercentSelectAction(
    private val dialog: PercentSelectDialog,
    private val action: Int
) : Function1<View, Unit> {
    override fun invoke(v: View) {
        when (action) {
            0 -> {
                PercentSelectDialog.NONE
                dialog.dismiss()
            }
            else -> {
                PercentSelectDialog.NONE
                val listener = dialog.valueListener
                // Without a listener the dialog closes and the plan stays unchanged.
                if (listener != null) {
                    val value = dialog.selectedPercent
                    val payload = listener.values as BlePlanSeasonFragment
                    // toByte keeps the low 8 bits, so values above 127 are stored as negative
                    // bytes. For example, 200 becomes -56.
                    payload.planBytes!![listener.len] = value.toByte()
                    payload.planValue = ByteUtils.fromBytes(payload.planBytes!!)
                    payload.refreshPlan()
                }
                dialog.dismiss()
            }
        }
    }
}
