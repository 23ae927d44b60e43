/*
 * Prepares a header-style row: the icon tint and the title font come from the shared UI config
 * once, at creation, and only titleText is kept for later binding.
 */
package app.ui.adapter

import androidx.recyclerview.widget.RecyclerView

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorrotor.ralnolix.R
import app.util2.UiConfigHolder
import app.util2.applyColorFilter
import app.util2.applyFontStyle

class ImportantViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    @JvmField val titleText: TextView

    init {
        // The image is not kept as a field; its only setup is this tint.
        val imageView: ImageView = itemView.findViewById(R.id.iv_img)
        titleText = itemView.findViewById(R.id.tv_important)

        imageView.apply {
            applyColorFilter(UiConfigHolder.uiConfig.imageStyle.img_important_icon)
        }

        titleText.apply {
            applyFontStyle(UiConfigHolder.uiConfig.fontStyle.level_1_title)
        }
    }
}
