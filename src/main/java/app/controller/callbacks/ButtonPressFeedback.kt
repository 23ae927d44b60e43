/*
 * Dims one of three fragment buttons to half opacity while a finger is down on it and restores
 * full opacity when the finger lifts. The constructor's mode picks the button: 0 for
 * btnContinuous, 1 for btnPlan, and any other value for btnRainDelay. Each branch changes only the
 * alpha of its own button.
 */
package app.controller.callbacks

import android.view.MotionEvent
import android.view.View

import com.lorrotor.ralnolix.ui.fragment.device.HTV0537FRF.TiCoreControllerPortFragment

// 按下时按钮半透明，抬起时恢复
class ButtonPressFeedback(private val fragment: TiCoreControllerPortFragment, private val mode: Int) :
    View.OnTouchListener {
    /**
     * Action 0 is MotionEvent.ACTION_DOWN and 1 is ACTION_UP, so other actions such as moves leave
     * the alpha as it is. Returning false leaves the event unconsumed, so the view's own click
     * handling still runs after the alpha change.
     */
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        when (mode) {
            0 -> {
                val Action = event.action
                if (Action != 0) {
                    if (Action == 1) {
                        fragment.btnContinuous.alpha = 1.0F
                    }
                } else {
                    fragment.btnContinuous.alpha = 0.5F
                }
            }

            1 -> {
                val Action2 = event.action
                if (Action2 != 0) {
                    if (Action2 == 1) {
                        fragment.btnPlan.alpha = 1.0F
                    }
                } else {
                    fragment.btnPlan.alpha = 0.5F
                }
            }

            else -> {
                val Action3 = event.action
                if (Action3 != 0) {
                    if (Action3 == 1) {
                        fragment.btnRainDelay.alpha = 1.0F
                    }
                } else {
                    fragment.btnRainDelay.alpha = 0.5F
                }
            }
        }
        return false
    }
}
