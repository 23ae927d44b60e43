package com.lorrotor.ralnolix.ui.widget.WheelPicker

import adapter.ItemFormatter
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

/**
 * A vertical wheel of text items. The items come from the formatter (adapter) when one is set,
 * else they are the numbers minValue..maxValue. Dragging moves one item per row height; each move
 * tells the listener the old and the new item text.
 */
open class WheelPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    fun interface OnValueChangeListener {
        fun onValueChange(picker: WheelPicker, oldVal: String, newVal: String)
    }

    private var itemFormatter: ItemFormatter? = null
    val formatter: ItemFormatter? get() = itemFormatter
    var minValue: Int = 0
        @JvmName("assignMinValue") set(value) { field = value; currentIndex = currentIndex.coerceIn(value, maxOf(value, maxValue)); invalidate() }
    var maxValue: Int = 0
        @JvmName("assignMaxValue") set(value) { field = value; currentIndex = currentIndex.coerceIn(minOf(minValue, value), value); invalidate() }
    var currentIndex: Int = 0
        private set
    private var canScroll = true
    private var listener: OnValueChangeListener? = null

    private val rowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, resources.displayMetrics)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f, resources.displayMetrics)
        color = Color.BLACK
    }
    private var lastY = 0f
    private var dragged = 0f

    /** The text at [position]: the formatter's, else the number itself. */
    fun getItem(position: Int): String = formatter?.getValue(position) ?: position.toString()

    val currentItem: String get() = getItem(currentIndex)

    /** Shows the item with this text; a text the wheel does not hold leaves it unchanged. */
    var value: String
        get() = currentItem
        @JvmName("assignValue") set(text) {
            val position = formatter?.getPosition(text) ?: text.toIntOrNull() ?: -1
            if (position in minValue..maxValue) {
                currentIndex = position
                invalidate()
            }
        }

    fun setValue(text: String) { value = text }

    /** Redraws after the range changed (the items are read from the range on each draw). */
    fun refreshItems() = invalidate()
    /** Drops a half-done drag so the current item sits centred again. */
    fun refreshScroll() { dragged = 0f; invalidate() }
    fun setMinValue(min: Int) { minValue = min }
    fun setMaxValue(max: Int) { maxValue = max }

    fun setFormatter(formatter: ItemFormatter?) {
        itemFormatter = formatter
        if (formatter != null) {
            val old = currentItem
            minValue = formatter.getMinIndex()
            maxValue = formatter.getMaxIndex()
            value = old
        }
        invalidate()
    }

    fun setAdapter(formatter: ItemFormatter?) = setFormatter(formatter)

    fun setOnValueChangedListener(listener: OnValueChangeListener?) {
        this.listener = listener
    }

    fun setCanScroll(canScroll: Boolean) {
        this.canScroll = canScroll
    }

    fun getCanScroll(): Boolean = canScroll

    /** Moves by [steps] items within minValue..maxValue and tells the listener. */
    fun scrollBy(steps: Int) {
        val target = (currentIndex + steps).coerceIn(minValue, maxOf(minValue, maxValue))
        if (target == currentIndex) return
        val old = currentItem
        currentIndex = target
        invalidate()
        listener?.onValueChange(this, old, currentItem)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val text = formatter?.getTextWithMaximumLength() ?: maxValue.toString()
        val width = (paint.measureText(text) + rowHeight).toInt()
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize((rowHeight * 3).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerY = height / 2f - (paint.descent() + paint.ascent()) / 2
        for (offset in -1..1) {
            val position = currentIndex + offset
            if (position < minValue || position > maxValue) continue
            paint.alpha = if (offset == 0) 255 else 110
            canvas.drawText(getItem(position), width / 2f, centerY + offset * rowHeight, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!canScroll || !isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> { lastY = event.y; dragged = 0f; parent?.requestDisallowInterceptTouchEvent(true) }
            MotionEvent.ACTION_MOVE -> {
                dragged += lastY - event.y
                lastY = event.y
                val steps = (dragged / rowHeight).toInt()
                if (steps != 0) {
                    dragged -= steps * rowHeight
                    scrollBy(steps)
                }
            }
            MotionEvent.ACTION_UP -> performClick()
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    companion object {
        @JvmStatic fun setFormatter(picker: WheelPicker, formatter: ItemFormatter?) = picker.setFormatter(formatter)
        @JvmStatic fun setAdapter(picker: WheelPicker, formatter: ItemFormatter?) = picker.setFormatter(formatter)
    }
}
