/*
 * Holds the density, layout direction, canvas and packed Long size that a draw scope draws with,
 * all mutable. toString prints the size as Size(width, height) with formatted floats, or as
 * Size.Unspecified for the marker value.
 */
package draw

import format.FloatFormat
import app.graphics.Canvas2
import measure.SizeUtils
import unit.Density
import unit.LayoutDirection

data class DrawParams(
    var density: Density,
    var layoutDirection: LayoutDirection,
    var canvas: Canvas2,
    var size: Long,
) {
    /**
     * Replaces the generated toString only so the packed size reads as width and height; the other
     * properties use their own toString.
     */
    override fun toString(): String {
        val builder = StringBuilder("DrawParams(density=").append(density).append(", layoutDirection=")
            .append(layoutDirection).append(", canvas=").append(canvas).append(", size=")
        val size = this.size
        // 9205357640488583168 marks a size that has not been specified
        return builder.append(
            if (size != 9205357640488583168L)
                "Size(" + FloatFormat.format(SizeUtils.width(size)) + ", " + FloatFormat.format(SizeUtils.height(size)) + ")"
            else
                "Size.Unspecified"
        ).append(')').toString()
    }
}
