/*
 * Formats a view's new origin and size on each layout change and ignores the old bounds; for
 * example, left 0, top 100, right 1080 and bottom 1240 give "{0, 100} {1080, 1140}".
 */
package app.tabs

import android.view.View

class BottomNavLogger : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Builds the layout message; nothing else is done with it.
        val sb = with(StringBuilder()) {
            append("BottomNavigationView layout changed {")
            append(left)
            append(", ")
            append(top)
            append("} {")
            append(right - left)
            append(", ")
            append(bottom - top)
            append("}")
            return@with toString()
        }
    }
}
