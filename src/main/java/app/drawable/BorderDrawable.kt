package app.drawable

import app.util2.BitmapUtils
import app.shape.CornerShape
import app.task.DpCodeWrapper
import app.shape.ShapeAppearanceModel
import app.units.clampDimension
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import kotlin.math.roundToInt

class BorderDrawable(
    private val context: Context,
    var shapeAppearance: ShapeAppearanceModel?,
) : Drawable() {
    private var shape: CornerShape? = null
    private val inset = 0.8f

    private var offset = 0f
    var dashStyle = DpCodeWrapper.SOLID
        set(value) {
            field = value
            strokePaint.pathEffect = createDashEffect(value, strokeWidth)
            invalidateSelf()
        }
    var strokeColor = Color.BLACK
        set(value) {
            field = value
            strokePaint.color = value
            invalidateSelf()
        }
    var strokeWidth = 0f
        set(value) {
            field = value
            strokePaint.strokeWidth = value
            strokePaint.pathEffect = createDashEffect(dashStyle, value)
            invalidateSelf()
        }
    private val strokePaint =
        Paint().apply {
            style = Paint.Style.STROKE
            color = Color.BLACK
            strokeWidth = 0f
            pathEffect = createDashEffect(DpCodeWrapper.SOLID, 0f)
        }

    private val bounds = RectF()
    private val path = Path()

    override fun draw(canvas: Canvas) {
        // A zero-width Paint stroke draws a one-pixel hairline, so a zero width has to return here
        // to draw nothing.
        if (strokeWidth == 0f) {
            return
        }
        // The path is reused on every draw, so it is cleared before the new outline is added.
        path.reset()

        shape =
            shapeAppearance?.resolveShape(
                this.layoutDirection,
                context,
                getBounds().width().clampDimension(),
                getBounds().height().clampDimension(),
            )

        bounds.set(getBounds())
        // The stroke is centred on the path, so moving the path out by half the width puts the
        // stroke outside the bounds, less the 0.8 px inset. With offset 0 and width 4: 4 * 0.5 -
        // 0.8 = 1.2 px outward on each side.
        val borderOffset = offset + strokeWidth * 0.5f - inset
        bounds.top -= borderOffset
        bounds.bottom += borderOffset
        bounds.left -= borderOffset
        bounds.right += borderOffset

        if (shape?.isRounded() == true) {
            val local = shape
            // A missing corner gets zero radii, which leaves that corner square.
            val tl = local?.topLeft?.toPixels() ?: BitmapUtils(0f, 0f)
            val tr = local?.topRight?.toPixels() ?: BitmapUtils(0f, 0f)
            val br = local?.bottomRight?.toPixels() ?: BitmapUtils(0f, 0f)
            val bl = local?.bottomLeft?.toPixels() ?: BitmapUtils(0f, 0f)
            path.addRoundRect(
                bounds,
                floatArrayOf(
                    tl.x.cornerRadius(strokeWidth, offset), tl.y.cornerRadius(strokeWidth, offset),
                    tr.x.cornerRadius(strokeWidth, offset), tr.y.cornerRadius(strokeWidth, offset),
                    br.x.cornerRadius(strokeWidth, offset), br.y.cornerRadius(strokeWidth, offset),
                    bl.x.cornerRadius(strokeWidth, offset), bl.y.cornerRadius(strokeWidth, offset),
                ),
                Path.Direction.CW,
            )
            canvas.drawPath(path, strokePaint)
        } else {
            path.addRect(bounds, Path.Direction.CW)
            canvas.drawPath(path, strokePaint)
        }
    }

    override fun setAlpha(alpha: Int) {
        // Scales the stroke colour's own alpha by the drawable alpha. Colour alpha 128 with alpha
        // 128: 128/255 * 128/255 * 255 ≈ 64.
        strokePaint.alpha = Color.alpha(strokeColor).toFloat().div(255).times(alpha.toFloat().div(255)).times(
            255,
        ).roundToInt()
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        strokePaint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Suppress("DEPRECATION")
    override fun getOpacity(): Int =
        when (strokePaint.alpha) {
            // Opacity is read from the paint alpha only.
            255 -> PixelFormat.OPAQUE
            in 1 until 255 -> PixelFormat.TRANSLUCENT
            else -> PixelFormat.TRANSPARENT
        }

    companion object {
        private fun createDashEffect(
            dashStyle: DpCodeWrapper,
            strokeWidth: Float,
        ): DashPathEffect? =
            when (dashStyle) {
                // A null path effect draws an unbroken line.
                DpCodeWrapper.SOLID -> {
                    null
                }

                // The dash and the gap both equal the stroke width. DASHED below makes each three
                // times the width.
                DpCodeWrapper.DOTS ->
                    DashPathEffect(
                        floatArrayOf(
                            strokeWidth, strokeWidth, strokeWidth, strokeWidth,
                        ),
                        0f,
                    )

                DpCodeWrapper.DASHED ->
                    DashPathEffect(
                        floatArrayOf(
                            strokeWidth * 3, strokeWidth * 3, strokeWidth * 3, strokeWidth * 3,
                        ),
                        0f,
                    )
            }

        /**
         * A zero radius stays zero so square corners stay square. Otherwise the radius grows by
         * half the stroke plus the offset: radius 8, width 4, offset 0 gives 10.
         */
        private fun Float.cornerRadius(
            strokeWidth: Float,
            offset: Float,
        ): Float = this.takeIf { it != 0f }?.let { strokeWidth * 0.5f + it + offset } ?: 0f
    }
}
