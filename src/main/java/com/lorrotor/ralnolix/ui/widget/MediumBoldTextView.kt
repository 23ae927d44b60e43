/*
 * Makes a text view's glyphs look heavier by drawing them filled and stroked, with a stroke width
 * read from a layout attribute or left at 1.2.
 */
package com.lorrotor.ralnolix.ui.widget

import callbacks.ProgressAttrs
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class MediumBoldTextView : AppCompatTextView {
    var mStrokeWidth: Float = 1.2f

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        val obtainStyledAttributes =
            context.obtainStyledAttributes(attributeSet, ProgressAttrs.MediumBoldTextView)
        mStrokeWidth = obtainStyledAttributes.getFloat(0, mStrokeWidth)
        obtainStyledAttributes.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        // Stroke width and style must be set before super.onDraw, which draws the text with this
        // same paint, and both stay on the paint afterwards.
        paint.setStrokeWidth(mStrokeWidth)
        paint.setStyle(Paint.Style.FILL_AND_STROKE)
        super.onDraw(canvas)
    }
}
