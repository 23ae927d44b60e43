/*
 * Gives press feedback to the two buttons of the device fragment by setting the touched button's
 * alpha to 0.5 on press and back to 1.0 on release or cancel.
 */
package app.dispatch

import android.view.MotionEvent
import android.view.View
import com.lorrotor.ralnolix.ui.fragment.device.HCS003FRF.HCS003FRFFragment

// index 0 dims the control button while pressed, any other index the timer button
class ButtonTouchListener(
    val fragment: HCS003FRFFragment,
    val index: Int,
) : View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        when (index) {
            0 -> when (event.action) {
                MotionEvent.ACTION_DOWN -> fragment.btnCtrl.alpha = 0.5f
                // Restoring on ACTION_CANCEL as well keeps the button from staying dimmed when the
                // gesture is interrupted before a release.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> fragment.btnCtrl.alpha = 1.0f
            }
            else -> when (event.action) {
                MotionEvent.ACTION_DOWN -> fragment.btnTimer.alpha = 0.5f
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> fragment.btnTimer.alpha = 1.0f
            }
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still runs
        // after the alpha change.
        return false
    }
}
