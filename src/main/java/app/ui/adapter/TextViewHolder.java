/*
 * RecyclerView holder with one title field that the caller assigns after construction.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public final class TextViewHolder
        extends ViewHolder {

    public TextView titleText;

    public TextViewHolder(View view) {
        super(view);
    }

}
