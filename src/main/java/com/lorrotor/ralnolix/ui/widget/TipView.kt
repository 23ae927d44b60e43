/*
 * Draws a filled dot in the view's centre only while the tip is switched on. The dot's colour is
 * the alarm-icon colour from the theme config, and its radius is 4 dp; both are read once in each
 * constructor. setTipOn stores the flag and invalidates, so the next onDraw shows or hides the
 * dot.
 */
package com.lorrotor.ralnolix.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import app.home.Range2
import app.util2.UiConfigHolder as ThemeConfigProvider

// 提示圆点
class TipView : View {

    private var tipOn = false
    /**
     * start holds the ARGB colour and end holds the radius in pixels.
     */
    private val dot: Range2
    private val paint: Paint

    constructor(context: Context?):super(context) {
        dot = Range2()
        // At a density of 2.0, this gives a radius of 8 px.
        dot.end = (4 * this.context.resources.displayMetrics.density).toInt()
        dot.start = ThemeConfigProvider.getUiConfig().imageStyle.img_alarm_icon.colorBean.argb
        paint = Paint()
    }


    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        dot = Range2()
        dot.end = (4 * this.context.resources.displayMetrics.density).toInt()
        dot.start = ThemeConfigProvider.getUiConfig().imageStyle.img_alarm_icon.colorBean.argb
        paint = Paint()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (tipOn) {
            val x = width / 2
            val y = height / 2
            // The previous colour is restored after drawing, so the paint keeps its earlier colour
            // between frames.
            val old = paint.color
            paint.color = dot.start
            paint.style = Paint.Style.FILL
            canvas.drawCircle(x.toFloat(), y.toFloat(), dot.end.toFloat(), paint)
            paint.color = old
        }
    }

    fun setTipOn(v: Boolean) {
        tipOn = v
        invalidate()
    }
}
