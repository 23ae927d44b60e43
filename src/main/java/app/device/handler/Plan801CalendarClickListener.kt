package app.device.handler

import android.view.View
import com.lorrotor.ralnolix.ui.fragment.device.Plan801CalendarFragment

/**
 * caseIndex 0 shows the previous month of the calendar view. Any other index shows the next one.
 */
class Plan801CalendarClickListener(
    val fragment: Plan801CalendarFragment,
    val caseIndex: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (caseIndex) {
            0 -> {
                val calendarView = fragment.mCalendarView
                calendarView.scrollToPre(false)
                return
            }

            else -> {
                val calendarView = fragment.mCalendarView
                calendarView.scrollToNext(false)
                return
            }

        }
    }
}
