/*
 * Draws the month grid cells for the haibin CalendarView, in the same way as the 801 variant
 * except for colors and dot layout. The dot and selection colors come from the UI config held by
 * UiConfigHolder, and scheme dots are laid out on a three-column grid chosen by the scheme count
 * modulo 6. onPreviewHook must run before onDrawSelected, which draws with its circleRadius, and
 * onDrawText recolors the shared text paints on every call.
 */
package com.lorrotor.ralnolix.ui.widget.CalendarView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import com.lorrotor.ralnolix.RalnolixApp
import com.haibin.calendarview.MonthView
import app.util2.UiConfigHolder
import com.haibin.calendarview.Calendar as CalendarDate
import java.util.Calendar
import kotlin.math.min

class CustomMonthView(context: Context) : MonthView(context) {
    val dotPaint: Paint
    val dotSpacing: Float
    var circleRadius: Float = 0f
    val dotRadius: Float

    init {
        dotPaint = Paint()
        dotPaint.isAntiAlias = true
        dotPaint.style = Paint.Style.FILL
        dotPaint.textAlign = Paint.Align.CENTER
        // The dot color is read once here, while onPreviewHook reads the same config value again
        // for the selection paint each time it runs.
        dotPaint.color = UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb
        val density = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to whole pixels: at density 2 this gives a spacing
        // of 6 and a radius of 3.
        dotSpacing = (3 * density + 0.5f).toInt().toFloat()
        dotRadius = (1.5f * density + 0.5f).toInt().toFloat()
    }
    override fun onPreviewHook() {
        // A 100 by 120 cell gives the integer 100 / 11 = 9, so the radius becomes 36.
        circleRadius = (min(mItemWidth, mItemHeight) / 11).toFloat()
        circleRadius = circleRadius * 4.0f
        mSelectedPaint.color = UiConfigHolder.getUiConfig().imageStyle.img_theme.colorBean.argb
    }

    override fun onDrawScheme(canvas: Canvas, date: CalendarDate, x: Int, y: Int) {
        val cx = x + mItemWidth / 2.0f
        val cy = y + mItemHeight - dotSpacing * 3f
        val scheme = date.schemes
        if (scheme == null || scheme.isEmpty()) return
        // dot pattern depends on the scheme count modulo 6
        when (scheme.size % 6) {
            0 -> {
                canvas.drawCircle(cx, cy, dotRadius, dotPaint)
                canvas.drawCircle(cx - dotRadius * 2 - 6, cy, dotRadius, dotPaint)
                canvas.drawCircle(cx + dotRadius * 2 + 6, cy, dotRadius, dotPaint)
                canvas.drawCircle(cx - dotRadius * 2 - 6, cy + dotRadius * 2 + 6, dotRadius, dotPaint)
                canvas.drawCircle(cx, cy + dotRadius * 2 + 6, dotRadius, dotPaint)
                canvas.drawCircle(cx + dotRadius * 2 + 6, cy + dotRadius * 2 + 6, dotRadius, dotPaint)
            }

            1 ->                 canvas.drawCircle(cx, cy, dotRadius, dotPaint)

            2 -> {
                // Two dots straddle the center at ±(r + 3), keeping the same 2r + 6 gap between
                // centers as the three-column cases.
                canvas.drawCircle(cx + dotRadius + 3, cy, dotRadius, dotPaint)
                canvas.drawCircle(cx - dotRadius - 3, cy, dotRadius, dotPaint)
            }

            3 -> {
                canvas.drawCircle(cx, cy, dotRadius, dotPaint)
                canvas.drawCircle(cx - dotRadius * 2 - 6, cy, dotRadius, dotPaint)
                canvas.drawCircle(cx + dotRadius * 2 + 6, cy, dotRadius, dotPaint)
            }

            4 -> {
                canvas.drawCircle(cx, cy, dotRadius, dotPaint)
                canvas.drawCircle(cx - dotRadius * 2 - 6, cy, dotRadius, dotPaint)
                canvas.drawCircle(cx + dotRadius * 2 + 6, cy, dotRadius, dotPaint)
                // Counts 4 and 5 fill the second row from the left.
                canvas.drawCircle(cx - dotRadius * 2 - 6, cy + dotRadius * 2 + 6, dotRadius, dotPaint)
            }

            5 -> {
                canvas.drawCircle(cx, cy, dotRadius, dotPaint)
                canvas.drawCircle(cx - dotRadius * 2 - 6, cy, dotRadius, dotPaint)
                canvas.drawCircle(cx + dotRadius * 2 + 6, cy, dotRadius, dotPaint)
                canvas.drawCircle(cx - dotRadius * 2 - 6, cy + dotRadius * 2 + 6, dotRadius, dotPaint)
                canvas.drawCircle(cx, cy + dotRadius * 2 + 6, dotRadius, dotPaint)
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
        val cy = y - mItemHeight / 6
        val today = CalendarDate()
        val calendar = Calendar.getInstance()
        today.year = calendar[Calendar.YEAR]
        today.month = calendar[Calendar.MONTH] + 1
        // The month gets + 1 because java.util.Calendar months start at 0; today is rebuilt for
        // every cell drawn.
        today.day = calendar[Calendar.DATE]
        val res = date.compareWith(today)
        if (res < 0) { // past date
            // The shared paints get all three colors in both branches before any text is drawn, so
            // no color carries over from the previous cell.
            mCurMonthTextPaint.color = context.getColor(2131099677)
            mSchemeTextPaint.color = context.getColor(2131099795)
            mOtherMonthTextPaint.color = -12018177
        } else {
            mCurMonthTextPaint.color = -13421773
            mSchemeTextPaint.color = context.getColor(2131099795)
            mOtherMonthTextPaint.color = -14803425
        }
        // Selection wins over schemes, and days outside the current month always use
        // mOtherMonthTextPaint.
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
