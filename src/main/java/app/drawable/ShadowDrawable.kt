package app.drawable

import app.graphics.ChannelConfigurer
import app.util2.BitmapUtils
import app.shape.CornerShape
import app.shape.ShapeAppearanceModel
import app.units.clampDimension
import app.units.toPixel
import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import kotlin.math.roundToInt

class ShadowDrawable(
    private val context: Context,
    @ColorInt private val shadowColor: Int,
    private val offsetX: Float,
    private val offsetY: Float,
    blur: Float,
    private val spread: Float,
    var shapeAppearance: ShapeAppearanceModel?,
) : Drawable() {
    private val shadowPaint =
        run {
            // The blur is halved before conversion. At 0.5 px or less no mask filter is set, so
            // the shadow has a hard edge. Otherwise 5.5 px gives a radius of 5 / 0.57735 ≈ 8.66.
            // Only positive radii reach BlurMaskFilter.
            val blurPx = blur.times(0.5f).toPixel()
            Paint().apply {
                color = shadowColor
                if (blurPx > 0.5f) {
                    val mf = blurPx - 0.5f
                    val radius = mf / 0.57735f
                    if (radius > 0) {
                        maskFilter = BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL)
                    }
                }
            }
        }

    override fun draw(canvas: Canvas) {
        val boundsWidth = getBounds().width().clampDimension()
        val boundsHeight = getBounds().height().clampDimension()
        val scaledShape =
            shapeAppearance
                ?.resolveShape(
                    layoutDirection,
                    context,
                    boundsWidth,
                    boundsHeight,
                )?.run {
                    // Corner radii are converted to pixels here so they match the pixel bounds
                    // used below.
                    CornerShape(
                        topLeft.run { BitmapUtils(this.x.toPixel(), this.y.toPixel()) },
                        topRight.run { BitmapUtils(this.x.toPixel(), this.y.toPixel()) },
                        bottomLeft.run { BitmapUtils(this.x.toPixel(), this.y.toPixel()) },
                        bottomRight.run { BitmapUtils(this.x.toPixel(), this.y.toPixel()) },
                    )
                }

        // The spread grows the shadow on every side before the offset shifts it. A spread of 2 px
        // turns 100×50 into 104×54.
        val dpSpread = spread.toPixel()
        val scaledSpreadRect =
            RectF(getBounds()).apply {
                inset(-dpSpread, -dpSpread)
                offset(offsetX.toPixel(), offsetY.toPixel())
            }

        // The clip set below must not leak into drawing that follows on the same canvas, so the
        // state is restored to this count.
        val saveCount = canvas.save()
        with(canvas) {
            // With no resolved shape or only square corners, a plain rectangle is clipped and
            // filled.
            if (scaledShape?.topLeft == null || scaledShape.isRounded().not()) {
                // The clip uses the unspread drawable bounds, while the rectangle drawn is the
                // spread, offset one.
                ChannelConfigurer.clipToRect(this, bounds)
                drawRect(scaledSpreadRect, shadowPaint)
            } else {
                val scaledCornerSizes = scaledShape.topLeft
                // The rounded clip sits 0.4 px inside the bounds on every side.
                val boundsRect = RectF(getBounds()).apply { inset(0.4f, 0.4f) }
                Path()
                    .also {
                        it.addRoundRect(
                            boundsRect,
                            floatArrayOf(
                                scaledShape.topLeft.x,
                                scaledShape.topLeft.y,
                                scaledShape.topRight.x,
                                scaledShape.topRight.y,
                                scaledShape.bottomRight.x,
                                scaledShape.bottomRight.y,
                                scaledShape.bottomLeft.x,
                                scaledShape.bottomLeft.y,
                            ),
                            Path.Direction.CW,
                        )
                    }.also { ChannelConfigurer.clipToPath(this, it) }

                // The shadow's radii go through applySpread with the same spread the rectangle
                // grew by.
                Path()
                    .apply {
                        addRoundRect(
                            scaledSpreadRect,
                            floatArrayOf(
                                scaledCornerSizes.x.applySpread(dpSpread),
                                scaledCornerSizes.y.applySpread(dpSpread),
                                scaledShape.topRight.x.applySpread(dpSpread),
                                scaledShape.topRight.y.applySpread(dpSpread),
                                scaledShape.bottomRight.x.applySpread(dpSpread),
                                scaledShape.bottomRight.y.applySpread(dpSpread),
                                scaledShape.bottomLeft.x.applySpread(dpSpread),
                                scaledShape.bottomLeft.y.applySpread(dpSpread),
                            ),
                            Path.Direction.CW,
                        )
                    }.also { drawPath(it, shadowPaint) }
            }
        }
        canvas.restoreToCount(saveCount)
    }

    override fun setAlpha(alpha: Int) {
        // Combines the shadow colour's alpha with the drawable alpha. Colour alpha 255 with alpha
        // 128 gives 128.
        shadowPaint.alpha =
            shadowColor
                .let { Color.alpha(it) }
                .toFloat()
                .div(255)
                .times(alpha.toFloat().div(255))
                .times(255)
                .roundToInt()
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        shadowPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Suppress("DEPRECATION")
    override fun getOpacity(): Int =
        when (shadowPaint.alpha) {
            255 -> PixelFormat.OPAQUE
            in 1 until 255 -> PixelFormat.TRANSLUCENT
            else -> PixelFormat.TRANSPARENT
        }
}
