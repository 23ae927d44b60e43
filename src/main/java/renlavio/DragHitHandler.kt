package renlavio

import androidx.compose.ui.focus.a_2
import focus.FocusNode

/**
 * Focus search step: the starting [holder] is skipped, reaching the root of [owner]
 * is an error, and every other candidate is passed to [payload].
 */
class DragHitHandler(
    val holder: FocusNode,
    val owner: a_2,
    val payload: (FocusNode) -> Boolean
) : (FocusNode) -> Boolean {
    override fun invoke(candidate: FocusNode): Boolean {
        // The node the search started from is never its own result.
        if (candidate == holder) return false

        // error() throws IllegalStateException, so hitting the root aborts the search instead of
        // returning false.
        if (candidate == owner.d) {
            error("Focus search landed at the root.")
        }

        return payload(candidate)
    }
}
