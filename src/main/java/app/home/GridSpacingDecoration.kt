/*
 * Gives every row of a single-column list a gap of spacing pixels above and below by filling its
 * offset rectangle during RecyclerView layout.
 */
package app.home

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing decoration for a single column: [spacing] pixels above and below each item.
 */
class GridSpacingDecoration(@JvmField val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val viewHolder = parent.getChildViewHolder(view)
        val position: Int = viewHolder?.absoluteAdapterPosition ?: -1
        // Views with no adapter position, such as ones being removed, keep the zeroed rectangle
        // set by super.
        if (position < 0) return
        // Dividing by 1 leaves column at 0 for every item, so left is 0 and right is spacing minus
        // spacing, also 0; spacing 8 gives left 0, top 8, right 0, bottom 8.
        val column = position % 1
        outRect.left = column * this.spacing
        outRect.right = this.spacing - (column + 1) * this.spacing
        outRect.top = this.spacing
        outRect.bottom = this.spacing
    }
}
