/*
 * Shares one Canvas and unwraps AndroidCanvas-backed Canvas2 values; other types throw
 * ClassCastException.
 */
package app.graphics

import android.graphics.Canvas

object CanvasUtils {
    val canvas = Canvas()

    fun asAndroidCanvas(canvas: Canvas2): Canvas = (canvas as AndroidCanvas).canvas
}
