/*
 * Row click callback for PanelListAdapter. Both index branches do the same thing: at click time
 * they read the adapter's listener, skip if it is null, and pass holder.adapterPosition. That
 * value can be -1 (RecyclerView.NO_POSITION) for a holder that is no longer bound.
 */
package app.ui.adapter

import android.view.View

class ItemClickAction(val panelAdapter: PanelListAdapter, val holder: CompactViewHolder, val index: Int) : (View) -> Unit {
    override fun invoke(v: View) {
        when (index) {
            0 -> {
                val func = panelAdapter.listener
                if (func != null) {
                    func.onItemClick(holder.adapterPosition)
                }
            }
            else -> {
                val func = panelAdapter.listener
                if (func != null) {
                    func.onItemClick(holder.adapterPosition)
                }
            }
        }
    }
}
