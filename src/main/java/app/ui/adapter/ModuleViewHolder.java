/*
 * RecyclerView holder with five image and two text fields, all public and mutable. The constructor
 * only forwards the row view to ViewHolder, so a caller sets the fields.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public final class ModuleViewHolder extends ViewHolder {

    public ImageView actionImage;
    public ImageView iconImage;
    public ImageView statusImage;
    public ImageView thumbnailImage;
    public ImageView badgeImage;
    public TextView subtitleText;
    public TextView titleText;

    public ModuleViewHolder(View view) {
        super(view);
    }

}
