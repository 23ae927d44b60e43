/*
 * Draws a text button over a rounded, glowing background of its own. The init block feeds the
 * styled attributes through the property setters, sets up the fill and stroke paints, and pads the
 * text by the glow radius. Each setter updates its paint or padding and calls invalidate. onDraw
 * paints the fill with its shadow, then an optional inner stroke, then the text on top.
 */
package com.lorrotor.ralnolix.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import callbacks.ProgressAttrs

class GlowButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs, 0) {

    /**
     * fillPaint carries both the background colour and the glow, as a shadow layer with zero
     * offset; strokePaint draws only the outline.
     */
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    var cornerRadius: Float = dpToPx(24f)
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Padding is rebuilt from the padding captured at construction, not from the current padding,
     * so setting the radius twice does not stack: with 8px base padding and radius 16, each side
     * becomes 24.
     */
    var glowRadius: Float = dpToPx(16f)
        set(value) {
            field = value
            val radiusPx = value.toInt()
            fillPaint.setShadowLayer(value, 0f, 0f, glowColor)
            setPadding(
                paddingLeft + radiusPx,
                paddingTop + radiusPx,
                paddingRight + radiusPx,
                paddingBottom + radiusPx
            )
            invalidate()
        }

    var glowColor: Int = 0x80FFFFFF.toInt()
        set(value) {
            field = value
            fillPaint.setShadowLayer(glowRadius, 0f, 0f, value)
            invalidate()
        }

    var bgColor: Int = 0x66FFFFFF // 约40%不透明度的白色
        set(value) {
            field = value
            fillPaint.color = value
            invalidate()
        }

    var strokeWidth: Float = dpToPx(1f)
        set(value) {
            field = value
            strokePaint.strokeWidth = value
            invalidate()
        }

    var strokeColor: Int = Color.WHITE
        set(value) {
            field = value
            strokePaint.color = value
            invalidate()
        }

    private val paddingLeft = super.getPaddingLeft()
    private val paddingTop = super.getPaddingTop()
    private val paddingRight = super.getPaddingRight()
    private val paddingBottom = super.getPaddingBottom()

    init {
        // Software rendering is set first, since older hardware-accelerated Android versions do
        // not draw shadow layers on shapes.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        // 解析自定义属性
        context.obtainStyledAttributes(attrs, ProgressAttrs.glowButtonAttrs).apply {
            try {
                // Indices follow ProgressAttrs.glowButtonAttrs: 0 background, 1 corner, 2 glow
                // colour, 3 glow radius, 4 stroke colour, 5 stroke width.
                cornerRadius = getDimension(1, dpToPx(24f))
                glowRadius = getDimension(3, dpToPx(16f))
                glowColor = getColor(2, 0x80FFFFFF.toInt())
                bgColor = getColor(0, 0x66FFFFFF)
                strokeWidth = getDimension(5, dpToPx(2f))
                strokeColor = getColor(4, Color.WHITE)
            } finally {
                recycle()
            }
        }

        fillPaint.apply {
            style = Paint.Style.FILL
            color = bgColor
            setShadowLayer(glowRadius, 0f, 0f, glowColor)
        }

        strokePaint.apply {
            style = Paint.Style.STROKE
            color = strokeColor
            strokeWidth = this@GlowButton.strokeWidth
        }

        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER

        val radiusPx = glowRadius.toInt()
        setPadding(
            paddingLeft + radiusPx,
            paddingTop + radiusPx,
            paddingRight + radiusPx,
            paddingBottom + radiusPx
        )
    }

    private fun dpToPx(dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)
    }

    override fun onDraw(canvas: Canvas) {
        // The rectangle is inset by glowRadius on every side to leave room for the glow; a 200x100
        // view with radius 16 draws from (16,16) to (184,84).
        val rect = RectF(glowRadius, glowRadius, width - glowRadius, height - glowRadius)

        // 绘制背景和阴影
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint)

        // 绘制描边
        if (strokeWidth > 0) {
            val strokeRect = RectF(rect)
            // Strokes straddle their path, so a half-width inset keeps the outline inside the
            // fill; corners shrink by the same amount to stay concentric, so width 2 and corner 24
            // give radius 23.
            strokeRect.inset(strokeWidth / 2f, strokeWidth / 2f)
            canvas.drawRoundRect(
                strokeRect,
                cornerRadius - strokeWidth / 2f,
                cornerRadius - strokeWidth / 2f,
                strokePaint
            )
        }

        super.onDraw(canvas)
    }
}
