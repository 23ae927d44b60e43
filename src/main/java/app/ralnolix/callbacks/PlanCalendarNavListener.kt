/*
 * Moves the plan calendar one page with animation: backward for mode 0 and forward for any other
 * mode.
 */
package app.ralnolix.callbacks

import android.view.View
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BlePlanCalendarFragment

class PlanCalendarNavListener(private val fragment: BlePlanCalendarFragment, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (mode) {
            0 -> fragment.mCalendarView.scrollToPre(true)
            else -> fragment.mCalendarView.scrollToNext(true)
        }
    }
}
