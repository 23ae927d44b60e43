/*
 * Tab indicator that always draws in the colour parsed from colorHex and pins its vertical
 * position to top. Color.parseColor throws IllegalArgumentException for an invalid hex string.
 */
package app.home

import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator

class TintedCircleDrawable (
    @JvmField var top: Int = 0,
    @JvmField var size: Int = 0,
    colorHex: String = "000000",
) : QMUITabIndicator(size, false, true) {

    @JvmField var selected = false
    @JvmField var color: Int

    init {
        color = Color.parseColor("#$colorHex")
    }

    override fun draw(hostView: View, canvas: Canvas, x: Int, y: Int) {
        // When selected, drawing moves up and left by half of size.
        val factor = if (selected) size / 2 else 0
        super.draw(hostView, canvas, x - factor, y - factor)
    }

    /**
     * The color argument is ignored in favour of this.color; an unselected indicator with top 10
     * and y 30 shifts x right by 10.
     */
    override fun updateInfo(x: Int, y: Int, color: Int) {
        val c = this.color
        if (y > top) {
            val shiftedX = if (selected) x else x + (y - top) / 2
            super.updateInfo(shiftedX, top, c)
        } else {
            super.updateInfo(x, top, c)
        }
    }
}
