/*
 * Plain field pair that callers fill with a label and an icon.
 */
package app.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Icon + label layout.
 */
public final class ImageLabelHolder {

    public TextView labelText;
    public ImageView iconImage;
}
