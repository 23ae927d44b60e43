/*
 * Handles clicks for PlanCalendarFragment. caseIndex 0 goes back, and any other index scrolls the
 * calendar view to the fragment's currentDate, passing true as the last argument.
 */
package app.device.handler

import android.view.View
import com.lorrotor.ralnolix.bean.T4Date
import com.lorrotor.ralnolix.ui.fragment.device.PlanCalendarFragment

class PlanCalendarHandler(
    val fragment: PlanCalendarFragment,
    val caseIndex: Int,
) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        // Every index needs a View, although the value is unused afterwards; anything else throws
        // ClassCastException.
        value as View
        when (caseIndex) {
        0 -> {
            fragment.goBack()
            return
        }

        else -> {
            val calendarView = fragment.calendarView
            val date: T4Date = fragment.currentDate
            calendarView.scrollToCalendar(date.year, date.month, date.date, true)
            return
        }

        }
    }
}
