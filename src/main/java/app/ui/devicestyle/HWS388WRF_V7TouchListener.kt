/*
 * Dims tvDevices (type 0) or tvHistory (any other type) to half opacity while pressed and restores
 * full opacity on release or cancel.
 */
package app.ui.devicestyle

import android.view.MotionEvent
import android.view.View

import com.lorrotor.ralnolix.ui.fragment.device.HWS388WRF_V7.HWS388WRF_V7Fragment

internal class HWS388WRF_V7TouchListener(val fragment: HWS388WRF_V7Fragment, val type: Int) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (type) {
            0 -> {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> { fragment.tvDevices.alpha = 0.5f }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> { fragment.tvDevices.alpha = 1f }
                }
            }

            else -> {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> { fragment.tvHistory.alpha = 0.5f }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> { fragment.tvHistory.alpha = 1f }
                }
            }
        }
        // Returning false leaves the touch unconsumed, so the view's own click handling still
        // runs.
        return false
    }
}
