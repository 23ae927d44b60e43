/*
 * Dims one of two fragment buttons to half opacity while pressed and restores full opacity on
 * release or cancel, with actionId choosing the button.
 */
package app.ui.portcontrol

import android.view.MotionEvent
import android.view.View
import com.lorrotor.ralnolix.ui.fragment.device.HTV113FRF_V4.HTV113FRF_V4PortFragment

/**
 * [HTV113FRF_V4PortFragment] 内联 OnTouchListener 的统一类。
 */
internal class PortTouchHandler(
    private val fragment: HTV113FRF_V4PortFragment,
    private val actionId: Int,
) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        when (actionId) {
            // Only actionId 0 touches btnContinuous; move events leave the alpha unchanged.
            OPEN_VALVE_CONTINUOUSLY -> {
                with(fragment) {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            btnContinuous.alpha = 0.5f
                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            btnContinuous.alpha = 1.0f
                        }
                    }
                }
            }
            else -> {
                with(fragment) {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            btnPlan.alpha = 0.5f
                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            btnPlan.alpha = 1.0f
                        }
                    }
                }
            }
        }


        // Returning false leaves the event unconsumed, so the view's own touch handling still runs
        // and its click listener fires after this visual feedback.
        return false
    }

    companion object {
        const val OPEN_VALVE_CONTINUOUSLY = 0
        const val OPEN_VALVE_PLAN = 1
    }
}
