/*
 * Draws filled rectangles that start at the origin onto the canvas held in drawParams. That canvas
 * starts as an EmptyCanvas with default density, left-to-right direction and size 0. density and
 * fontScale are read from the same drawParams. drawRect creates one paint wrapper the first time
 * it runs and reuses it afterwards. Each call then updates only the colour, blend mode or bitmap
 * filtering that differ from what is wanted.
 */
package draw

import android.graphics.Paint
import app.core.ByteBuffer2
import drawing.DrawContext
import errors.ErrorResult
import geometry.Offsets
import app.graphics.Canvas2
import color.ColorUtils
import app.graphics.Outline2
import measure.SizeUtils
import unit.Density
import unit.LayoutDirection

public class CanvasDrawScope : DrawScope {
    /**
     * Stays null until the first drawRect; from then on, the same wrapper and its Android Paint
     * serve every call.
     */
    var paint: ByteBuffer2? = null

    val drawParams: DrawParams = run {
        val canvas : Canvas2 = EmptyCanvas()
        val density : Density = DrawDefaults.density
        val layoutDirection : LayoutDirection = LayoutDirection.Ltr
        DrawParams(density, layoutDirection, canvas, 0L)
    }

    override val drawContext: DrawContext = DrawContext(this)

    override val density: Float
        get() {
            return this.drawParams.density.density
        }
    override val fontScale: Float
        get() {
            return this.drawParams.density.fontScale
        }

    override fun drawRect(color: Long, size: Long, style: DrawStyle) {
        val canvas = drawParams.canvas
        // the rectangle always starts at the origin
        val left : Float = Offsets.x(0L)
        val top : Float = Offsets.y(0L)
        val right : Float = SizeUtils.width(size) + Offsets.x(0L)
        val bottom : Float = SizeUtils.height(size) + Offsets.y(0L)
        // Only DrawStyle.Fill is supported; any other style throws ErrorResult before the paint is
        // created or changed.
        if (style != DrawStyle.Fill) {
            throw ErrorResult()
        }
        var paint = this.paint
        if (paint == null) {
            paint = Outline2.createPaint()
            (paint.data as Paint).setStyle(Paint.Style.FILL)
            this.paint = paint
        }

        val androidPaint = paint.data as Paint
        // the ARGB int of the paint is compared as a packed color value
        if (!ColorUtils.sameColor(androidPaint.getColor().toLong() shl 32, color)) {
            androidPaint.setColor(Outline2.toArgb(color))
        }

        // The blend mode is set to 3 whenever the wrapper's size is not already 3; otherwise it is
        // left as it is.
        if (paint.size != 3) {
            paint.setBlendMode(3)
        }
        if (!androidPaint.isFilterBitmap()) {
            androidPaint.setFilterBitmap(true)
        }
        canvas.drawRect(left, top, right, bottom, paint)
    }
}
