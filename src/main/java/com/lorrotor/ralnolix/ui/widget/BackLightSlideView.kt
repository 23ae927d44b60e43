/*
 * Draws a backlight slider: a tinted moon icon on the left, a sun icon on the right, and a track
 * with eleven ticks and a round thumb. The level is an integer from 0 to 10. onMeasure fits an
 * 834:56 content box centred in the view and derives every size from its bar length. onDraw paints
 * in that box and records the thumb centre. onTouchEvent hit-tests that centre on ACTION_DOWN,
 * then turns the finger's x into a rounded level, reports it to onValueChangeListener and redraws.
 * setValue clamps programmatic levels and does not notify the listener.
 */
package com.lorrotor.ralnolix.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.lorrotor.ralnolix.R
import app.home.IndexCallback
import app.text2.ViewUtils
import app.util2.UiConfigHolder
import java.math.BigDecimal

class BackLightSlideView : View {


    var onValueChangeListener: IndexCallback? = null

    private lateinit var imagePaint: Paint
    private lateinit var backgroundPaint: Paint
    private lateinit var slidePaint: Paint

    /**
     * onDraw also compares value against this to pick the all-theme track, and setValue resets
     * maxValue to it.
     */
    private val defaultMax = 10
    /**
     * Assigning this directly skips setValue's clamping and redraw; onDraw expects 0..maxValue.
     */
    var value = 3

    private var maxValue = defaultMax
    private var contentWidth = 0
    private var contentHeight = 0

    /**
     * The following geometry is in pixels and is written only by onMeasure when both sizes are
     * non-zero; before that everything is 0.
     */
    private var offsetY = 0
    private var offsetX = 0
    private var barLength = 0
    private var strokeUnit = 0
    private var outerRadius = 0
    private var innerRadius = 0
    private var trackY = 0
    private var iconWidth = 0

    /**
     * Computed in onDraw and reused by onTouchEvent for clamping, so they stay 0 until the first
     * draw.
     */
    private var trackOffsetX = 0f
    private var trackEndX = 0f

    /**
     * In content coordinates, after the offset translation, and refreshed at the end of every
     * onDraw.
     */
    private var thumbCenterX = 0f
    private var thumbCenterY = 0f

    /**
     * 1 while the current gesture began on the thumb, 0 otherwise.
     */
    private var touchState = 0

    constructor(context: Context?) : super(context, null, 0) {
        initPaints()
    }

    // 辅助设计稿色
    private val secondaryColor = UiConfigHolder.getUiConfig().imageStyle
        .img_secondary_icon
        .colorBean
        .argb

    private val themeColor = ViewUtils.getThemeColor()

    private val slideColor = ViewUtils.getThemeColor()
    private val knobInnerColor = Color.WHITE
    private val disabledColor = UiConfigHolder.getUiConfig().imageStyle
        .img_theme_disable
        .colorBean
        .argb

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs, 0) {
        initPaints()
    }

    /**
     * Read only by onTouchEvent; when false, every touch is consumed without moving the thumb.
     */
    private var enable = true

    fun setEnable(enable: Boolean) {
        this.enable = enable
        postInvalidate()
    }

    private fun initPaints() {
        imagePaint = Paint().apply {
            isAntiAlias = true
            isDither = true
        }

        backgroundPaint = Paint().apply {
            isAntiAlias = true
            isDither = true
            style = Paint.Style.STROKE
            color = secondaryColor
            // A SQUARE cap extends each line end by half the stroke width.
            strokeCap = Paint.Cap.SQUARE
        }

        slidePaint = Paint().apply {
            isAntiAlias = true
            isDither = true
            style = Paint.Style.FILL
            color = slideColor
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        // Everything after this is drawn in content-box coordinates.
        canvas.translate(offsetX.toFloat(), offsetY.toFloat())
        canvas.setDrawFilter(PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))

        // 1. 绘制图标
        val leftBitmap = BitmapFactory.decodeResource(this.resources, R.drawable.img_back_light_moon)
        val rightBitmap = BitmapFactory.decodeResource(this.resources, R.drawable.img_back_light_sun)
        // Each icon fills iconWidth by the full content height at its end of the box.
        val leftRect = RectF(0f, 0f, iconWidth.toFloat(), contentHeight.toFloat())
        val rightRect = RectF((contentWidth - iconWidth).toFloat(), 0f, contentWidth.toFloat(), contentHeight.toFloat())
        // 左图标着色为辅助设计稿色，右图标为主题色
        imagePaint.colorFilter = PorterDuffColorFilter(UiConfigHolder.getUiConfig().imageStyle
            .img_auxiliary_icon
            .colorBean
            .argb, PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(leftBitmap, null, leftRect, imagePaint)
        imagePaint.colorFilter = PorterDuffColorFilter(UiConfigHolder.getUiConfig().imageStyle
            .img_theme
            .colorBean
            .argb, PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(rightBitmap, null, rightRect, imagePaint)
        // The filter is cleared so later use of imagePaint is untinted; the bitmaps are recycled
        // because they are decoded again on every draw.
        imagePaint.colorFilter = null
        leftBitmap.recycle()
        rightBitmap.recycle()

        // 2. 计算起始点
        trackOffsetX = (contentWidth - barLength) / 2f
        // With contentWidth 1000 and barLength 839, the track runs from 80.5 to 919.5.
        trackEndX = trackOffsetX + barLength

        backgroundPaint.strokeWidth = strokeUnit.toFloat()
        // 3. 绘制base slide
        when (value) {
            // Level 0 paints the whole track in the secondary colour and level defaultMax paints
            // it all in the theme colour. Any other level splits the track at cursorX, e.g. level
            // 3 gives 80.5 + 251.7 + 4.57 ≈ 336.8 when strokeUnit is 8.
            0 -> {
                backgroundPaint.color = secondaryColor
                canvas.drawLine(
                    trackOffsetX + (strokeUnit * 4) / 7f,
                    trackY.toFloat(),
                    trackEndX - (strokeUnit * 4) / 7f,
                    trackY.toFloat(),
                    backgroundPaint
                )
            }
            defaultMax -> {
                backgroundPaint.color = themeColor
                canvas.drawLine(
                    trackOffsetX + (strokeUnit * 4) / 7f,
                    trackY.toFloat(),
                    trackEndX - (strokeUnit * 4) / 7f,
                    trackY.toFloat(),
                    backgroundPaint
                )
            }
            else -> {
                val cursorX = trackOffsetX + ((value.toFloat() / maxValue) * barLength) + (strokeUnit * 4) / 7f
                backgroundPaint.color = themeColor
                canvas.drawLine(
                    trackOffsetX + (strokeUnit * 4) / 7f,
                    trackY.toFloat(),
                    cursorX,
                    trackY.toFloat(),
                    backgroundPaint
                )
                backgroundPaint.color = secondaryColor
                canvas.drawLine(
                    cursorX,
                    trackY.toFloat(),
                    trackEndX - (strokeUnit * 4) / 7f,
                    trackY.toFloat(),
                    backgroundPaint
                )
            }
        }

        // 4. 刻度
        backgroundPaint.strokeWidth = strokeUnit * 3 / 7f
        // Ticks are spaced by one level, e.g. 83.9 px, and those at or below the level are in the
        // theme colour.
        val segment = barLength.toFloat() / maxValue
        // With strokeUnit 8 and trackY 42, each tick runs from about y 19.1 to 44.2.
        val startY = trackY - strokeUnit * 20 / 7f
        val endY = trackY + strokeUnit * 1.9f / 7f
        for (i in 0..maxValue) {
            backgroundPaint.color = if (i <= value) themeColor else secondaryColor
            val x = trackOffsetX + i * segment
            canvas.drawLine(x, startY, x, endY, backgroundPaint)
        }

        // 5. 绘制滑块
        val thumbX = trackOffsetX + (value * segment)
        // The thumb sits on the tick for the current level and is centred on the content height,
        // not on trackY.
        val outerLeft = thumbX - outerRadius
        val outerRight = thumbX + outerRadius
        val outerTop = (contentHeight - outerRadius * 2f) / 2f
        val outerBottom = outerTop + outerRadius * 2f
        val innerLeft = thumbX - innerRadius
        val innerRight = thumbX + innerRadius
        val innerTop = (contentHeight - innerRadius * 2f) / 2f
        val innerBottom = innerTop + innerRadius * 2f

        slidePaint.color = slideColor
        canvas.drawOval(RectF(outerLeft, outerTop, outerRight, outerBottom), slidePaint)
        slidePaint.color = knobInnerColor
        canvas.drawOval(RectF(innerLeft, innerTop, innerRight, innerBottom), slidePaint)
        // Saved so the next ACTION_DOWN can test whether it lands on the thumb.
        thumbCenterX = thumbX
        thumbCenterY = contentHeight / 2f
        canvas.restore()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // The ratio is only used inside the non-zero check below, so a zero width does no harm
        // here.
        val ratio = heightSize.toFloat() / widthSize
        val ratioTarget = 56f / 834f
        if (widthSize != 0 && heightSize != 0) {
            // A view taller than 56:834 is width-bound and the box is centred vertically;
            // otherwise it is height-bound and centred horizontally. E.g. 1000x200 gives
            // contentHeight 67 and offsetY 66.
            if (ratio > ratioTarget) {
                contentWidth = widthSize
                contentHeight = widthSize * 56 / 834
                offsetY = (heightSize - contentHeight) / 2
                offsetX = 0
            } else {
                contentHeight = heightSize
                contentWidth = heightSize * 834 / 56
                offsetY = 0
                offsetX = (widthSize - contentWidth) / 2
            }
            // Every size below derives from barLength. For contentWidth 1000: barLength 839,
            // strokeUnit 8, outerRadius 28, iconWidth 64, innerRadius 20, and with contentHeight
            // 67, trackY 42.
            barLength = (contentWidth * 0.839328537.toFloat()).toInt()
            strokeUnit = (barLength * 0.01.toFloat()).toInt()
            outerRadius = (strokeUnit * 25 / 7)
            iconWidth = (strokeUnit * 56 / 7)
            innerRadius = (outerRadius * 36 / 50)
            trackY = contentHeight * 3 / 4 - strokeUnit
        }
        // The measured size itself still comes from the default View rules; the box above only
        // shapes the drawing.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!enable) return true
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Touch points are shifted into content coordinates to match thumbCenterX/Y.
                val fx = event.x - offsetX
                val fy = event.y - offsetY
                // The hit radius is twice outerRadius, e.g. 56 px; a gesture starting elsewhere
                // never moves the thumb.
                touchState = if (Math.hypot((fx - thumbCenterX).toDouble(), (fy - thumbCenterY).toDouble()).toFloat() <= (outerRadius * 2)) 1 else 0
                return true
            }
            MotionEvent.ACTION_MOVE -> if (touchState == 1) {
                var x = event.x - offsetX
                if (x < trackOffsetX) x = trackOffsetX else if (x > trackEndX) x = trackEndX
                // The level is the clamped x fraction times maxValue, rounded half up; e.g. x 300
                // gives (219.5 / 839) × 10 ≈ 2.62, which rounds to 3. The listener fires on every
                // move, even when the level is unchanged.
                value = BigDecimal(((x - trackOffsetX) / barLength).toDouble() * maxValue + 0.0)
                    .setScale(0, BigDecimal.ROUND_HALF_UP)
                    .toInt()
                onValueChangeListener?.onIndexChanged(value)
                postInvalidate()
                return true
            }
            MotionEvent.ACTION_UP -> {
                touchState = 0
                return true
            }
        }
        return true
    }

    /**
     * The JVM name avoids a clash with the property's generated setValue(int); in Kotlin,
     * `view.value = n` still uses the unclamped property setter.
     */
    @JvmName("applyValue")
    fun setValue(value: Int) {
        // Out-of-range input is clamped, e.g. 15 becomes 10 and -2 becomes 0.
        maxValue = defaultMax
        this.value = when {
            value < 0 -> 0
            value > maxValue -> maxValue
            else -> value
        }
        postInvalidate()
    }
}
