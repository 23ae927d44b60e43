/*
 * Shows year, month and day wheels that start on today's date, taken in the home's time zone when
 * a home is loaded, or on 1 January 2020 when that date is earlier. Changing the year or month
 * recomputes the day wheel's maximum and pulls the chosen day back into range. The getters read
 * the wheels back as integers, with the month zero-based as Calendar uses it.
 */
package com.lorrotor.ralnolix.ui.widget.timePicker

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.api.Business
import com.lorrotor.ralnolix.ui.widget.WheelPicker.WheelPicker
import java.util.Calendar
import java.util.TimeZone

/**
 * 日期选择器
 */
class HGDatePicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) :
    ConstraintLayout(context, attrs, 0) {

    val yearPicker: WheelPicker
    val monthPicker: WheelPicker
    val dayPicker: WheelPicker

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.home_date_picker, this)
        yearPicker = view.findViewById(R.id.year_picker)
        monthPicker = view.findViewById(R.id.month_picker)
        dayPicker = view.findViewById(R.id.day_picker)
        val timeZone: Calendar = Calendar.getInstance(TimeZone.getTimeZone(Business.mHome?.timeZone ?: ""))
        if (timeZone.get(Calendar.YEAR) < 2020) {
            timeZone.set(2020, INITIAL_VALUE, INITIAL_VALUE + 1)
        }
        // INITIAL_VALUE + 1, + 2 and + 5 equal Calendar.YEAR, MONTH and DAY_OF_MONTH; MONTH counts
        // from 0, so March (2) is shown as "3".
        val initialYear: Int = timeZone.get(INITIAL_VALUE + 1)
        val initialMonth: Int = timeZone.get(INITIAL_VALUE + 2) + 1
        val initialDay: Int = timeZone.get(INITIAL_VALUE + 5)
        yearPicker.value = initialYear.toString()
        monthPicker.value = initialMonth.toString()
        // Year and month go first so the day range already fits the initial month when the initial
        // day is applied.
        updateDaysInMonth()
        dayPicker.value = initialDay.toString()
        dayPicker.setOnValueChangedListener { picker, oldVal, newVal ->
        }
        monthPicker.setOnValueChangedListener { picker, oldVal, newVal ->
            updateDaysInMonth()
        }
        yearPicker.setOnValueChangedListener { picker, oldVal, newVal ->
            updateDaysInMonth()
        }
    }

    /**
     * Recomputes the day range from the current year and month wheels. For example, year 2024 and
     * month 2 build 1 February 2024, the roll reaches the 29th, and the day wheel's maximum
     * becomes 29.
     */
    fun updateDaysInMonth() {
        val year: Int = yearPicker.currentItem.toInt()
        val month: Int = monthPicker.currentItem.toInt()
        val calendar: Calendar = Calendar.getInstance()
        calendar.set(year, month - 1, INITIAL_VALUE + 1)
        // roll back from the 1st to the last day of the same month
        calendar.roll(5, -1)
        val maxDays: Int = calendar.get(5)
        val currentItem: Int = dayPicker.currentItem.toInt()
        dayPicker.maxValue = maxDays
        dayPicker.refreshItems();
        dayPicker.refreshScroll();
        dayPicker.invalidate()
        // A day past the new maximum is clamped, so 31 becomes 30 when April is picked; smaller
        // days are kept.
        if (currentItem > maxDays) {
            dayPicker.value = maxDays.toString()
        } else {
            dayPicker.value = currentItem.toString()
        }
    }

    fun getDay(): Int {
       return dayPicker.currentItem.toInt()
    }

    fun getMonth(): Int {
        return monthPicker.currentItem.toInt() - 1
    }

    fun getYear(): Int {
        return yearPicker.currentItem.toInt()
    }

    companion object {
        const val INITIAL_VALUE: Int = 0
    }

}
