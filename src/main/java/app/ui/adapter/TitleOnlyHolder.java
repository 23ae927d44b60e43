package app.ui.adapter;

import android.widget.TextView;

/**
 * Single-line title holder.
 */
public final class TitleOnlyHolder {

    /**
     * Plain field holder, not a ViewHolder; null until assigned.
     */
    public TextView titleText;
}
