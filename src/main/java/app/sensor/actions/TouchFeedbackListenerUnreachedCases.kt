package app.sensor.actions

import android.view.MotionEvent
import android.view.View
import com.lorrotor.ralnolix.smartPlus.ui.fragment.SpHomeFragment

/** Kind 21 of TouchFeedbackListener: the room button of SpHomeFragment, which is missing and opened by nothing. */
class TouchFeedbackListenerUnreachedCases(val target: Any?, val kind: Int) {
    fun onTouch(v: View, event: MotionEvent): Boolean {
        when (kind) {
            21 -> return handleSpHomeTouch(v, event)
        }
        return false
    }

    private fun handleSpHomeTouch(v: View, event: MotionEvent): Boolean {
        val fragment = target as SpHomeFragment
        when (event.action) {
            MotionEvent.ACTION_DOWN -> fragment.btnManageRoom.alpha = 0.5f
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> fragment.btnManageRoom.alpha = 1.0f
        }
        return false
    }

}
