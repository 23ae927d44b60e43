/*
 * Keeps the caret at the end of the text and drops any touch press that arrives less than 500 ms
 * after the previous press.
 */
package com.lorrotor.ralnolix.ui.widget.VerifyCodeView

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatEditText

/**
 * 光标始终保持在末尾，并忽略500毫秒内的连续按下事件
 */
class HGEditText : AppCompatEditText {
    constructor(context: Context?) : super(context!!)
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs, 0)

    private var lastTouchTime: Long = 0

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        super.onSelectionChanged(selStart, selEnd)
        // Any selection change is overridden by moving both ends of the selection to the text
        // length.
        setSelection(text!!.length)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val currentTime = System.currentTimeMillis()
                if (currentTime - lastTouchTime < 500) {
                    // The time is refreshed even on a dropped press, so presses at 0, 300 and 700
                    // ms give pass, drop, drop, because 700 − 300 = 400.
                    lastTouchTime = currentTime
                    return true
                } else {
                    lastTouchTime = currentTime
                }
                return super.onTouchEvent(event)
            }
            else -> return super.onTouchEvent(event)
        }
    }
}
