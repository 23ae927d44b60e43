// Stand-in for the unserved newbie-guide overlay library: one step of a guide.
// Own code written from the callers; called members only.
package guidepage

/**
 * One step: the areas it highlights, the layout shown over the screen, whether a touch anywhere
 * closes it (hasShadow), the ids of the layout's views that close it (padding), and the listener
 * told when the layout is up.
 */
class GuideConfig {
    var targets: ArrayList<GuideTarget> = ArrayList()
    var hasShadow: Boolean = false
    var layoutRes: Int = 0
    var padding: IntArray = IntArray(0)
    var listener: GuideListener? = null
}
