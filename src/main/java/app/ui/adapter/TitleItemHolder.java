package app.ui.adapter;

import android.widget.TextView;

/**
 * Holder for a simple title-only item.
 */
public final class TitleItemHolder {
    /**
     * Plain field holder, not a ViewHolder; null until assigned.
     */
    public TextView titleText;
}
