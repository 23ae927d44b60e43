// Stand-in for the calendar library's date helpers (the library is not served).
package com.haibin.calendarview

object CalendarUtil {
    /** Days in [month] (1 to 12) of [year]. */
    @JvmStatic
    fun getMonthDaysCount(year: Int, month: Int): Int =
        java.util.Calendar.getInstance().apply {
            clear()
            set(year, month - 1, 1)
        }.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)

    /** 0 = Sunday to 6 = Saturday. */
    @JvmStatic
    fun getWeekIndex(year: Int, month: Int, day: Int): Int =
        java.util.Calendar.getInstance().apply {
            clear()
            set(year, month - 1, day)
        }.get(java.util.Calendar.DAY_OF_WEEK) - 1

    @JvmStatic
    fun newDay(year: Int, month: Int, day: Int): Calendar = Calendar().also {
        it.year = year
        it.month = month
        it.day = day
        it.weekIndex = getWeekIndex(year, month, day)
    }

    /** The day after [calendar]. */
    @JvmStatic
    fun nextDay(calendar: Calendar): Calendar {
        val next = java.util.Calendar.getInstance().apply {
            clear()
            set(calendar.year, calendar.month - 1, calendar.day)
            add(java.util.Calendar.DAY_OF_MONTH, 1)
        }
        return newDay(next.get(java.util.Calendar.YEAR), next.get(java.util.Calendar.MONTH) + 1, next.get(java.util.Calendar.DAY_OF_MONTH))
    }
}
