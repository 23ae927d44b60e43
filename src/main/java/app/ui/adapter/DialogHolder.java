/*
 * Plain container of dialog views; nothing sets these fields, so a caller assigns each one before
 * use.
 */
package app.ui.adapter;

import android.widget.Button;
import android.widget.TextView;

/**
 * Title + message + subtitle + two action buttons.
 */
public final class DialogHolder {
    public TextView titleText;
    public TextView messageText;
    public TextView subtitleText;
    public Button negativeButton;
    public Button positiveButton;
}
