package renlavio

import android.view.DragEvent
import app.dispatch4.TaggedDispatcher
import app.filter.Node
import hittest.HitTest
import nodes.DragTarget
import nodes.FocusTraversal
import app.dispatch4.TraversalResult
import platform.DragDropManager
import app.util3.ViewUtils

/**
 * Drop target node that forwards drag events to the descendant target currently under the pointer.
 */
class DragDropTarget : Node(), DragTarget {
    /**
     * Descendant that last received enter. It is null while the pointer is over no registered
     * target, and it is cleared on exit and detach.
     */
    var currentTarget: DragDropTarget? = null

    override fun onDetach() {
        currentTarget = null
    }

    /**
     * Forwards the drag start to the [currentTarget].
     *
     * @return the result of the [currentTarget], or false if there is none.
     */
    fun dispatchDragStarted(event: TaggedDispatcher): Boolean {
        return currentTarget?.dispatchDragStarted(event) ?: false
    }

    /**
     * Forwards the drag enter to the [currentTarget].
     */
    fun dispatchDragEntered(event: TaggedDispatcher) {
        currentTarget?.dispatchDragEntered(event)
    }

    /**
     * Forwards the drag exit to the [currentTarget] and clears it.
     */
    fun dispatchDragExited(event: TaggedDispatcher) {
        currentTarget?.dispatchDragExited(event)
        currentTarget = null
    }

    /**
     * Finds the target under the drag position, sends enter and exit when it changes,
     * and forwards the move to it.
     */
    fun dispatchDragMoved(event: TaggedDispatcher) {
        // Find which dragAndDropTarget matches [event]
        val newDragAndDropTarget = currentTarget.takeIf {
            // The current target is kept while it still contains the pointer, so an overlapping
            // descendant cannot take the drag mid-hover.
            it != null && HitTest.containsPosition(it, ViewUtils.toComposeOffsetWith((event.target as DragEvent).x, (event.target as DragEvent).y))
        } ?: if (!node.attached) {
            null
        } else {
            // First registered descendant that contains the drag position
            var found: DragDropTarget? = null
            FocusTraversal.traverseDescendants(this) { candidate ->
                val target = candidate as DragDropTarget
                // Only targets registered with the owner's drag-and-drop manager qualify.
                // Traversal stops at the first hit, so earlier descendants win overlaps.
                if ((FocusTraversal.requireOwner(this).dragAndDropManager as DragDropManager).targets.contains(target) &&
                    HitTest.containsPosition(target, ViewUtils.toComposeOffsetWith((event.target as DragEvent).x, (event.target as DragEvent).y))
                ) {
                    found = target
                    TraversalResult.CancelTraversal
                } else {
                    TraversalResult.ContinueTraversal
                }
            }
            found
        }

        // We have found a new target and no previous target
        if (newDragAndDropTarget != null && currentTarget == null) {
            // A new target always gets enter before its first move.
            newDragAndDropTarget.dispatchDragEntered(event)
            newDragAndDropTarget.dispatchDragMoved(event)
        }
        // We did not find a new target, but we have a previous target
        else if (newDragAndDropTarget == null && currentTarget != null) {
            // The pointer left every target, so only the old one is told.
            currentTarget!!.dispatchDragExited(event)
        }
        // We have found a new target which does not match the previous target
        else if (newDragAndDropTarget != currentTarget) {
            // When switching, the new target is entered and moved before the old one exits.
            newDragAndDropTarget?.dispatchDragEntered(event)
            newDragAndDropTarget?.dispatchDragMoved(event)
            currentTarget?.dispatchDragExited(event)
        }
        // We have found a new target which matches the previous target
        else {
            newDragAndDropTarget?.dispatchDragMoved(event)
        }

        // Assigned last, because every branch above compares against the previous target.
        currentTarget = newDragAndDropTarget
    }

    /**
     * Forwards the drop to the [currentTarget].
     */
    fun dispatchDrop(event: TaggedDispatcher) {
        currentTarget?.dispatchDrop(event)
    }
}
