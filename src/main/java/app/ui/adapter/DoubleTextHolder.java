package app.ui.adapter;

import android.widget.TextView;

/**
 * Two-line holder: primary text + secondary text.
 */
public final class DoubleTextHolder {

    /**
     * Plain field holder; both views are null until assigned.
     */
    public TextView titleText;
    public TextView subtitleText;
}
