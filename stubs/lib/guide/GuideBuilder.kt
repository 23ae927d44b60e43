// Stand-in for the unserved newbie-guide overlay library (highlighted steps over an activity).
// Own code written from the callers; called members only.
package guide

import android.app.Activity
import app.guide.Guide
import guidepage.GuideConfig

/** The steps of one guide and where it shows; show() puts the first step up. */
class GuideBuilder {
    var steps: ArrayList<GuideConfig> = ArrayList()
    var activity: Activity? = null
    var tag: String? = null
    /** Whether the guide may be cancelled; kept as set. */
    var enabled: Boolean = false
    var isCancelable: Boolean
        get() = enabled
        set(value) {
            enabled = value
        }

    fun show(): Guide = Guide(this).also { it.show() }
}
