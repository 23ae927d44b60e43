/*
 * Shows seven weekday labels above the calendar and highlights the column of the selected date.
 * onWeekStartChange rotates the labels so that the first column follows weekStart, and
 * onDateSelected rotates weekIndex in the same way, clearing the previous highlight before setting
 * the new one.
 */
package com.lorrotor.ralnolix.ui.widget.CalendarView

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import com.haibin.calendarview.WeekBar
import app.util2.LocaleText
import app.util2.StringKey
import com.haibin.calendarview.Calendar as CalendarDate

/**
 * Expects exactly seven TextView children; both callbacks index them from 0 to 6.
 */
class CustomWeekBar : WeekBar {
    /**
     * The column highlighted last; it starts at 0, so the first selection clears the first child.
     */
    var selectedIndex = 0

    constructor(context: Context) : super(context)

    init {
        LayoutInflater.from(context).inflate(2131492899, this, true)
    }
    override fun onDateSelected(date: CalendarDate, weekStart: Int) {

        // set false on old index
        getChildAt(selectedIndex).isSelected = false
        val startZeroIndex = date.weekIndex

        // gen current index
        val startOneIndex = startZeroIndex + 1 // 1~7
        val newIndex: Int
        if (weekStart == 1) { // default Sunday, 0,1~6
            newIndex = startZeroIndex
        } else if (weekStart == 2) { // Monday, 1~6,0
            // For weekStart 2, weekIndex 0 goes to column 6 and weekIndex 3 goes to column 2.
            newIndex = if (startOneIndex == 1) 6 else startZeroIndex - 1
        } else {
            // Any other weekStart rotates the other way: weekIndex 6 goes to column 0 and
            // weekIndex 2 goes to column 3.
            newIndex = if (startOneIndex == 7) 0 else startOneIndex
        }
        // set true on new index
        getChildAt(newIndex).isSelected = true
        selectedIndex = newIndex
    }

    override fun onWeekStartChange(weekStart: Int) {
        for (i in 0 until childCount) {
            val tv = getChildAt(i) as TextView
            val week = arrayOf(
                LocaleText.getText(StringKey.WEEK_SUNDAY_S), LocaleText.getText(StringKey.WEEK_MONDAY_S),
                LocaleText.getText(StringKey.WEEK_TUESDAY_S), LocaleText.getText(StringKey.WEEK_WEDNESDAY_S),
                LocaleText.getText(StringKey.WEEK_THURSDAY_S), LocaleText.getText(StringKey.WEEK_FRIDAY_S),
                LocaleText.getText(StringKey.WEEK_SATURDAY_S))
            if (weekStart == 1) {
                tv.text = week[i]
            } else if (weekStart == 2) {
                // With weekStart 2, column 0 shows week[1] and column 6 wraps to week[0]; the else
                // branch shifts the other way, so column 0 shows week[6].
                tv.text = if (i == 6) week[0] else week[i + 1]
            } else {
                tv.text = if (i == 0) week[6] else week[i - 1]
            }
        }
    }
}
