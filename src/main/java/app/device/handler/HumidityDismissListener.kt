package app.device.handler

import android.content.DialogInterface
import com.lorrotor.ralnolix.ui.fragment.device.StartWateringHumidityFragment

/**
 * Re-enables the start/end-time TextViews when their pickers are
 * dismissed. Action code 0 = end-time (re-enables `tvDisableEndTime`),
 * any other = start-time (re-enables `tvDisableStartTime`).
 */
class HumidityDismissListener(
    private val fragment: StartWateringHumidityFragment,
    private val action: Int,
) : DialogInterface.OnDismissListener {
    /**
     * Runs however the picker closes, so the time field becomes clickable again even without a
     * selection.
     */
    override fun onDismiss(dialogInterface: DialogInterface?) {
        when (action) {
            0 -> {
                fragment.tvDisableEndTime.isEnabled = true
            }

            else -> {
                fragment.tvDisableStartTime.isEnabled = true
            }
        }
    }
}
