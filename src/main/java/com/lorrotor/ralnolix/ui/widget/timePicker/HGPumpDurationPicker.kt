/*
 * Picks a pump run time with one wheel for minutes, up to 60, and one for seconds, each labelled
 * through LocaleText. Items on each wheel are rendered by a DurationFormatter, and getValue adds
 * the two current items into a total number of seconds.
 */
package com.lorrotor.ralnolix.ui.widget.timePicker

import adapter.ItemFormatter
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
import formatter.TimeFormatter
import listener.OnPumpDurationChangedListener

class HGPumpDurationPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) :
    ConstraintLayout(context, attrs, 0) {

    val minutePicker: WheelPicker
    val secondPicker: WheelPicker
    private val minuteLabel: TextView
    private val secondLabel: TextView

    val secondFormatter: DurationFormatter = DurationFormatter(2)
    val defaultFormatter: TimeFormatter = TimeFormatter(4)
    /**
     * Holds the formatter applied to the seconds wheel; the constructor sets it to
     * secondFormatter.
     */
    var currentFormatter: ItemFormatter? = null

    var mListener: OnPumpDurationChangedListener?
        get() = null
        set(value) {}

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.home_pump_duration_picker, this)
        minutePicker = view.findViewById(R.id.minute_picker)
        secondPicker = view.findViewById(R.id.second_picker)
        minuteLabel = view.findViewById(R.id.minute_label)
        secondLabel = view.findViewById(R.id.second_label)
        // Both labels take their font from the t4 information style of the shared UI
        // configuration.
        TextStyleUtils.applyFontStyle(minuteLabel, UiConfigHolder.uiConfig.fontStyle.text_information_t4)
        TextStyleUtils.applyFontStyle(secondLabel, UiConfigHolder.uiConfig.fontStyle.text_information_t4)
        val minuteFormatter = DurationFormatter(1)
        minuteLabel.text = LocaleText.getText(StringKey.TIME_MINUTE)
        secondLabel.text = LocaleText.getText(StringKey.TIME_SECOND)
        minutePicker.setFormatter(minuteFormatter)
        secondPicker.setFormatter(secondFormatter)
        currentFormatter = secondFormatter
        minutePicker.maxValue = 60
        val obtainStyledAttributes = context.obtainStyledAttributes(attrs, ProgressAttrs.timePicker, 0, 0)
        obtainStyledAttributes.recycle()
        minutePicker.setOnValueChangedListener { picker, oldVal, newVal ->
            val it = mListener
            if (it != null) {
                getValue()
            }
        }
        secondPicker.setOnValueChangedListener { picker, oldVal, newVal ->
            val it = mListener
            if (it != null) {
                getValue()
            }
        }
    }

    /**
     * Reads both wheels' current items as decimal integers and returns the total in seconds, so 2
     * minutes and 30 seconds give 150; an item that is not a plain number makes toInt throw
     * NumberFormatException.
     */
    fun getValue(): Int {
        val minute = minutePicker.currentItem.toInt()
        val second = secondPicker.currentItem.toInt()
        return minute * 60 + second
    }
}
