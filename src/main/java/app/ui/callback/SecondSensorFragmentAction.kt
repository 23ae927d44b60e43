/*
 * Handles the view clicks of SecondSensorFragment, chosen by caseIndex: 0 goes back, 1 opens
 * SecondSensorSettingsFragment, and any other index starts ChartWebActivity. Both forward paths
 * carry the same two values, deviceId under "MID" and subIndex under "addr". The fragment receives
 * them directly as its arguments, while the activity gets them in a Bundle nested under the "data"
 * extra.
 */
package app.ui.callback

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lorrotor.ralnolix.ui.activity.ChartWebActivity
import com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF.SecondSensorFragment
import com.lorrotor.ralnolix.ui.fragment.device.HCS021FRF.SecondSensorSettingsFragment

class SecondSensorFragmentAction(
    private val fragment: SecondSensorFragment,
    private val caseIndex: Int,
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        // The cast runs before the branch, so every case, even going back, throws unless it is
        // given a View.
        p1 as View
        when (caseIndex) {
            0 -> {
                fragment.goBack()
            }

            1 -> {
                // Inside apply, this is the Bundle, so the also block hands that same Bundle to
                // the new fragment as its arguments.
                Bundle().apply {
                    putString("MID", fragment.deviceId)
                    putInt("addr", fragment.subIndex)
                    fragment.startFragment(
                        SecondSensorSettingsFragment().also { it.arguments = this }
                    )
                }
            }

            else -> {
                val startIntent =
                    Intent(fragment.hostContext, ChartWebActivity::class.java).apply {
                        putExtra("data", Bundle().apply {
                            putString("MID", fragment.deviceId)
                            putInt("addr", fragment.subIndex)
                        })
                    }
                fragment.startActivity(startIntent)
            }
        }
    }
}
