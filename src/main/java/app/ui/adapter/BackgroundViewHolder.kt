/*
 * Keeps a background cell's square image view so each bind skips its lookup.
 */
package app.ui.adapter

import android.view.View
import com.lorrotor.ralnolix.ui.widget.SquareImageView
import com.lorrotor.ralnolix.R

class BackgroundViewHolder(view: View) {
    val imageView: SquareImageView = view.findViewById(R.id.image)
}
