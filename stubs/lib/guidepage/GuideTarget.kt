// Stand-in for the unserved newbie-guide overlay library: one highlighted area of a step.
// Own code written from the callers; called members only.
package guidepage

import android.graphics.RectF

/** A highlighted area in screen coordinates, its shape code and corner radius. */
class GuideTarget {
    var rect: RectF? = null
    var shape: Int = 0
    var radius: Int = 0
}
