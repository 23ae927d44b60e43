package com.lorrotor.ralnolix.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Slider for warning thresholds. viewMode 0 shows an interval (lowValue..highValue) with two
 * thumbs; viewMode 1 a single value (lowValue). Values lie in minValue..maxValue (range = their
 * difference) and are rounded to [scale] decimals. A drag moves the nearer thumb and reports the
 * values through the listener.
 */
class IntervalSlideView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnValueChangeListener {
        fun onValueChange(value1: Float, value2: Float)
    }

    var viewMode = 0
    var scale = 0
    var minValue = 0f
    var maxValue = 100f
    var range = 100f
    var lowValue = 0f
    var highValue = 100f
    var isEnable = true
    var unitText = ""
    private var listener: OnValueChangeListener? = null
    private var draggingHigh = false

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY; strokeWidth = 8f }
    private val rangePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0x2E, 0x7D, 0x32); strokeWidth = 8f }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY; textSize = 32f; textAlign = Paint.Align.CENTER }

    fun setOnValueChangeListener(listener: OnValueChangeListener) {
        this.listener = listener
    }

    fun setRangeValues(min: Float, max: Float, low: Float, high: Float) {
        minValue = min
        maxValue = max
        range = max - min
        lowValue = low.coerceIn(min, max)
        highValue = high.coerceIn(min, max)
        postInvalidate()
    }

    @JvmName("applyUnitText")
    fun setUnitText(text: String) {
        unitText = text
        postInvalidate()
    }

    fun setSingleValue(value: Float) {
        lowValue = value.coerceIn(minValue, maxValue)
        postInvalidate()
    }

    private fun padding() = height / 2f

    private fun xOf(value: Float): Float {
        val span = width - 2 * padding()
        return padding() + if (range > 0f) (value - minValue) / range * span else 0f
    }

    private fun valueAt(x: Float): Float {
        val span = width - 2 * padding()
        val raw = if (span > 0f) minValue + (x - padding()) / span * range else minValue
        return BigDecimal(raw.coerceIn(minValue, maxValue).toString()).setScale(scale, RoundingMode.HALF_UP).toFloat()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize(120, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val y = height * 0.7f
        canvas.drawLine(padding(), y, width - padding(), y, trackPaint)
        val low = xOf(lowValue)
        val high = if (viewMode == 0) xOf(highValue) else low
        canvas.drawLine(if (viewMode == 0) low else padding(), y, high, y, rangePaint)
        canvas.drawCircle(low, y, 16f, rangePaint)
        canvas.drawText(label(lowValue), low, y - 30f, textPaint)
        if (viewMode == 0) {
            canvas.drawCircle(high, y, 16f, rangePaint)
            canvas.drawText(label(highValue), high, y - 30f, textPaint)
        }
    }

    private fun label(value: Float) = BigDecimal(value.toString()).setScale(scale, RoundingMode.HALF_UP).toPlainString() + unitText

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnable) {
            return false
        }
        val value = valueAt(event.x)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                draggingHigh = viewMode == 0 && Math.abs(event.x - xOf(highValue)) < Math.abs(event.x - xOf(lowValue))
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {}
            else -> return true
        }
        if (viewMode != 0) {
            lowValue = value
        } else if (draggingHigh) {
            highValue = maxOf(value, lowValue)
        } else {
            lowValue = minOf(value, highValue)
        }
        invalidate()
        listener?.onValueChange(lowValue, highValue)
        return true
    }
}
