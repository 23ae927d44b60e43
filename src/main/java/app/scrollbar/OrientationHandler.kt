package app.scrollbar

import android.graphics.RectF
import androidx.recyclerview.widget.RecyclerView

/**
 * The geometry of SmartScrollBar along one axis (PointerEventsHelper: vertical, ViewHelper:
 * horizontal): where the thumb stands for the list's scroll state.
 */
interface OrientationHandler {
    /** The thumb of a fixed size (a fraction of the track when up to 1) at the list's offset. */
    fun getThumbRect(thumbSize: Float, width: Int, height: Int, recyclerView: RecyclerView?): RectF

    /** The thumb sized by the visible part of the content (page mode). */
    fun getPageThumbRect(scrollRange: Int, scrollOffset: Int, width: Int, height: Int, recyclerView: RecyclerView?): RectF

    fun getScrollRange(recyclerView: RecyclerView): Int

    fun getScrollOffset(recyclerView: RecyclerView): Int

    /** Whether the list can move at all along this axis. */
    fun canScroll(recyclerView: RecyclerView?): Boolean

    /** The content length along this axis, which a thumb drag maps onto. */
    fun computeContentLength(recyclerView: RecyclerView): Int = getScrollRange(recyclerView)
}
