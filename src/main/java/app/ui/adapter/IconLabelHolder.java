/*
 * RecyclerView holder whose constructor only hands the row view to ViewHolder. The four public
 * view fields start null and are filled in by whoever creates it.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

/**
 * Icon + label with status and badge images
 */
public final class IconLabelHolder
        extends ViewHolder {
    public ImageView badgeImage;
    public ImageView iconImage;
    public ImageView statusImage;
    public TextView labelText;

    public IconLabelHolder(View view) {
        super(view);
    }

}
