/*
 * Makes the image view square by measuring with the smaller of the two offered sizes for both
 * width and height. If either size is 0, measuring falls back to the normal pass.
 */
package com.lorrotor.ralnolix.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class SquareImageView : AppCompatImageView {

    constructor(context: Context) : super(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        if (width != 0 && height != 0) {
            // The whole spec is reused, so its mode is carried along with the size.
            if (height > width) {
                super.onMeasure(widthMeasureSpec, widthMeasureSpec)
            } else {
                super.onMeasure(heightMeasureSpec, heightMeasureSpec)
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
