/*
 * Expands or collapses the two correction sections of SecondSensorCorrectionFragment as an
 * accordion. caseIndex 0 acts on the temperature section and any other index on the illumination
 * section. Opening a section from GONE shows it, turns its chevron to 90 degrees, and hides the
 * other section with its chevron reset to 0, so these clicks never leave both open. Clicking an
 * open section collapses it. While canEdit is false, every click is ignored.
 */
package app.ui.callback

import android.view.View
import com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF.SecondSensorCorrectionFragment

class CorrectionSectionToggle(
    private val fragment: SecondSensorCorrectionFragment,
    private val caseIndex: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (caseIndex) {
            0 -> {
                if (fragment.canEdit) {
                    val visibility = fragment.rlTempCorrection.visibility
                    // A section that is INVISIBLE is left unchanged.
                    if (visibility != View.VISIBLE) {
                        if (visibility == View.GONE) {
                            fragment.rlTempCorrection.visibility = View.VISIBLE
                            fragment.ivChevron1.rotation = 90f
                            fragment.rlIlluminationCorrection.visibility = View.GONE
                            fragment.ivChevron2.rotation = 0f
                        }
                    } else {
                        // Collapsing leaves the other section untouched, so both sections may end
                        // up closed.
                        fragment.rlTempCorrection.visibility = View.GONE
                        fragment.ivChevron1.rotation = 0f
                    }
                }
            }

            else -> {
                if (fragment.canEdit) {
                    val visibility = fragment.rlIlluminationCorrection.visibility
                    // Same INVISIBLE rule as the temperature branch: only GONE and VISIBLE cause a
                    // change.
                    if (visibility != View.VISIBLE) {
                        if (visibility == View.GONE) {
                            fragment.rlIlluminationCorrection.visibility = View.VISIBLE
                            fragment.ivChevron2.rotation = 90f
                            fragment.rlTempCorrection.visibility = View.GONE
                            fragment.ivChevron1.rotation = 0f
                        }
                    } else {
                        fragment.rlIlluminationCorrection.visibility = View.GONE
                        fragment.ivChevron2.rotation = 0f
                    }
                }
            }
        }
    }
}
