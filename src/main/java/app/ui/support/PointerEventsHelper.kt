/*
 * Computes vertical scrollbar rectangles for a RecyclerView as an OrientationHandler, and offers
 * static helpers that parse and classify PointerEvents values. The thumb methods read the list's
 * vertical scroll range, offset and extent and map them onto a track of the given pixel width and
 * height. The returned RectF always spans the full track width.
 */
package app.ui.support

import android.graphics.RectF

import androidx.recyclerview.widget.RecyclerView

import com.facebook.react.uimanager.PointerEvents

import java.util.Locale

import app.scrollbar.OrientationHandler

/**
 * Vertical scrollbar geometry plus pointer-events parsing and assorted callbacks.
 */
class PointerEventsHelper(@JvmField val strategy: Int) : OrientationHandler {

    companion object {
        @JvmField
        var instance: PointerEventsHelper? = null

        @JvmStatic
        fun isPointerEventsBoxOnly(pointerEvents: PointerEvents): Boolean {
            // Returns true for AUTO as well as BOX_ONLY, so the default value passes this test.
            return pointerEvents == PointerEvents.AUTO || pointerEvents == PointerEvents.BOX_ONLY
        }

        @JvmStatic
        fun isPointerEventsBoxNone(pointerEvents: PointerEvents): Boolean {
            return pointerEvents == PointerEvents.AUTO || pointerEvents == PointerEvents.BOX_NONE
        }

        @JvmStatic
        fun parsePointerEvents(pointerEvents: String?): PointerEvents {
            if (pointerEvents == null) {
                return PointerEvents.AUTO
            }
            return PointerEvents.valueOf(
                pointerEvents.uppercase(Locale.US).replace("-", "_")
            )
        }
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
            mk *= height.toFloat()
        }

        if (recyclerView == null || recyclerView.computeVerticalScrollRange() == 0) {
            mk2 = 0.0f
        } else {
            // The thumb moves along the track length minus its own length, in proportion to the
            // scrolled share of the scrollable distance; e.g. thumb 0.25 on a 400 px track is 100
            // px, and offset 300, range 1300, extent 400 give 300 × 300/900 = 100 px down.
            mk2 = (height - mk) * (recyclerView.computeVerticalScrollOffset().toFloat() /
                (recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent()))
        }

        return RectF(0.0f, mk2, width.toFloat(), mk + mk2)
    }

    override fun getScrollRange(recyclerView: RecyclerView): Int {
        return recyclerView.computeVerticalScrollRange()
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
            mk = scrollOffset.toFloat() / scrollRange * height
        }
        var mk2 = 0.0f
        // A null list throws here and the exception is swallowed, leaving 0, so the thumb gets
        // zero length.
        try {
            mk2 = recyclerView!!.height.toFloat()
        } catch (e: Exception) {
        }
        var pagWidth: Float
        if (scrollRange == 0) {
            pagWidth = 1.0f
        } else {
            pagWidth = mk2 / scrollRange
        }
        // The list height over the scroll range gives the thumb length, capped at the whole track;
        // e.g. range 2000, offset 500, list height 400 and track height 400 give top 100 and
        // length 0.2 × 400 = 80.
        if (pagWidth >= 1.0f) {
            mk2 = 1.0f
        } else {
            mk2 = pagWidth
        }
        return RectF(0.0f, mk, width.toFloat(), (mk2 * height) + mk)
    }

    override fun getScrollOffset(recyclerView: RecyclerView): Int {
        return recyclerView.computeVerticalScrollOffset()
    }

    override fun canScroll(recyclerView: RecyclerView?): Boolean {
        // Returns false for a null list, and true if the list can scroll either up or down.
        return (recyclerView != null && recyclerView.canScrollVertically(1)) or
            (recyclerView != null && recyclerView.canScrollVertically(-1))
    }

}
