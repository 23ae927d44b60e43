// Stand-in for the calendar library's month calendar (the library is not served). A week-day header
// and a month grid over a range of months; one selected day; marked ("scheme") days; listeners for a
// selected day and a shown month. The layout names the app's grid and header classes with the
// attributes month_view and week_bar_view (class names, built with their Context constructor).
package com.haibin.calendarview

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.LinearLayout

class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnCalendarSelectListener {
        fun onCalendarOutOfRange(calendar: Calendar)

        fun onCalendarSelect(calendar: Calendar, isClick: Boolean)
    }

    fun interface OnMonthChangeListener {
        fun onMonthChange(year: Int, month: Int)
    }

    private val monthView: MonthView
    private val weekBar: WeekBar?
    private var selectListener: OnCalendarSelectListener? = null
    private var monthChangeListener: OnMonthChangeListener? = null
    private var minYear = 1971
    private var minMonth = 1
    private var maxYear = 2055
    /** Shown month. */
    var curYear: Int
        private set
    var curMonth: Int
        private set
    var selectedCalendar: Calendar
        private set
    var schemeDates: Map<String, Calendar> = emptyMap()
        private set

    init {
        orientation = VERTICAL
        val ns = "http://schemas.android.com/apk/res-auto"
        monthView = create(attrs?.getAttributeValue(ns, "month_view")) ?: PlainMonthView(context)
        weekBar = create(attrs?.getAttributeValue(ns, "week_bar_view"))
        weekBar?.let { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)) }
        addView(monthView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        monthView.owner = this
        val today = today()
        curYear = today.year
        curMonth = today.month
        selectedCalendar = today
        weekBar?.onWeekStartChange(1)
        weekBar?.onDateSelected(today, 1)
        fillMonth()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> create(className: String?): T? =
        className?.let { Class.forName(it).getConstructor(Context::class.java).newInstance(context) as T }

    fun setOnCalendarSelectListener(listener: OnCalendarSelectListener?) {
        selectListener = listener
    }

    fun setOnMonthChangeListener(listener: OnMonthChangeListener?) {
        monthChangeListener = listener
    }

    /** Months from [minYear]/[minMonth] to the end of [maxYear] can be shown. */
    fun setRange(minYear: Int, minMonth: Int, maxYear: Int) {
        this.minYear = minYear
        this.minMonth = minMonth
        this.maxYear = maxYear
    }

    /** Marks the days whose key (Calendar.toString()) is in [dates] with those entries' schemes. */
    fun setSchemeDate(dates: Map<String, Calendar>) {
        schemeDates = dates
        monthView.invalidate()
    }

    fun scrollToCurrent(smoothScroll: Boolean) {
        val today = today()
        scrollToCalendar(today.year, today.month, today.day, smoothScroll)
    }

    fun scrollToNext(smoothScroll: Boolean) {
        val next = if (curMonth == 12) CalendarUtil.newDay(curYear + 1, 1, 1) else CalendarUtil.newDay(curYear, curMonth + 1, 1)
        scrollToCalendar(next.year, next.month, next.day, smoothScroll)
    }

    fun scrollToPre(smoothScroll: Boolean) {
        val pre = if (curMonth == 1) CalendarUtil.newDay(curYear - 1, 12, 1) else CalendarUtil.newDay(curYear, curMonth - 1, 1)
        scrollToCalendar(pre.year, pre.month, pre.day, smoothScroll)
    }

    /** Shows the month of the day and selects it; a day outside the range is reported and not shown. */
    fun scrollToCalendar(year: Int, month: Int, day: Int, smoothScroll: Boolean) {
        val target = CalendarUtil.newDay(year, month, day)
        if (!inRange(target)) {
            selectListener?.onCalendarOutOfRange(target)
            return
        }
        val monthChanged = year != curYear || month != curMonth
        curYear = year
        curMonth = month
        fillMonth()
        if (monthChanged) monthChangeListener?.onMonthChange(year, month)
        selectDay(target, false)
    }

    internal fun selectDay(day: Calendar, isClick: Boolean) {
        if (!inRange(day)) {
            selectListener?.onCalendarOutOfRange(day)
            return
        }
        if (day.year != curYear || day.month != curMonth) {
            scrollToCalendar(day.year, day.month, day.day, false)
            return
        }
        selectedCalendar = CalendarUtil.newDay(day.year, day.month, day.day)
        weekBar?.onDateSelected(selectedCalendar, 1)
        monthView.invalidate()
        selectListener?.onCalendarSelect(selectedCalendar, isClick)
    }

    private fun inRange(day: Calendar): Boolean {
        val month = day.year * 12 + day.month
        return month >= minYear * 12 + minMonth && day.year <= maxYear
    }

    /** 42 cells from the Sunday on or before the 1st of the shown month. */
    private fun fillMonth() {
        val first = java.util.Calendar.getInstance().apply {
            clear()
            set(curYear, curMonth - 1, 1)
            add(java.util.Calendar.DAY_OF_MONTH, -(get(java.util.Calendar.DAY_OF_WEEK) - 1))
        }
        val cells = ArrayList<Calendar>()
        repeat(MonthView.ROWS * MonthView.COLUMNS) {
            val cell = CalendarUtil.newDay(
                first.get(java.util.Calendar.YEAR), first.get(java.util.Calendar.MONTH) + 1,
                first.get(java.util.Calendar.DAY_OF_MONTH),
            )
            cell.isInCurrentMonth = cell.year == curYear && cell.month == curMonth
            cells.add(cell)
            first.add(java.util.Calendar.DAY_OF_MONTH, 1)
        }
        monthView.setCells(cells)
    }

    private fun today(): Calendar {
        val now = java.util.Calendar.getInstance()
        return CalendarUtil.newDay(
            now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1,
            now.get(java.util.Calendar.DAY_OF_MONTH),
        )
    }

    /** The grid used when the layout names none: a filled circle for the selection, the number. */
    private class PlainMonthView(context: Context) : MonthView(context) {
        override fun onDrawScheme(canvas: Canvas, calendar: Calendar, x: Int, y: Int) {}

        override fun onDrawSelected(canvas: Canvas, calendar: Calendar, x: Int, y: Int) {
            canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, minOf(mItemWidth, mItemHeight) / 3f, mSelectedPaint)
        }

        override fun onDrawText(canvas: Canvas, calendar: Calendar, x: Int, y: Int, hasScheme: Boolean, isSelected: Boolean) {
            val paint = when {
                isSelected -> mSelectTextPaint
                !calendar.isInCurrentMonth -> mOtherMonthTextPaint
                hasScheme -> mSchemeTextPaint
                else -> mCurMonthTextPaint
            }
            canvas.drawText(calendar.day.toString(), x + mItemWidth / 2f, y + mTextBaseLine, paint)
        }
    }
}
