/*
 * Module-internal row holder adding two text views and an image to the base icon and title, with
 * the ids CaptionPhotoHolder uses.
 */
package app.plan

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorrotor.ralnolix.R

internal class ImageTextHolder(view: View) : IconTitleHolder(view) {
    val labelView: TextView
    val valueView: TextView
    val imageView: ImageView

    init {
        labelView = view.findViewById(R.id.traceLoc)
        valueView = view.findViewById(R.id.nameTx)
        imageView = view.findViewById(R.id.flagPic)
    }
}
