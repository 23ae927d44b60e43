/*
 * A function object that switches on kind; for any kind other than 0 the argument is a
 * DragDropTarget whose attached node decides the traversal result.
 */
package app.font

import renlavio.DragDropTarget
import app.dispatch4.TraversalResult
import channel.Channel

class TraversalHandler(receiver: Any?, val kind: Int) : (Any?) -> Any? {
    override fun invoke(p: Any?): Any? {
        when (kind) {
            0 -> {
                (p as Channel).javaClass
                throw NullPointerException()
            }

            else -> {
                val pair = p as DragDropTarget
                // Attached nodes clear currentTarget and continue into children, while detached
                // nodes skip their whole subtree.
                return if (pair.node.isAttached) {
                    pair.currentTarget = null
                    TraversalResult.ContinueTraversal
                } else TraversalResult.SkipSubtreeAndContinueTraversal
            }
        }
    }
}
