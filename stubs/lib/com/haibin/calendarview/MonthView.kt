// Stand-in for the calendar library's month grid (the library is not served). It lays out the shown
// month of its CalendarView in 6 rows of 7 cells (weeks start on Sunday) and lets the app's subclass
// draw each cell: the mark of a day with schemes, the selection, the day number. A tap selects a day.
package com.haibin.calendarview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View

abstract class MonthView(context: Context) : View(context) {
    var mItemWidth = 0
    var mItemHeight = 0
    /** Baseline offset of the day number inside a cell. */
    var mTextBaseLine = 0f
    val mCurMonthTextPaint = textPaint(Color.BLACK)
    val mOtherMonthTextPaint = textPaint(Color.GRAY)
    val mSchemeTextPaint = textPaint(Color.BLACK)
    val mSelectTextPaint = textPaint(Color.WHITE)
    val mSelectedPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
    }

    internal var owner: CalendarView? = null
    private var cells: List<Calendar> = emptyList()

    private fun textPaint(color: Int) = Paint().apply {
        isAntiAlias = true
        textAlign = Paint.Align.CENTER
        this.color = color
        textSize = 14 * context.resources.displayMetrics.scaledDensity
    }

    /** Called before a pass of drawing, once the cell size is known. */
    protected open fun onPreviewHook() {}

    protected abstract fun onDrawScheme(canvas: Canvas, calendar: Calendar, x: Int, y: Int)

    protected abstract fun onDrawSelected(canvas: Canvas, calendar: Calendar, x: Int, y: Int)

    protected abstract fun onDrawText(canvas: Canvas, calendar: Calendar, x: Int, y: Int, hasScheme: Boolean, isSelected: Boolean)

    internal fun setCells(days: List<Calendar>) {
        cells = days
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val rowHeight = (52 * resources.displayMetrics.density).toInt()
        setMeasuredDimension(width, rowHeight * ROWS)
    }

    override fun onDraw(canvas: Canvas) {
        if (cells.isEmpty()) return
        mItemWidth = width / COLUMNS
        mItemHeight = height / ROWS
        val metrics = mCurMonthTextPaint.fontMetrics
        mTextBaseLine = mItemHeight / 2f - metrics.descent + (metrics.bottom - metrics.top) / 2
        onPreviewHook()
        val selected = owner?.selectedCalendar
        val schemes = owner?.schemeDates ?: emptyMap()
        for ((index, day) in cells.withIndex()) {
            val x = (index % COLUMNS) * mItemWidth
            val y = (index / COLUMNS) * mItemHeight
            val scheme = schemes[day.toString()]
            day.schemes = scheme?.schemes
            val hasScheme = day.hasScheme()
            val isSelected = day == selected
            if (isSelected) onDrawSelected(canvas, day, x, y)
            if (hasScheme) onDrawScheme(canvas, day, x, y)
            onDrawText(canvas, day, x, y, hasScheme, isSelected)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && mItemWidth > 0 && mItemHeight > 0) {
            val index = (event.y.toInt() / mItemHeight) * COLUMNS + event.x.toInt() / mItemWidth
            cells.getOrNull(index)?.let { owner?.selectDay(it, true) }
            performClick()
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    companion object {
        const val ROWS = 6
        const val COLUMNS = 7
    }
}
