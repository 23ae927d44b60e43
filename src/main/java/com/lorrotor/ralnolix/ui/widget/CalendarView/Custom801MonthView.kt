/*
 * Draws each day cell of a month grid for the haibin CalendarView: a filled circle behind the
 * selected day, the day number, and a cluster of small dots under days that have schemes. The
 * constructor sets the dot size, spacing and dot color from screen density and a theme attribute.
 * onPreviewHook sizes the selection circle from the cell size and recolors the selected paint, so
 * circleRadius stays 0 until it has run. onDrawText recolors the shared text paints on every call,
 * according to whether the date is before today.
 */
package com.lorrotor.ralnolix.ui.widget.CalendarView

import com.lorrotor.ralnolix.R

import errors.ErrorResult
import theme.ThemeResolver
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.TypedValue
import com.lorrotor.ralnolix.RalnolixApp
import com.haibin.calendarview.MonthView
import app.util2.ColorKey
import com.haibin.calendarview.Calendar as CalendarDate
import java.util.Calendar
import kotlin.math.min

class Custom801MonthView(context: Context) : MonthView(context) {
    /**
     * Radius of each scheme dot in whole pixels; every dot offset in onDrawScheme is built from
     * it.
     */
    val dotRadius: Float
    var circleRadius: Float = 0f
    /**
     * Used only to lift the first dot row above the cell bottom, by three times this value.
     */
    val dotSpacing: Float
    val dotPaint: Paint;

    init {
        dotPaint = Paint()
        dotPaint.isAntiAlias = true
        dotPaint.style = Paint.Style.FILL
        dotPaint.textAlign = Paint.Align.CENTER
        // theme color attribute of ColorKey.APP_BACKGROUND_COLOR
        val value = TypedValue()
        // resolveAttribute runs before getColor's argument is read, so value.resourceId is taken
        // after that call has received the TypedValue.
        dotPaint.color = ThemeResolver.resolveAttribute(context, R.attr.app_background_color, value, true).getColor(value.resourceId)
        val density = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 2.625, 7.875 + 0.5
        // gives 8, and the dot radius below gives 4.
        dotSpacing = (3 * density + 0.5f).toInt().toFloat()
        dotRadius = (1.5f * density + 0.5f).toInt().toFloat()
    }

    override fun onPreviewHook() {
        // Integer division happens before the float conversion: a 100 by 120 cell gives 100 / 11 =
        // 9, and the next line makes the radius 36.
        circleRadius = (min(mItemWidth, mItemHeight) / 11).toFloat()
        circleRadius = circleRadius * 4.0f
        val key = ColorKey.APP_BACKGROUND_COLOR
        val value = TypedValue()
        // theme color attribute for each color key
        val attr = when (key.ordinal) {
            0 -> R.attr.app_background_color
            1 -> R.attr.app_background_color_disable
            2 -> R.attr.app_color_key_2
            3 -> R.attr.app_color_key_3
            else -> throw ErrorResult()
        }
        // This color is resolved again each time onPreviewHook runs, while dotPaint keeps the
        // color it was given in init.
        mSelectedPaint.color = ThemeResolver.resolveAttribute(context, attr, value, true).getColor(value.resourceId)
    }

    override fun onDrawScheme(canvas: Canvas, date: CalendarDate, x: Int, y: Int) {
        val cx = x + mItemWidth / 2.0f
        // With density 2 the spacing is 6 and the radius 3, so the first row sits 18 px above the
        // cell bottom and the second row, 2r + 6 = 12 px lower, sits 6 px above it.
        val cy = y + mItemHeight - dotSpacing * 3f
        val scheme = date.schemes
        if (scheme == null || scheme.isEmpty()) return
        // dot pattern depends on the scheme count modulo 8
        when (scheme.size % 8) {
            0 -> {
                canvas.drawCircle(cx + dotRadius + 3, cy, dotRadius, dotPaint)
                canvas.drawCircle(cx - dotRadius - 3, cy, dotRadius, dotPaint)
                canvas.drawCircle(cx - dotRadius * 3 - 9, cy, dotRadius, dotPaint)
                canvas.drawCircle(cx + dotRadius * 3 + 9, cy, dotRadius, dotPaint)
                canvas.drawCircle(
                    cx - dotRadius * 3 - 9, cy + 2 * dotRadius + 6, dotRadius, dotPaint)
                canvas.drawCircle(
                    cx - dotRadius - 3, cy + 2 * dotRadius + 6, dotRadius, dotPaint)
                canvas.drawCircle(
                    cx + dotRadius + 3, cy + 2 * dotRadius + 6, dotRadius, dotPaint)
                canvas.drawCircle(
                    cx + dotRadius * 3 + 9, cy + 2 * dotRadius + 6, dotRadius, dotPaint)
            }

            1 -> {
                canvas.drawCircle(cx, cy, dotRadius, dotPaint)
            }

            2 -> {
                canvas.drawCircle(cx + dotRadius + 3, cy, dotRadius, dotPaint)
                canvas.drawCircle(cx - dotRadius - 3, cy, dotRadius, dotPaint)
            }

            3 -> {
                canvas.drawCircle(cx, cy, dotRadius, dotPaint)
                canvas.drawCircle(cx - dotRadius * 2 - 6, cy, dotRadius, dotPaint)
                canvas.drawCircle(cx + dotRadius * 2 + 6, cy, dotRadius, dotPaint)
            }

            4 -> {
                canvas.drawCircle(cx + dotRadius + 3, cy, dotRadius, dotPaint)
                canvas.drawCircle(cx - dotRadius - 3, cy, dotRadius, dotPaint)
                canvas.drawCircle(cx - dotRadius * 3 - 9, cy, dotRadius, dotPaint)
                canvas.drawCircle(cx + dotRadius * 3 + 9, cy, dotRadius, dotPaint)
            }

            // Counts 5 to 7 keep the full first row and add second-row dots from the left, one per
            // extra scheme.
            5 -> {
                canvas.drawCircle(cx + dotRadius + 3, cy, dotRadius, dotPaint)
                canvas.drawCircle(cx - dotRadius - 3, cy, dotRadius, dotPaint)
                canvas.drawCircle(cx - dotRadius * 3 - 9, cy, dotRadius, dotPaint)
                canvas.drawCircle(cx + dotRadius * 3 + 9, cy, dotRadius, dotPaint)
                canvas.drawCircle(
                    cx - dotRadius * 3 - 9, cy + 2 * dotRadius + 6, dotRadius, dotPaint)
            }

            6 -> {
                canvas.drawCircle(cx + dotRadius + 3, cy, dotRadius, dotPaint)
                canvas.drawCircle(cx - dotRadius - 3, cy, dotRadius, dotPaint)
                canvas.drawCircle(cx - dotRadius * 3 - 9, cy, dotRadius, dotPaint)
                canvas.drawCircle(cx + dotRadius * 3 + 9, cy, dotRadius, dotPaint)
                canvas.drawCircle(
                    cx - dotRadius * 3 - 9, cy + 2 * dotRadius + 6, dotRadius, dotPaint)
                canvas.drawCircle(
                    cx - dotRadius - 3, cy + 2 * dotRadius + 6, dotRadius, dotPaint)
            }

            7 -> {
                canvas.drawCircle(cx + dotRadius + 3, cy, dotRadius, dotPaint)
                canvas.drawCircle(cx - dotRadius - 3, cy, dotRadius, dotPaint)
                canvas.drawCircle(cx - dotRadius * 3 - 9, cy, dotRadius, dotPaint)
                canvas.drawCircle(cx + dotRadius * 3 + 9, cy, dotRadius, dotPaint)
                canvas.drawCircle(
                    cx - dotRadius * 3 - 9, cy + 2 * dotRadius + 6, dotRadius, dotPaint)
                canvas.drawCircle(
                    cx - dotRadius - 3, cy + 2 * dotRadius + 6, dotRadius, dotPaint)
                canvas.drawCircle(
                    cx + dotRadius + 3, cy + 2 * dotRadius + 6, dotRadius, dotPaint)
            }
        }
    }

    override fun onDrawSelected(canvas: Canvas, date: CalendarDate, x: Int, y: Int) {
        val cx = x + mItemWidth / 2
        // Centers the circle 1/2.9 of the cell height below the cell top, about 41 px in a 120 px
        // cell.
        val cy = y + mItemHeight / 2.9f
        canvas.drawCircle(cx.toFloat(), cy, circleRadius, mSelectedPaint)
    }

    override fun onDrawText(
        canvas: Canvas, date: CalendarDate, x: Int, y: Int, hasScheme: Boolean, isSelected: Boolean) {
        val cx = x + mItemWidth / 2
        // Raises the day number by a sixth of the cell height from y + mTextBaseLine, which is 20
        // px in a 120 px cell.
        val cy = y - mItemHeight / 6
        // Today is rebuilt from the device clock for every cell; the month gets + 1 because
        // java.util.Calendar months start at 0.
        val today = CalendarDate()
        val calendar = Calendar.getInstance()
        today.year = calendar[Calendar.YEAR]
        today.month = calendar[Calendar.MONTH] + 1
        today.day = calendar[Calendar.DATE]
        val res = date.compareWith(today)
        if (res < 0) { // past date
            // The paints are shared by all cells, so each branch sets all three colors before any
            // drawText; leaving one out would carry over the previous cell's color.
            mCurMonthTextPaint.color = context.getColor(2131099677)
            mSchemeTextPaint.color = context.getColor(2131099795)
            mOtherMonthTextPaint.color = -12018177
        } else {
            mCurMonthTextPaint.color = -13421773
            mSchemeTextPaint.color = context.getColor(2131099795)
            mOtherMonthTextPaint.color = -14803425
        }
        // Selection wins over schemes, and days outside the current month use mOtherMonthTextPaint
        // whether or not they have schemes.
        if (isSelected) {
            canvas.drawText(date.day.toString(), cx.toFloat(), cy + mTextBaseLine, mSelectTextPaint)
        } else if (hasScheme) {
            canvas.drawText(date.day.toString(), cx.toFloat(), cy + mTextBaseLine,
                if (!date.isInCurrentMonth) mOtherMonthTextPaint else mSchemeTextPaint)
        } else {
            canvas.drawText(date.day.toString(), cx.toFloat(), cy + mTextBaseLine,
                if (!date.isInCurrentMonth) mOtherMonthTextPaint else mCurMonthTextPaint)
        }
    }
}
