/*
 * Shows each view in the views list as one full-screen page, each inside its own FrameLayout; the
 * item count follows the list's size. Binding moves the page's view into that holder's frame.
 */
package app.lordalia

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import carousel.snap.ItemAdapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder

class ViewPagerAdapter : ItemAdapter() {
    val views = ArrayList<View>()

    override fun getItemCount(): Int = views.size

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val frameLayout = FrameLayout(viewGroup.context)
        frameLayout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
        frameLayout.isSaveEnabled = false
        return PageViewHolder(frameLayout)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
        val frameLayout = (viewHolder as PageViewHolder).itemView as FrameLayout
        val view = views[i]
        // The holder is marked not recyclable, so RecyclerView never reuses it for another
        // position.
        viewHolder.setRecyclable(false)
        // Clear any earlier page first so the frame never holds more than one child.
        if (frameLayout.childCount > 0) {
            frameLayout.removeAllViews()
        }
        // A page view can only have one parent, so detach it from the previous one first.
        if (view.parent != null) {
            (view.parent as FrameLayout).removeView(view)
        }
        frameLayout.addView(view)
    }
}
