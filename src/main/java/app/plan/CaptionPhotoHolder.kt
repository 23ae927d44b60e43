/*
 * Row holder that adds two text views and one image to the base icon and title, using the same ids
 * as ImageTextHolder.
 */
package app.plan

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorrotor.ralnolix.R

class CaptionPhotoHolder(view: View) : IconTitleHolder(view) {
    val captionView: TextView
    val subtitleView: TextView
    val photoView: ImageView

    init {
        captionView = view.findViewById(R.id.traceLoc)
        subtitleView = view.findViewById(R.id.nameTx)
        photoView = view.findViewById(R.id.flagPic)
    }
}
