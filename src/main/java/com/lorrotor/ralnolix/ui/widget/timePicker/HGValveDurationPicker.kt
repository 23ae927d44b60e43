/*
 * Picks a valve run time on the two wheels of the pump-duration layout, whose minute and second
 * views are bound here as the hour and minute wheels. With is12Hour set the wheels count hours up
 * to 12 and minutes up to 59; otherwise they count minutes up to 60 and seconds up to 59, with the
 * labels changed to match. getValue returns seconds in both modes.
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
import app.util2.StringKey
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder
import formatter.DurationFormatter
import formatter.RangeFormatter
import formatter.TimeFormatter
import listener.OnValveDurationChangedListener

class HGValveDurationPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) :
    ConstraintLayout(context, attrs, 0) {

    private var hourPicker: WheelPicker
    private var minutePicker: WheelPicker
    private var hourLabel: TextView
    private var minuteLabel: TextView
    /** The two wheels under the names the dialogs set them by. */
    val hourWheel: WheelPicker get() = hourPicker
    val minuteWheel: WheelPicker get() = minutePicker

    private var hourFormatter12 = RangeFormatter(1, 0)
    private var hourFormatter24 = DurationFormatter(1)
    private var minuteFormatter12 = DurationFormatter(2)
    private var minuteFormatter24 = DurationFormatter(2)
    private val defaultFormatter = TimeFormatter(4)

    var mListener: OnValveDurationChangedListener?
        get() = null
        set(value) {}

    /**
     * Flipping the flag swaps formatters, labels and maxima through updateLabelsAndRanges; setting
     * the same value does nothing.
     */
    var is12Hour: Boolean = false
        set(value) {
            if (field != value) {
                updateLabelsAndRanges(value)
            }
            field = value
        }

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.home_pump_duration_picker, this)
        hourPicker = view.findViewById(R.id.minute_picker)
        minutePicker = view.findViewById(R.id.second_picker)
        hourLabel = view.findViewById(R.id.minute_label)
        minuteLabel = view.findViewById(R.id.second_label)
        TextStyleUtils.applyFontStyle(hourLabel, UiConfigHolder.uiConfig.fontStyle.text_information_t4)
        TextStyleUtils.applyFontStyle(minuteLabel, UiConfigHolder.uiConfig.fontStyle.text_information_t4)
        // The setter acts only on a change and the flag starts false, so the wheels are configured
        // here for the default mode before the styled attribute can switch them.
        updateLabelsAndRanges(is12Hour)
        val obtainStyledAttributes =
            context.obtainStyledAttributes(attrs, ProgressAttrs.timePicker, 0, 0)
        is12Hour = obtainStyledAttributes.getBoolean(0, false)
        obtainStyledAttributes.recycle()
        hourPicker
            .setOnValueChangedListener { picker, oldVal, newVal ->
                mListener
            }
        minutePicker.setOnValueChangedListener { picker, oldVal, newVal ->
            mListener
        }
    }

    /**
     * Each branch sets both wheels' formatter, label and maximum together, so the two wheels
     * always show the units of the same mode.
     */
    private fun updateLabelsAndRanges(is12Hour: Boolean) {
        if (is12Hour) {
            hourPicker.setFormatter(hourFormatter12)
            minutePicker.setFormatter(minuteFormatter12)
            hourLabel.text = LocaleText.getText(StringKey.TIME_HOUR)
            minuteLabel.text = LocaleText.getText(StringKey.TIME_MINUTE)
            hourPicker.maxValue = 12
            minutePicker.maxValue = 59
        } else {
            hourPicker.setFormatter(hourFormatter24)
            minutePicker.setFormatter(minuteFormatter24)
            hourLabel.text = LocaleText.getText(StringKey.TIME_MINUTE)
            minuteLabel.text = LocaleText.getText(StringKey.TIME_SECOND)
            hourPicker.maxValue = 60
            minutePicker.maxValue = 59
        }
    }

    /**
     * In 12-hour mode hours and minutes become seconds: 2 and 30 give (2 × 60 + 30) × 60 = 9000.
     * Otherwise minutes and seconds do, so 5 and 30 give 330. Both items must be plain decimal
     * numbers for toInt.
     */
    fun getValue(): Int {
        var hour = hourPicker.currentItem.toInt()
        var minute = minutePicker.currentItem.toInt()
        if (is12Hour) {
            hour = (hour * 60 + minute) * 60
        } else {
            hour = hour * 60 + minute
        }
        return hour
    }

}
