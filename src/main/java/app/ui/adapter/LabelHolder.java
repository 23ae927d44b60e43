package app.ui.adapter;

import android.widget.TextView;

/**
 * Holder for a single label.
 */
public final class LabelHolder {

    /**
     * Plain field holder, not a ViewHolder; null until assigned.
     */
    public TextView titleText;
}
