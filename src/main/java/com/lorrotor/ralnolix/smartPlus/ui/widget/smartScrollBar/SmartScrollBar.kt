package com.lorrotor.ralnolix.smartPlus.ui.widget.smartScrollBar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Region
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.android.ProviderFactory
import app.gesture.TouchGestureListener
import app.scrollbar.OrientationHandler
import app.ui.ClipOutlineProvider
import app.ui.support.PointerEventsHelper
import app.ui.support.ViewHelper

/**
 * A slim scroll bar bound to one RecyclerView: its thumb follows the list and dragging the thumb
 * scrolls the list. The axis geometry comes from an OrientationHandler (orientation 1 vertical,
 * else horizontal), the drag from TouchGestureListener kind 4, the rounded clip from
 * ClipOutlineProvider kind 3.
 */
class SmartScrollBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    companion object {
        /** The thumb colour. */
        const val DEFAULT_VALUE: Int = -0x666667
    }

    val logTag: String = "SmartScrollBar"

    /** 1 vertical, anything else horizontal. */
    var orientation: Int = 0

    /** 1 scrolls the list by pixels while dragging; other modes jump to an item position. */
    var scrollMode: Int = 1

    val orientationHandler: OrientationHandler
        get() = if (orientation == 1) PointerEventsHelper(0) else ViewHelper()

    var recyclerView: RecyclerView? = null

    /** Where the thumb was last drawn, for hit-testing a drag. */
    val thumbRegion: Region = Region()
    var touchInThumb: Boolean? = null
    var dragStartProgress: Float? = null
    var lastProgress: Float = 0f
    var touchEnabled: Boolean = true
    var cornerRadius: Float = 0f

    /** Redraws the thumb when the bound list's data changes. */
    val dataObserver: RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            invalidate()
        }
    }

    private val paint by lazy { (ProviderFactory(15).invoke() as Paint).apply { color = DEFAULT_VALUE } }
    private val gestureDetector = GestureDetector(context, TouchGestureListener(this, 4))

    init {
        outlineProvider = ClipOutlineProvider(this, 3)
        clipToOutline = true
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        cornerRadius = (if (orientation == 1) w else h) / 2f
        invalidateOutline()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val list = recyclerView ?: return
        val handler = orientationHandler
        thumbRegion.setEmpty()
        if (!handler.canScroll(list)) return
        val rect = handler.getPageThumbRect(handler.getScrollRange(list), handler.getScrollOffset(list), width, height, list)
        thumbRegion.set(rect.left.toInt(), rect.top.toInt(), rect.right.toInt(), rect.bottom.toInt())
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = gestureDetector.onTouchEvent(event)
}
