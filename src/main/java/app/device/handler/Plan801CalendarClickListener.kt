package app.device.handler

import android.view.View
import com.lorrotor.ralnolix.ui.fragment.device.Plan801CalendarFragment

/**
 * caseIndex 0 calls d() on the calendar view. Any other index calls c().
 */
class Plan801CalendarClickListener(
    val fragment: Plan801CalendarFragment,
    val caseIndex: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (caseIndex) {
            0 -> {
                val calendarView = fragment.mCalendarView
                calendarView.d()
                return
            }

            else -> {
                val calendarView = fragment.mCalendarView
                calendarView.c()
                return
            }

        }
    }
}
