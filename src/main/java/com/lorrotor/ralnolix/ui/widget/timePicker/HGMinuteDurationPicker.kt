/*
 * Shows a single minute wheel whose upper bound comes from the first styled attribute, defaulting
 * to 20, with items rendered by a RangeFormatter built with that same length. getValue turns the
 * selected item back into a number through that formatter, while setValue selects an item by its
 * plain decimal text.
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
import formatter.RangeFormatter

class HGMinuteDurationPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) :
    ConstraintLayout(context, attrs, 0) {

    private val minutePicker: WheelPicker

    private val converter : RangeFormatter
    private val unitLabel: TextView

    /**
     * Setting a different length re-applies the formatter and minute label and moves the wheel's
     * maximum to the new value; assigning the same value leaves the wheel untouched.
     */
    var length: Int = 20
        set(value) {
            if (field != value) {
                minutePicker.setFormatter(converter)
                unitLabel.text = LocaleText.getText(StringKey.TIME_MINUTE)
                minutePicker.maxValue = value
            }
            field = value

        }

    var mListener: Any? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.home_minute_duration_picker, this)
        minutePicker = view.findViewById(R.id.second_picker)
        unitLabel = view.findViewById(R.id.second_label)
        val obtainStyledAttributes = context.obtainStyledAttributes(attrs, ProgressAttrs.minuteDurationPicker, 0, 0)
        length = obtainStyledAttributes.getInt(0, 20)
        // The typed array is recycled as soon as the length is read, since it must not be used
        // afterwards.
        obtainStyledAttributes.recycle()
        val length1 = length
        converter = RangeFormatter().apply { length = length1 }
        minutePicker.setFormatter(converter)
        unitLabel.text = LocaleText.getText(StringKey.TIME_MINUTE)
        minutePicker.maxValue = length
        minutePicker.setOnValueChangedListener { picker, oldVal, newVal ->
            mListener
        }
    }


    fun setValue(i: Int) {
        minutePicker.value = i.toString()
    }

    fun getValue() : Int {
        return converter.parseValue(minutePicker.currentItem)
    }
}
