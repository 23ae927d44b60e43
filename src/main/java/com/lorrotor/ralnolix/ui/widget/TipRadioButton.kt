package com.lorrotor.ralnolix.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.RadioButton
import app.util2.UiConfigHolder

// 底部标签按钮, 右上角带提示圆点 (drawn like TipView while the tip is on)
class TipRadioButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RadioButton(context, attrs) {

    private var tipOn = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val radius = 4 * context.resources.displayMetrics.density

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (tipOn) {
            paint.color = UiConfigHolder.getUiConfig().imageStyle.img_alarm_icon.colorBean.argb
            paint.style = Paint.Style.FILL
            canvas.drawCircle(width / 2f + radius * 4, radius * 2, radius, paint)
        }
    }

    fun setTipOn(v: Boolean) {
        tipOn = v
        invalidate()
    }
}
