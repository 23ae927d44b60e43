package app.action

import android.view.MotionEvent
import android.view.View
import com.lorrotor.ralnolix.ui.fragment.device.HIS019WRF_V3.HIS019WRF_V3Fragment

/**
 * Pressed-state feedback for the tabs of [HIS019WRF_V3Fragment]:
 * alpha 0.5 on ACTION_DOWN, alpha 1 on ACTION_UP or ACTION_CANCEL.
 *
 * [type] values:
 *   0 = devices tab
 *   else = history tab
 */
class ControllerTabTouchListener(
    private val page: HIS019WRF_V3Fragment,
    private val type: Int,
) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (type) {
            0 -> {
                // Only DOWN, UP and CANCEL change the alpha; any other action leaves it as it is.
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> page.devicesText.alpha = 0.5f
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> page.devicesText.alpha = 1f
                }
            }
            else -> {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> page.historyText.alpha = 0.5f
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> page.historyText.alpha = 1f
                }
            }
        }
        // Returning false leaves the event unconsumed, so the view's click handling still runs.
        return false
    }
}
