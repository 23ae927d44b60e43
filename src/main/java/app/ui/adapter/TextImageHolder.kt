/*
 * Keeps a row's text view and image view, looked up once by id, for reuse.
 */
package app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorrotor.ralnolix.R

class TextImageHolder(inflate: View) {
    val text: TextView
    val icon: ImageView

    init {
        text = inflate.findViewById(R.id.text)
        icon = inflate.findViewById(R.id.image)
    }
}
