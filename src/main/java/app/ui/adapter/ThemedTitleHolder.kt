/*
 * RecyclerView holder that exposes only the title; the theme icon is looked up and tinted once in
 * init and is not kept, so later binds cannot reach it through this holder.
 */
package app.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R

class ThemedTitleHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = itemView.findViewById(R.id.tv_title)

    init {
        val icon = itemView.findViewById<ImageView>(R.id.iv_theme_icon)
        UiConfigUtils.applyFontStyle(title, UiConfigHolder.uiConfig.fontStyle.level_3_title)
        UiConfigUtils.applyColorFilter(icon, UiConfigHolder.uiConfig.imageStyle.img_theme)
    }
}
