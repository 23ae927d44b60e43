/*
 * Adds five lookups on top of IconTitleHolder: title, head image and subtitle as public
 * properties, with the arrow image and container layout private behind explicit getter functions.
 * The lookups run once, when the holder is constructed.
 */
package app.plan

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrotor.ralnolix.R

// Specialized holder with an icon view
class ItemWithIconHolder(view: View) : IconTitleHolder(view) {
    val titleView7: TextView = view.findViewById(R.id.name_txt)
    val headIcon: ImageView = view.findViewById(R.id.head_image)
    val subtitleView: TextView = view.findViewById(R.id.more_txt)
    private val arrowIcon: ImageView = view.findViewById(R.id.more_image)
    private val container: LinearLayout = view.findViewById(R.id.com_lay)
    fun getArrowIcon(): ImageView {
        return arrowIcon
    }
    fun getContainer(): LinearLayout {
        return container
    }
}
