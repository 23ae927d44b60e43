/*
 * Handles the plan calendar's clicks: mode 0 leaves the screen, and any other mode scrolls the
 * calendar back to the fragment's current date with animation.
 */
package app.ralnolix.callbacks

import android.view.View
import com.lorrotor.ralnolix.ui.fragment.device.HTV124B.BlePlanCalendarFragment

class PlanCalendarClickHandler(private val fragment: BlePlanCalendarFragment, private val mode: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        (p1 as View)
        when (mode) {
            0 -> fragment.navigateBack()
            else -> {
                // The month is passed as stored in currentDate, with no offset applied here.
                val calendarView = fragment.mCalendarView
                val date = fragment.currentDate
                calendarView.scrollToCalendar(date.year, date.month, date.date, true)
            }
        }
    }
}
