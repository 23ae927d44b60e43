/*
 * Row callbacks: an action or click at a position, plus a ModuleViewHolder bind.
 */
package app.ui.adapter;

public interface ItemActionListener {

    void onAction(int position);

    void onItemClick(int position);

    void onHolderBound(ModuleViewHolder holder);
}
