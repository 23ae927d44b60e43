package app.ui2

import android.view.MotionEvent
import android.view.View
import com.lorrotor.ralnolix.ui.fragment.device.HWS019WRF_V2.HWS019WRF_V2Fragment

/**
 * Dims the devices tab or the history tab while it is pressed.
 */
class TabTouchListener(
    private val fragment: HWS019WRF_V2Fragment,
    private val kind: Int,
) : View.OnTouchListener {
    /**
     * Action 0 is ACTION_DOWN and 1 is ACTION_UP. Kind 0 affects tvDevices and other kinds affect
     * tvHistory. ACTION_CANCEL restores alpha like ACTION_UP. All other actions leave alpha as it is.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (this.kind) {
            0 -> {
                val action = event.action
                if (action == MotionEvent.ACTION_DOWN) {
                    this.fragment.tvDevices.alpha = 0.5f
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    this.fragment.tvDevices.alpha = 1.0f
                }
            }
            else -> {
                val action = event.action
                if (action == MotionEvent.ACTION_DOWN) {
                    this.fragment.tvHistory.alpha = 0.5f
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    this.fragment.tvHistory.alpha = 1.0f
                }
            }
        }
        // The event is never consumed, so the view's own click handling still runs.
        return false
    }
}
