/*
 * RecyclerView row holder whose constructor only passes the row view to ViewHolder. Its five image
 * fields and two text fields stay null until a caller assigns them.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public final class ExtendedViewHolder extends ViewHolder {

    public ImageView actionImage;
    public ImageView badgeImage;
    public ImageView iconImage;
    public ImageView statusImage;
    public ImageView thumbnailImage;
    public TextView titleText;
    public TextView subtitleText;

    public ExtendedViewHolder(View view) {
        super(view);
    }

}
