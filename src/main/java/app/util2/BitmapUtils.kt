/*
 * Creates new ARGB_8888 bitmaps: one draws a second bitmap stretched over the first, and the other
 * overwrites every pixel's alpha with a value derived from a percentage.
 */
package app.util2

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF

object BitmapUtils {

    const val defaultValue = 0

    fun overlay(bmp1: Bitmap, bmp2: Bitmap): Bitmap {
        val bmOverlay = Bitmap.createBitmap(bmp1.width, bmp1.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmOverlay)
        canvas.drawBitmap(bmp1, 0f, 0f, null)
        // bmp2 is scaled to fill bmp1's full bounds, whatever its own size, and it is drawn on top
        // of bmp1.
        canvas.drawBitmap(bmp2,null,RectF(0f,0f,bmp1.width.toFloat(),bmp1.height.toFloat()),null)
        canvas.save()
        canvas.restore()
        return bmOverlay
    }

    fun withAlpha(bitmap: Bitmap, number: Int): Bitmap {
        val buffer = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(buffer, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // Integer division truncates, so number 50 gives 127 and 100 gives 255.
        val a: Int = number * 255 / 100
        for (i in buffer.indices) {
            buffer[i] = a shl 24 or (buffer[i] and 0xFFFFFF)
        }
        return Bitmap.createBitmap(buffer, bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
    }

}
