/*
 * Holds the title and button of an action row and styles both from the shared UI config when the
 * holder is created.
 */
package app.ui.adapter

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R

class ActionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = view.findViewById(R.id.actionTitle)
    val actionButton: ImageButton = view.findViewById(R.id.actionButton)

    init {
        // This runs in init, so styling happens once per inflated view rather than on every bind.
        UiConfigUtils.applyFontStyle(title, UiConfigHolder.getUiConfig().fontStyle.level_4_title)
        UiConfigUtils.applyColorFilter(actionButton, UiConfigHolder.getUiConfig().imageStyle.img_secondary_icon)
    }
}
