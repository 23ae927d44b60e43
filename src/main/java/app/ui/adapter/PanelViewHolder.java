/*
 * RecyclerView holder for a panel row. The constructor passes the view to ViewHolder and nothing
 * else, so the arrow, icon, name, content, footer and selection fields must be assigned by the
 * caller.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

/**
 * Holds the panel item view content.
 */
public final class PanelViewHolder
        extends ViewHolder {

    public ImageView arrowImage;
    public ImageView iconImage;
    public TextView nameText;
    public View contentView;
    public View footerView;
    public View selectionView;

    public PanelViewHolder(View view) {
        super(view);
    }

}
