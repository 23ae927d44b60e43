/*
 * Draws a horizontal slider with twelve tick marks for the values -50 to 60 in steps of 10, a
 * round two-colour thumb, and three labels under the first, zero and last ticks; the user drags
 * the thumb and it snaps to the nearest tick. onMeasure must run first, because it fits an 8:5
 * content box into the view and derives the track length, stroke width, thumb radii and track
 * height from that box. onDraw then places the track, and it stores the track ends and the thumb
 * centre. onTouchEvent reuses those stored values, so its hit tests and clamping follow the last
 * drawn frame. progress is the only value state, and either dragging or setIndex sets it.
 */
package com.lorrotor.ralnolix.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.RectF
import android.graphics.Typeface
import android.view.MotionEvent
import android.view.View
import com.lorrotor.ralnolix.R
import display.DensityUtils
import com.lorrotor.ralnolix.ui.widget.WheelPicker.WheelPicker.OnValueChangeListener
import app.util2.AppUtils
import app.util2.ColorKey
import app.util2.LocaleText
import app.util2.StringKey
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.hypot

class SoilTypeSlideView(context: Context) : View(context, null, 0) {

    // 轨道宽度
    private var strokeWidth = 0

    // 滑块半径
    private var thumbRadius = 0

    // 内部滑块半径
    private var innerThumbRadius = 0

    // 取值跨度
    private val maxValue = 110

    // 最小值
    private val minValue = -50

    // 当前进度
    private var progress = 0

    /**
     * Used for both the main track line and every tick mark.
     */
    private val trackColor = Color.parseColor("#979797")

    // 激活颜色
    private val activeColor = AppUtils.getThemeColor(context, ColorKey.APP_BACKGROUND_COLOR)
    /**
     * Fills the outer thumb whenever enabled is false.
     */
    private val disabledColor = AppUtils.getThemeColor(context, ColorKey.APP_BACKGROUND_COLOR_DISABLE)

    // 滑块内部颜色
    private val thumbInnerColor = Color.WHITE

    /**
     * Labels are read once at construction, so later text changes reach the view only when it is
     * recreated.
     */
    private val sandText = LocaleText.getText(StringKey.COMMON_SAND)
    private val loamText = LocaleText.getText(StringKey.COMMON_LOAM)
    private val clayText = LocaleText.getText(StringKey.COMMON_CLAY)

    // 轨道画笔
    private val backgroundPaint = Paint().apply {
        isAntiAlias = true //抗锯齿
        isDither = true //防抖动
        style = Paint.Style.STROKE
        color = trackColor
        strokeCap = Paint.Cap.SQUARE //绘制直线头形状
    }

    private val slidePaint = Paint().apply {
        isAntiAlias = true//抗锯齿
        isDither = true //防抖动
        style = Paint.Style.FILL
        color = activeColor
    }

    private val imagePaint = Paint().apply {
        isAntiAlias = true//抗锯齿
        isDither = true //防抖动
    }

    private val textPaint = Paint().apply {
        isAntiAlias = true//抗锯齿
        isDither = true //防抖动
        style = Paint.Style.FILL
        color = context.getColor(R.color.blueColor)
        textSize = DensityUtils.dpToPx(context, 14).toFloat()
        typeface = Typeface.SANS_SERIF
    }

    /**
     * Shift from the view origin to the centred content box, set in onMeasure; drawing translates
     * by it and touch coordinates subtract it.
     */
    private var offsetX = 0

    private var offsetY = 0

    //进度条背景的开始X坐标
    private var trackStartX = 0f
    /**
     * Vertical centre of the track in content-box coordinates.
     */
    private var trackY = 0

    //进度条背景的结束X坐标
    private var trackEndX = 0f

    /**
     * Track length in pixels, 0 until the first measure with a non-zero size.
     */
    private var trackLength = 0

    // 滑块X坐标
    private var thumbCenterX = 0f

    // 滑块Y坐标
    private var thumbCenterY = 0f

    // 是否在拖动
    private var dragging = false

    /**
     * Writing this field directly does not redraw; setEnable does. When false, the thumb uses
     * disabledColor and touches are swallowed.
     */
    @JvmField
    var enabled = true

    /**
     * Size of the 8:5 box that the drawing is fitted into.
     */
    private var contentWidth = 0

    private var contentHeight = 0

    // 监听器不会被保存
    var onValueChangeListener: OnValueChangeListener?
        get() = null
        set(value) {}

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        canvas.translate(offsetX.toFloat(), offsetY.toFloat())
        val paintFlagsDrawFilter = PaintFlagsDrawFilter(
            0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
        )
        canvas.drawFilter = paintFlagsDrawFilter
        if (!enabled) {
            imagePaint.alpha = 127
        } else {
            imagePaint.alpha = 255
        }

        // 绘制轨道
        trackStartX = (contentWidth - trackLength) / 2f
        trackEndX = trackStartX + trackLength
        backgroundPaint.setStrokeWidth(strokeWidth.toFloat())
        backgroundPaint.color = trackColor
        // Each end of the bar is pulled in by 4/7 of the stroke width. The square cap adds back
        // half a stroke, so the bar stops 1/7 stroke inside the end ticks.
        val lineWidth = 4 * strokeWidth / 7f
        canvas.drawLine(trackStartX + lineWidth, trackY.toFloat(), trackEndX - lineWidth, trackY.toFloat(), backgroundPaint)

        backgroundPaint.setStrokeWidth(3 * strokeWidth / 7f)
        // maxValue / 10 is the integer 11, so the track has 11 gaps and 12 ticks; for a
        // trackLength of 748, each gap is 68 px.
        val itemWidth = trackLength.toFloat() / (maxValue / 10)
        var zeroPos = 0f
        var startPos = 0f
        var endPos = 0f
        // These are the top and bottom y of each tick, not x: a tick runs from 20/7 of a stroke
        // above the track centre to 1.9/7 below it.
        val rectL = trackY - 20 * strokeWidth / 7f
        val rectR = trackY + 1.9f * strokeWidth / 7f
        for (i in 0..maxValue / 10) {
            backgroundPaint.color = trackColor
            val pos = trackStartX + i * itemWidth
            // The tick value i * 10 - 50 is zero at i = 5, so the middle label is centred on the
            // sixth tick.
            if (i * 10 + minValue == 0) {
                zeroPos = pos
            }
            if (i == 0) {
                startPos = pos
            }
            if (i == maxValue / 10) {
                endPos = pos
            }
            canvas.drawLine(pos, rectL, pos, rectR, backgroundPaint)
        }

        // 计算当前进度的位置
        val sweepAngle = (progress - minValue) / maxValue.toFloat() * trackLength
        // Thumb x = trackStartX + (progress + 50) / 110 * trackLength; for progress 0 and length
        // 748, that is 340 px past the start.
        val startAngle = trackStartX + sweepAngle
        val thumbLeft = startAngle - thumbRadius
        // Dividing by 1F only converts the value to float.
        val thumbTop = (trackY - thumbRadius) / 1F
        val thumbRight = startAngle + thumbRadius
        val thumbBottom = thumbTop + (thumbRadius + thumbRadius)

        val innerThumbLeft = startAngle - innerThumbRadius
        val innerThumbTop = (trackY - innerThumbRadius) / 1F
        val innerThumbRight = startAngle + innerThumbRadius
        val innerThumbBottom = innerThumbTop + (innerThumbRadius + innerThumbRadius)

        // 绘制滑块
        slidePaint.color = if (enabled) activeColor else disabledColor
        val thumbRect = RectF(
            thumbLeft, thumbTop, thumbRight, thumbBottom
        )
        canvas.drawOval(thumbRect, slidePaint)

        // 绘制中心点
        slidePaint.color = thumbInnerColor
        val innerThumbRect = RectF(
            innerThumbLeft, innerThumbTop, innerThumbRight, innerThumbBottom
        )
        canvas.drawOval(innerThumbRect, slidePaint)

        // 记录滑块坐标（用于点击判定）
        thumbCenterX = startAngle
        // This equals trackY; the hit test in onTouchEvent measures from this point.
        thumbCenterY = thumbTop + thumbRadius

        // Restored before the labels, so the text x values add offsetX themselves.
        canvas.restore()

        textPaint.textSize = DensityUtils.dpToPx(context, 12).toFloat()
        // Text baseline sits halfway between the track centre and the bottom of the content box.
        val textY = trackY + (contentHeight - trackY) / 2f

        val sandTextWidth = textPaint.measureText(sandText)
        // The label is centred under the first tick and shifted 10 px right; if it would start
        // left of 0, it is placed at 15.
        var sandTextX = startPos - sandTextWidth / 2 + offsetX + 10
        if (sandTextX < 0) {
            sandTextX = 15f
        }
        canvas.drawText(sandText, sandTextX, textY, textPaint)

        val loamTextWidth = textPaint.measureText(loamText)
        var loamTextX = zeroPos - loamTextWidth / 2 + offsetX + 10
        // Pushed right so it starts 10 px after the sand label instead of overlapping it.
        if (loamTextX < sandTextX + sandTextWidth) {
            loamTextX = sandTextX + sandTextWidth + 10
        }

        canvas.drawText(loamText, loamTextX, textY, textPaint)

        val clayTextWidth = textPaint.measureText(clayText)
        var clayTextX = endPos - clayTextWidth / 2 + offsetX - 10
        // Pushed right so it never starts before the loam label ends.
        if (clayTextX < loamTextX + loamTextWidth) {
            clayTextX = loamTextX + loamTextWidth
        }
        canvas.drawText(clayText, clayTextX, textY, textPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // A zero size skips layout, keeping the previous values (initially all 0).
        if (width != 0 && height != 0) {
            val whRatio = 5f / 8
            // Example: an 800x800 view has ratio 1 > 0.625, so the box is 800x500 and offsetY is
            // 150.
            if (height / width.toFloat() > whRatio) {
                contentWidth = width
                contentHeight = width * 5 / 8
                offsetY = (height - contentHeight) / 2
                offsetX = 0
            } else {
                // Integer division happens first: a height of 503 gives 100 * 8 = 800.
                contentWidth = height / 5 * 8
                contentHeight = height
                offsetX = (width - contentWidth) / 2
                offsetY = 0
            }
            // For a box width of 800: trackLength 748, strokeWidth 6, thumbRadius 150/7 = 21,
            // innerThumbRadius 756/50 = 15, trackY 333 - 6 = 327.
            trackLength = (0.9352518F * contentWidth).toInt()
            strokeWidth = (0.008974359F * trackLength).toInt()
            thumbRadius = 25 * strokeWidth / 7
            innerThumbRadius = 36 * thumbRadius / 50
            trackY = contentHeight * 2 / 3 - strokeWidth
        }
        // The measured size stays the full spec; the content box affects only drawing and touch.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Disabled, the view still consumes every event but never moves the thumb.
        if (!enabled) {
            return true
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val x = event.x - offsetX
                val y = event.y - offsetY

                // 判定是否点中滑块
                val dx = x - thumbCenterX
                val dy = y - thumbCenterY
                val distance = hypot(dx.toDouble(), dy.toDouble()).toFloat()
                // Grabbing counts within twice the thumb radius of the last drawn centre.
                dragging = distance <= thumbRadius * 2
            }

            MotionEvent.ACTION_MOVE -> if (dragging) {
                var moveX = event.x - offsetX
                if (moveX < trackStartX) {
                    moveX = trackStartX
                } else if (moveX > trackEndX) {
                    moveX = trackEndX
                }
                // 对齐到最近的刻度
                val index = BigDecimal(((moveX - trackStartX) / trackLength).toDouble() * maxValue / 10)
                    .setScale(0, RoundingMode.HALF_UP).toInt().toFloat()
                // Tick index to value: tick 6 becomes 60 - 50 = 10.
                progress = (index / (maxValue / 10f) * maxValue).toInt() + minValue
                postInvalidate()
            }

            // Further moves are ignored until a new down lands on the thumb.
            MotionEvent.ACTION_UP -> dragging = false
        }
        return true
    }

    fun setEnable(enable: Boolean) {
        enabled = enable
        postInvalidate()
    }

    fun setIndex(index: Int) {
        // Same mapping as dragging: index 5 gives 50 - 50 = 0, index 0 gives -50.
        progress = (index / (maxValue / 10f) * maxValue).toInt() + minValue
        postInvalidate()
    }
}
