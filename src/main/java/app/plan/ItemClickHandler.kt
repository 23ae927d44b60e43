/*
 * Forwards a click to the owning PanelAdapter's listener as onItemClick(position); both kind
 * branches do the same, and a null listener drops it.
 */
package app.plan

import android.view.View

/**
 * Click listeners attached to holder action views.
 */
class ItemClickHandler(
    val owner: PanelAdapter,
    val position: Int,
    val kind: Int
) : Function1<View, Unit> {

    override fun invoke(view: View) {
        when (kind) {
            0 -> {
                owner.listener?.onItemClick(position)
            }
            else -> {
                owner.listener?.onItemClick(position)
            }
        }
    }
}
