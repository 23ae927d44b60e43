package com.lorrotor.ralnolix.ui.widget

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import carousel.snap.RecyclerState

class MaxHeightLayoutManager(context: Context) : LinearLayoutManager(context) {
    override fun n(state: RecyclerState): Int {
        return K0(state)
    }

    override fun o(state: RecyclerState): Int {
        return L0(state)
    }

    override fun p(state: RecyclerState): Int {
        return M0(state)
    }

    // Limits the height to four and a half times the height of the first child
    override fun z0(rect: Rect?, widthSpec: Int, heightSpec: Int) {
        super.z0(rect, widthSpec, heightSpec)
        if (this.w() > 0) {
            val firstChild = this.v(0)
            if (firstChild != null) {
                // A 40 px first child gives a cap of 180.0. A 41 px child gives 184.5, which
                // becomes 184 when truncated to Int below.
                val maxHeight = (firstChild.measuredHeight * 4.5).toDouble()
                val heightSize = View.MeasureSpec.getSize(heightSpec)
                // A spec size of 0 also gets the cap, so it ends up bounded too. Sizes at or under
                // the cap keep what the super call produced.
                if (heightSize > maxHeight || heightSize == 0) {
                    RecyclerView.i(b, View.MeasureSpec.getSize(widthSpec), maxHeight.toInt())
                }
            }
        }
    }
}
