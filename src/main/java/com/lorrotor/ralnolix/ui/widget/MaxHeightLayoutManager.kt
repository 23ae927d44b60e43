/*
 * Caps a vertical list's measured height at four and a half rows, using the first laid-out child's
 * measured height as the row height.
 */
package com.lorrotor.ralnolix.ui.widget

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager

class MaxHeightLayoutManager(context: Context) : LinearLayoutManager(context) {
    // Limits the height to four and a half times the height of the first child
    override fun setMeasuredDimension(rect: Rect, widthSpec: Int, heightSpec: Int) {
        super.setMeasuredDimension(rect, widthSpec, heightSpec)
        if (this.childCount > 0) {
            val firstChild = this.getChildAt(0)
            if (firstChild != null) {
                // Example: a 100 px first child gives 450, so a spec size of 800 or of 0 is
                // measured 450 px high, while 300 keeps the height set by super.
                val maxHeight = firstChild.measuredHeight * 4.5
                val heightSize = View.MeasureSpec.getSize(heightSpec)
                if (heightSize > maxHeight || heightSize == 0) {
                    setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), maxHeight.toInt())
                }
            }
        }
    }
}
