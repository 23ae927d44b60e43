/*
 * Row callbacks: one when a CompactViewHolder is bound, one for a click at a position.
 */
package app.ui.adapter;

public interface HolderItemListener {

    void onHolderBound(CompactViewHolder holder);
    void onItemClick(int position);
}
