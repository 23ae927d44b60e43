package com.lorrotor.ralnolix.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import app.util2.UiConfigHolder

/**
 * 15 天预报的温度折线图: two lines, the day highs above and the night lows below, one point per day
 * across the given width, each point labelled with its temperature.
 */
class LineChartViewDouble @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var chartWidth = 0
    private var length = 0
    private var tempDay = IntArray(0)
    private var tempNight = IntArray(0)
    private val density = context.resources.displayMetrics.density
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 2 * density; style = Paint.Style.STROKE }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 12 * density; textAlign = Paint.Align.CENTER }

    fun setWidth(width: Int) {
        chartWidth = width
        requestLayout()
    }

    fun setLength(length: Int) {
        this.length = length
        invalidate()
    }

    fun setTempDay(temps: IntArray) {
        tempDay = temps
        invalidate()
    }

    fun setTempNight(temps: IntArray) {
        tempNight = temps
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = if (chartWidth > 0) chartWidth else MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(w, (160 * density).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val n = minOf(length, tempDay.size, tempNight.size)
        if (n == 0) return
        val all = tempDay.take(n) + tempNight.take(n)
        val max = all.max()
        val min = all.min()
        val top = 24 * density
        val bottom = height - 24 * density
        val step = width.toFloat() / n
        fun y(t: Int) = if (max == min) (top + bottom) / 2 else bottom - (t - min) * (bottom - top) / (max - min)
        val colors = UiConfigHolder.getUiConfig().imageStyle
        drawLine(canvas, tempDay, n, step, ::y, colors.img_important_icon.colorBean.argb, -8 * density)
        drawLine(canvas, tempNight, n, step, ::y, colors.img_secondary_icon.colorBean.argb, 18 * density)
    }

    private fun drawLine(canvas: Canvas, temps: IntArray, n: Int, step: Float, y: (Int) -> Float, color: Int, labelOffset: Float) {
        linePaint.color = color
        textPaint.color = color
        for (i in 0 until n) {
            val x = step * i + step / 2
            if (i > 0) canvas.drawLine(x - step, y(temps[i - 1]), x, y(temps[i]), linePaint)
            canvas.drawCircle(x, y(temps[i]), 3 * density, linePaint)
            canvas.drawText("${temps[i]}°", x, y(temps[i]) + labelOffset, textPaint)
        }
    }
}
