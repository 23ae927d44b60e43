// Stand-in for the unserved newbie-guide overlay library: the step's layout-inflated callback.
// Own code written from the callers; called members only.
package guidepage

import android.view.View
import app.guide.Guide

/** Told once a step's layout is on screen, with that layout and the guide showing it. */
fun interface GuideListener {
    fun onLayoutInflated(view: View, guide: Guide)
}
