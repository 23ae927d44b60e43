package com.lorrotor.ralnolix.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/** A list that is as tall as all its rows, for lists inside a scrolling page. */
class CompactListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ListView(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }
}
