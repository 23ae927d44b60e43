/*
 * Row callbacks: an action or click at a position, plus an ExtendedViewHolder attach.
 */
package app.ui.adapter;

public interface ItemEventListener {

    void onAction(int position);

    void onHolderAttached(ExtendedViewHolder viewHolder);

    void onItemClick(int position);
}
