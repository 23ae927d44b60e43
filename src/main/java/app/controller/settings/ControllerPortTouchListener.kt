/*
 * Gives the port screen's buttons press feedback: kinds 0 to 2 choose the continuous, mist and
 * plan buttons, and any other kind chooses statistics. Each branch returns false, so the touch is
 * not consumed and the view still handles its own clicks.
 */
package app.controller.settings

import android.view.MotionEvent
import android.view.View
import com.lorrotor.ralnolix.ui.fragment.device.HTV103FRF.ControllerPortFragment

class ControllerPortTouchListener(
    val fragment: ControllerPortFragment,
    val kind: Int,
) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (kind) {
            0 -> {
                when(event.action) {
                    MotionEvent.ACTION_DOWN ->{
                        // The button is dimmed to half opacity on press, and ACTION_UP or
                        // ACTION_CANCEL restores full opacity.
                        fragment.btnContinuous.alpha = 0.5f
                    }
                    // ACTION_CANCEL is included so that a press dragged off the button or taken by
                    // a parent still restores the alpha.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        fragment.btnContinuous.alpha = 1f
                    }
                }
                return false
            }
            1 -> {
                when(event.action) {
                    MotionEvent.ACTION_DOWN ->{
                        fragment.btnMist.alpha = 0.5f
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        fragment.btnMist.alpha = 1f
                    }
                }
                return false
            }
            2 -> {
                when(event.action) {
                    MotionEvent.ACTION_DOWN ->{
                        fragment.btnPlan.alpha = 0.5f
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        fragment.btnPlan.alpha = 1f
                    }
                }
                return false
            }
            else -> {
                // Any kind other than 0, 1 or 2 falls here, so an unexpected kind drives the
                // statistics button.
                when(event.action) {
                    MotionEvent.ACTION_DOWN ->{
                        fragment.btnStatistics.alpha = 0.5f
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        fragment.btnStatistics.alpha = 1f
                    }
                }
                return false
            }
        }
    }
}
