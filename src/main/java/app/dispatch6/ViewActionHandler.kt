/*
 * Adapts InfoAdapter actions to a one-argument function chosen by kind. Kind 0 forwards an
 * AccessibilityEvent to the view's parent and returns that call's result, and any other kind may
 * start read observation and returns Unit.
 */
package app.dispatch6

import android.view.accessibility.AccessibilityEvent
import layout.ScrollUpdate

class ViewActionHandler(val owner: InfoAdapter, val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> return owner.view.parent.requestSendAccessibilityEvent(owner.view, p1 as AccessibilityEvent)
            else -> {
                val scope: TextStyleUtils = p1 as TextStyleUtils
                if (scope.scopes.contains(scope)) {
                    val adapter = owner
                    adapter.view.snapshotObserver.observeReads(scope, adapter.scrollObserver, ScrollUpdate(scope, adapter))
                }
                return Unit
            }
        }
    }
}
