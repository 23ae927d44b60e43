// Stand-in for the calendar library's week-day header (the library is not served): a row the app
// subclasses; it is told the selected day and the first day of the week.
package com.haibin.calendarview

import android.content.Context
import android.widget.LinearLayout

open class WeekBar(context: Context) : LinearLayout(context) {
    /** [weekStart]: 1 = Sunday, 2 = Monday, 7 = Saturday. */
    open fun onDateSelected(calendar: Calendar, weekStart: Int) {}

    open fun onWeekStartChange(weekStart: Int) {}
}
