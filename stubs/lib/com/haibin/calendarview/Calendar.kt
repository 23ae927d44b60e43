// Stand-in for the calendar library's day value (the library is not served): one day of the
// Gregorian calendar with the marks ("schemes") a screen puts on it. Members as the app calls them.
package com.haibin.calendarview

import java.io.Serializable

class Calendar : Serializable, Comparable<Calendar> {
    var year = 0
    /** 1 to 12. */
    var month = 0
    var day = 0
    /** 0 = Sunday to 6 = Saturday. */
    var weekIndex = 0
    /** Whether the day lies in the month the view shows (grid cells of the months around do not). */
    var isInCurrentMonth = true
    var schemes: MutableList<Scheme>? = null

    class Scheme : Serializable

    fun addScheme(scheme: Scheme) {
        val list = schemes ?: ArrayList<Scheme>().also { schemes = it }
        list.add(scheme)
    }

    fun hasScheme(): Boolean = !schemes.isNullOrEmpty()

    val timeInMillis: Long
        get() = java.util.Calendar.getInstance().apply {
            clear()
            set(year, month - 1, day)
        }.timeInMillis

    /** Negative when this day is before [other], 0 on the same day, positive after. */
    fun compareWith(other: Calendar): Int = compareTo(other)

    override fun compareTo(other: Calendar): Int = key().compareTo(other.key())

    private fun key(): Int = year * 10000 + month * 100 + day

    override fun equals(other: Any?): Boolean = other is Calendar && other.key() == key()

    override fun hashCode(): Int = key()

    /** yyyyMMdd, the key of the scheme map. */
    override fun toString(): String = String.format("%04d%02d%02d", year, month, day)
}
