/*
 * Holds a room row's views and styles them once, at creation. Fonts, icon tints and the button
 * stroke all come from the shared UI config, so rows pick up the current theme without any
 * per-bind styling.
 */
package app.ui.adapter

import androidx.recyclerview.widget.RecyclerView

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lorrotor.ralnolix.R
import app.util2.UiConfigHolder
import app.util2.applyColorFilter
import app.util2.applyFontStyle
import app.density.dp

class RoomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
   @JvmField val iconView: ImageView
   @JvmField val titleText: TextView
   @JvmField val container: LinearLayout
   @JvmField val detailText: TextView
   @JvmField val actionButton: Button

    init {
        iconView = itemView.findViewById(R.id.iv_icon)
        titleText = itemView.findViewById(R.id.tv_title)
        container = itemView.findViewById(R.id.ll_container)
        detailText = itemView.findViewById<TextView>(R.id.tv_detail)
        actionButton = itemView.findViewById(R.id.btn_action)

        // 加载和绑定UI配置
        val wrapper: ConstraintLayout = itemView.findViewById(R.id.cl_wrapper)
        val ivNextPage: ImageView = itemView.findViewById(R.id.iv_next_page)

        titleText.applyFontStyle(UiConfigHolder.uiConfig.fontStyle.level_2_title)
        detailText.applyFontStyle(UiConfigHolder.uiConfig.fontStyle.level_3_content)
        // The next-page arrow is tinted here but not kept as a field.
        ivNextPage.applyColorFilter(UiConfigHolder.uiConfig.imageStyle.img_secondary_icon)
        actionButton.applyFontStyle(UiConfigHolder.uiConfig.fontStyle.text_information_t3)
        // mutate gives this button its own drawable state, so the theme-colored 1.dp stroke does
        // not change other views that share the same background resource; the cast requires the
        // button background to be a GradientDrawable.
        actionButton.background.mutate().let {
            (it as GradientDrawable).setStroke(1.dp, UiConfigHolder.uiConfig.imageStyle.img_theme.colorBean.argb)
        }
    }
}
