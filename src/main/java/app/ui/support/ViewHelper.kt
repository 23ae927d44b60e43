/*
 * Computes horizontal scrollbar rectangles for a RecyclerView as an OrientationHandler, mirroring
 * the vertical logic with width and the horizontal scroll metrics. It also offers static helpers
 * for a point-in-view test and for zeroing a double array. The thumb rectangles always span the
 * full track height and move along the x axis.
 */
package app.ui.support

import app.scrollbar.OrientationHandler

import android.graphics.RectF
import android.view.View

import androidx.recyclerview.widget.RecyclerView



/**
 * Horizontal scrollbar geometry plus assorted view, gesture and text helpers.
 */
class ViewHelper : OrientationHandler {

    companion object {
        @JvmField
        var instance: ViewHelper? = null

        @JvmStatic
        fun isPointInView(view: View, x: Float, y: Float): Boolean {
            // Coordinates are in the view's own local space, and points on the edges count as
            // inside.
            return 0.0f <= x && x <= view.width.toFloat() && 0.0f <= y && y <= view.height.toFloat()
        }

        @JvmStatic
        fun fillZeros(values: DoubleArray) {
            val length = values.size
            // Overwrites every element in place; an empty array is left unchanged.
            for (i in 0..<length) {
                values[i] = 0.0
            }
        }

    }

    override fun canScroll(recyclerView: RecyclerView?): Boolean {
        return (recyclerView != null && recyclerView.canScrollHorizontally(1)) or
            (recyclerView != null && recyclerView.canScrollHorizontally(-1))
    }
    override fun getScrollRange(recyclerView: RecyclerView): Int {
        return recyclerView.computeHorizontalScrollRange()

    }

    override fun getScrollOffset(recyclerView: RecyclerView): Int {
        return recyclerView.computeHorizontalScrollOffset()

    }

    override fun getPageThumbRect(
        scrollRange: Int,
        scrollOffset: Int,
        width: Int,
        height: Int,
        recyclerView: RecyclerView?
    ): RectF {
        var mk = 0.0f
        if (scrollRange != 0) {
            // The left edge is the scroll offset as a share of the range, scaled to the track
            // width; e.g. offset 500 in range 2000 on a 400 px track gives 100.
            mk = scrollOffset.toFloat() / scrollRange * width
        }
        var mk2 = 0.0f
        try {
            // A null list throws and the exception is swallowed, so the width stays 0 and the
            // thumb has zero length.
            mk2 = recyclerView!!.width.toFloat()
        } catch (e: Exception) {
        }
        var pagWidth: Float
        if (scrollRange == 0) {
            pagWidth = 1.0f
        } else {
            pagWidth = mk2 / scrollRange
        }
        if (pagWidth >= 1.0f) {
            mk2 = 1.0f
        } else {
            mk2 = pagWidth
        }
        return RectF(mk, 0.0f, (mk2 * width) + mk, height.toFloat())

    }
    override fun getThumbRect(
        thumbSize: Float,
        width: Int,
        height: Int,
        recyclerView: RecyclerView?
    ): RectF {
        var mk = thumbSize
        val mk2: Float
        // A size up to 1 is a fraction of the track length
        if (mk <= 1) {
            // For example, 0.25 on a 400 px track becomes a 100 px thumb; values above 1 are used
            // as pixels.
            mk *= width.toFloat()
        }

        if (recyclerView == null || recyclerView.computeHorizontalScrollRange() == 0) {
            mk2 = 0.0f
        } else {
            // The thumb moves along the track width minus its own length, in proportion to the
            // offset over range minus extent.
            mk2 = (width - mk) * (recyclerView.computeHorizontalScrollOffset().toFloat() /
                (recyclerView.computeHorizontalScrollRange() - recyclerView.computeHorizontalScrollExtent()))
        }
        return RectF(mk2, 0.0f, mk + mk2, height.toFloat())
    }
}
