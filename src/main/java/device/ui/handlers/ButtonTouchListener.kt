/*
 * Gives press feedback on one of three fragment buttons: alpha drops to half on touch-down and
 * returns to full on release or cancel. The index picks the button: 0 is the timer button, 1 is
 * the control button, and any other value is the sub-devices button.
 */
package device.ui.handlers

import android.view.MotionEvent
import android.view.View
import com.lorrotor.ralnolix.ui.fragment.device.HWG004WRF.HWG004WRFFragment

// Dims the pressed button while it is held down.
class ButtonTouchListener(val fragment: HWG004WRFFragment, val index: Int) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (index) {
            0 -> {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> fragment.btnTimer.setAlpha(0.5f)
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> fragment.btnTimer.setAlpha(1f)
                }
            }
            1 -> {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> fragment.btnCtrl.setAlpha(0.5f)
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> fragment.btnCtrl.setAlpha(1f)
                }
            }
            else -> {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> fragment.btnSubDevices.setAlpha(0.5f)
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> fragment.btnSubDevices.setAlpha(1f)
                }
            }
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still runs
        // after the alpha change.
        return false
    }

}
