/*
 * Picks a time of day in either a 12-hour layout, with period, hour and minute wheels, or a
 * 24-hour layout with hour and minute wheels; is12Hour shows one layout and hides the other. Each
 * wheel change goes through dealValueChanged, which reads the hour and minute of the layout that
 * wheel belongs to, converts a 12-hour reading to a 0–23 hour and passes it to mListener.
 * setDisplayedTime does the reverse, splitting a 0–23 hour into a 12-hour hour and period when the
 * 12-hour layout is in use. Both layouts stay inflated, so each keeps its own wheel values while
 * hidden.
 */
package com.lorrotor.ralnolix.ui.widget.timePicker

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import callbacks.ProgressAttrs
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.widget.WheelPicker.WheelPicker
import app.util2.LocaleText
import app.util2.Logger2
import app.util2.StringKey
import app.util2.UiConfigHolder
import formatter.RangeFormatter
import formatter.TimeFormatter
import listener.OnTimeChangedListener
import app.gateway.ViewHelpers

class HGTimePicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) :
    ConstraintLayout(context, attrs, 0) {

    private val twelveHourLayout: ConstraintLayout
    private val twentyFourHourLayout: ConstraintLayout
    private val periodPicker: WheelPicker
    val hourPicker12: WheelPicker
    private val minutePicker12: WheelPicker
    private val minuteLabel: TextView
    private val hourLabel: TextView
    private val hourPicker24: WheelPicker
    private val minutePicker24: WheelPicker

    /**
     * Visibility changes only when the flag actually flips, which is why the constructor sets the
     * initial visibility itself.
     */
    var is12Hour: Boolean = false
        set(value) {
            if (field != value) {
                val twentyFourLayout = twentyFourHourLayout
                val twelveLayout = twelveHourLayout
                if (value) {
                    twelveLayout.visibility = VISIBLE
                    twentyFourLayout.visibility = GONE
                } else {
                    twelveLayout.visibility = GONE
                    twentyFourLayout.visibility = VISIBLE
                }
            }
            field = value
        }

    /**
     * Receives the hour as 0–23 and the minute on every wheel change whose items parse as numbers.
     */
    var mListener: OnTimeChangedListener? = null

    /** The listener under the name the pages implement it by. */
    interface OnTimeSetListener : OnTimeChangedListener

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.home_time_picker, this)
        twelveHourLayout = view.findViewById(R.id.twelve_hour_layout)
        periodPicker = view.findViewById(R.id.period_picker)
        hourPicker12 = view.findViewById(R.id.hour_picker_12)
        minutePicker12 = view.findViewById(R.id.minute_picker_12)
        minuteLabel = view.findViewById(R.id.time_minute_label)
        hourLabel = view.findViewById(R.id.hour_label)
        twentyFourHourLayout = view.findViewById(R.id.twenty_four_hour_layout)
        hourPicker24 = view.findViewById(R.id.hour_picker_24)
        minutePicker24 = view.findViewById(R.id.minute_picker_24)
        hourLabel.setTextColor(UiConfigHolder.uiConfig.imageStyle.img_theme.colorBean.argb)
        minuteLabel.setTextColor(UiConfigHolder.uiConfig.imageStyle.img_theme.colorBean.argb)
        // One minute formatter instance serves both minute wheels.
        val periodFormatter = TimeFormatter(0)
        val hourFormatter12 = RangeFormatter(2, 0)
        val hourFormatter24 = TimeFormatter(1)
        val minuteFormatter = TimeFormatter(3)
        periodPicker.setFormatter(periodFormatter)
        hourPicker12.setFormatter(hourFormatter12)
        minutePicker12.setFormatter(minuteFormatter)
        hourPicker24.setFormatter(hourFormatter24)
        minutePicker24.setFormatter(minuteFormatter)

        // is12Hour is still false here, so this shows the 24-hour layout; the styled attribute
        // read next switches to 12-hour only if it is true.
        if (is12Hour) {
            twelveHourLayout.visibility = VISIBLE
            twentyFourHourLayout.visibility = GONE
        } else {
            twelveHourLayout.visibility = GONE
            twentyFourHourLayout.visibility = VISIBLE
        }
        val obtainStyledAttributes =
            context.obtainStyledAttributes(attrs, ProgressAttrs.timePicker, 0, 0)
        is12Hour = obtainStyledAttributes.getBoolean(0, false)
        obtainStyledAttributes.recycle()
        minutePicker12.setOnValueChangedListener { picker, oldVal, newVal ->
            dealValueChanged(this, hourPicker12.currentItem, minutePicker12.currentItem)
        }
        hourPicker12.setOnValueChangedListener { picker, oldVal, newVal ->
            dealValueChanged(this, hourPicker12.currentItem, minutePicker12.currentItem)
        }
        hourPicker24.setOnValueChangedListener { picker, oldVal, newVal ->
            dealValueChanged(this, hourPicker24.currentItem, minutePicker24.currentItem)
        }
        minutePicker24.setOnValueChangedListener { picker, oldVal, newVal ->
            dealValueChanged(this, hourPicker24.currentItem, minutePicker24.currentItem)
        }
        // A period change re-reads the 12-hour wheels, since flipping morning and afternoon shifts
        // the reported hour by 12.
        periodPicker.setOnValueChangedListener { picker, oldVal, newVal ->
            dealValueChanged(this, hourPicker12.currentItem, minutePicker12.currentItem)
        }
    }

    /**
     * In 12-hour mode 0 shows 12 morning, 9 shows 9 morning, 12 shows 12 afternoon and 15 shows 3
     * afternoon; in 24-hour mode both numbers are shown as given.
     */
    fun setDisplayedTime(hour: Int, minute: Int) {
        if (is12Hour) {
            minutePicker12.value = minute.toString()
            if (hour >= 12) {
                if (hour == 12) {
                    hourPicker12.value = hour.toString()
                } else {
                    hourPicker12.value = (hour - 12).toString()
                }
                // The period is selected by its localized text, the same text dealValueChanged
                // compares against, so both must come from LocaleText.
                periodPicker.value = LocaleText.getText(StringKey.DAY_AFTERNOON)
            } else {
                if (hour == 0) {
                    hourPicker12.value = "12"
                } else {
                    hourPicker12.value = hour.toString()
                }
                periodPicker.value = LocaleText.getText(StringKey.DAY_MORNING)
            }
        } else {
            minutePicker24.value = minute.toString()
            hourPicker24.value = hour.toString()
        }
    }

    companion object {
        /**
         * The first string carries the hour item and the second the minute item, as every caller
         * passes them. In 12-hour mode an afternoon hour other than 12 gains 12 (3 becomes 15) and
         * a morning 12 becomes 0, while 12 afternoon stays 12. In 24-hour mode the hour passes
         * through unchanged.
         */
        fun dealValueChanged(
            picker: HGTimePicker,
            minute: String,
            second: String,
        ) {
            try {
                var hour = minute.toInt()
                val second = second.toInt()
                if (picker.is12Hour) {
                    if (picker.periodPicker.currentItem == LocaleText.getText(StringKey.DAY_AFTERNOON)) {
                        if (hour != 12) {
                            hour += 12
                        }
                    } else if (hour == 12) {
                        hour = 0
                    }
                }
                picker.mListener?.onTimeChanged(hour, second)
            } catch (e: NumberFormatException) {
                // A wheel item that is not a plain number is logged here, and the listener is
                // skipped for that change.
                ViewHelpers.logNumberFormatException(e, Logger2.instance, "dealValueChanged")
            }
        }
    }
}
