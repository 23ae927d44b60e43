/*
 * Caches the avatar RadiusImageView of an inflated row, looked up once by its id.
 */
package app.ui.adapter

import android.view.View
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.widget.RadiusImageView

class AvatarHolder(inflate: View) {
    val avatar: RadiusImageView

    init {
        avatar = inflate.findViewById(R.id.avatar)
    }
}
