package app.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

/**
 * Icon + label with a status image and a divider
 */
public final class CompactViewHolder extends ViewHolder {
    public ImageView statusImage;
    public View divider;
    public ImageView iconImage;
    public TextView labelText;

    /**
     * statusImage, divider, iconImage and labelText stay null until assigned.
     */
    public CompactViewHolder(View view) {
        super(view);
    }

}
