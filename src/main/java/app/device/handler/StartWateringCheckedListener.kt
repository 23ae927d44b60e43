/*
 * Reacts to checkbox changes on the start-watering humidity screen. With kind 0, the slider and
 * the disable-time checkbox follow the new checked state, and the duration picker collapses when
 * the box is unchecked. Any other kind only vibrates and redraws the fragment's UI.
 */
package app.device.handler

import android.view.View
import android.widget.CompoundButton
import app.util2.AppUtils
import com.lorrotor.ralnolix.ui.fragment.device.StartWateringHumidityFragment

class StartWateringCheckedListener (
    private val fragment: StartWateringHumidityFragment,
    private val kind: Int
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(
        view: CompoundButton,
        isChecked: Boolean
    ) {
        when (kind) {
            0 -> {
                fragment.slider.isEnabled = isChecked
                fragment.cbDisableTime.isEnabled = isChecked
                AppUtils.vibrate2(fragment.hostContext)
                // Unchecking also hides the duration picker and turns its arrow back to 0 degrees,
                // so the row shows as collapsed.
                if (!isChecked) {
                    fragment.dpDuration.visibility = View.GONE
                    fragment.ivDurationArrow.rotation = 0f

                }
            }
            else -> {
                AppUtils.vibrate2(fragment.hostContext)
                fragment.refreshUi()
            }
        }
    }
}
