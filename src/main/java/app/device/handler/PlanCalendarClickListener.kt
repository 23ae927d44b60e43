package app.device.handler

import android.view.View
import com.lorrotor.ralnolix.ui.fragment.device.PlanCalendarFragment

/**
 * caseIndex 0 shows the previous month of the calendar view. Any other index shows the next one.
 */
class PlanCalendarClickListener(
    val fragment: PlanCalendarFragment,
    val caseIndex: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (caseIndex) {
            0 -> {
                val calendarView = fragment.calendarView
                calendarView.scrollToPre(false)
                return
            }

            else -> {
                val calendarView = fragment.calendarView
                calendarView.scrollToNext(false)
                return
            }

        }
    }
}
