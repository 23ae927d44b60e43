/*
 * Expands or collapses one port section of the settings fragment on each click. A visible content
 * view is set to GONE with its chevron at 0 degrees, and a gone one is made VISIBLE with its
 * chevron at 90 degrees. position 0 to 2 select sections 1 to 3, and anything else selects section
 * 4. The listener keeps no state of its own; each click reads the section's current visibility
 * from the fragment's views.
 */
package app.controller.callbacks

import android.view.View

import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerSettingsFragment

class SectionToggleListener(
    private val fragment: TiCoreControllerSettingsFragment,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (position) {
            0 -> {
                // There is no INVISIBLE branch, so a section set INVISIBLE elsewhere ignores
                // clicks.
                when (fragment.llContent1.visibility) {
                    View.VISIBLE -> {
                        // Rotation is set absolutely rather than added, so repeated clicks
                        // alternate between 0 and 90 without drifting.
                        fragment.iv1Chevron1.rotation = 0f
                        fragment.llContent1.visibility = View.GONE
                    }
                    View.GONE -> {
                        fragment.iv1Chevron1.rotation = 90f
                        fragment.llContent1.visibility = View.VISIBLE
                    }
                }
            }

            1 -> {
                // Unlike the first section's llContent1, the sections from here on use
                // portNContent views.
                when (fragment.port2Content.visibility) {
                    View.VISIBLE -> {
                        fragment.iv2Chevron1.rotation = 0f
                        fragment.port2Content.visibility = View.GONE
                    }
                    View.GONE -> {
                        fragment.iv2Chevron1.rotation = 90f
                        fragment.port2Content.visibility = View.VISIBLE
                    }
                }
            }

            2 -> {
                when (fragment.port3Content.visibility) {
                    View.VISIBLE -> {
                        fragment.iv3Chevron1.rotation = 0f
                        fragment.port3Content.visibility = View.GONE
                    }
                    View.GONE -> {
                        fragment.iv3Chevron1.rotation = 90f
                        fragment.port3Content.visibility = View.VISIBLE
                    }
                }
            }

            else -> {
                when (fragment.port4Content.visibility) {
                    View.VISIBLE -> {
                        fragment.iv4Chevron1.rotation = 0f
                        fragment.port4Content.visibility = View.GONE
                    }
                    View.GONE -> {
                        fragment.iv4Chevron1.rotation = 90f
                        fragment.port4Content.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}
