/*
 * Plain container for an icon and three text views, all assigned by callers.
 */
package app.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Thumbnail image + title + subtitle + value
 */
public final class ThumbnailHolder {

    public ImageView iconImage;

    public TextView titleText;

    public TextView subtitleText;

    public TextView valueText;


}
