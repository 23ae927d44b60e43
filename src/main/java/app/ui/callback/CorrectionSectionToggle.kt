package app.ui.callback

import android.view.View
import com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF.SecondSensorCorrectionFragment

/**
 * Works as an accordion. Case 0 toggles the temperature section and any other index toggles the
 * illumination section. Opening one section collapses the other.
 */
class CorrectionSectionToggle(
    private val fragment: SecondSensorCorrectionFragment,
    private val caseIndex: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (caseIndex) {
            0 -> {
                // Taps do nothing while canEdit is false.
                if (fragment.canEdit) {
                    val visibility = fragment.rlTempCorrection.visibility
                    // 0 is View.VISIBLE and 8 is View.GONE. A section that is INVISIBLE (4) is
                    // left unchanged.
                    if (visibility != 0) {
                        if (visibility == 8) {
                            fragment.rlTempCorrection.visibility = 0
                            // The chevron turns 90 degrees while its section is open and goes back
                            // to 0 when closed.
                            fragment.ivChevron1.rotation = 90f
                            fragment.rlIlluminationCorrection.visibility = 8
                            fragment.ivChevron2.rotation = 0f
                        }
                    } else {
                        fragment.rlTempCorrection.visibility = 8
                        fragment.ivChevron1.rotation = 0f
                    }
                }
            }

            else -> {
                if (fragment.canEdit) {
                    val visibility = fragment.rlIlluminationCorrection.visibility
                    if (visibility != 0) {
                        if (visibility == 8) {
                            fragment.rlIlluminationCorrection.visibility = 0
                            fragment.ivChevron2.rotation = 90f
                            fragment.rlTempCorrection.visibility = 8
                            fragment.ivChevron1.rotation = 0f
                        }
                    } else {
                        fragment.rlIlluminationCorrection.visibility = 8
                        fragment.ivChevron2.rotation = 0f
                    }
                }
            }
        }
    }
}
