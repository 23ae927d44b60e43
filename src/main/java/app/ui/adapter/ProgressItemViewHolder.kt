/*
 * Finds the progress row's views once; each `!!` throws a NullPointerException if the layout lacks
 * that id. The init block then styles the title, the success icon, the progress bar and the
 * divider from UiConfigHolder's current config.
 */
package app.ui.adapter

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import com.lorrotor.ralnolix.R
import com.lorrotor.ralnolix.ui.widget.CommonProgress

class ProgressItemViewHolder(view: View) {
    val container = view.findViewById<LinearLayout>(R.id.ll_container)!!
    val startIcon = view.findViewById<ImageView>(R.id.iv_start_icon)!!
    val successIcon = view.findViewById<ImageView>(R.id.iv_success)!!
    val titleText = view.findViewById<TextView>(R.id.tv_title)!!
    val closeButton = view.findViewById<ImageButton>(R.id.ib_close)!!
    val progress = view.findViewById<CommonProgress>(R.id.cp_progress_bar)!!
    val contentLayout = view.findViewById<RelativeLayout>(R.id.rl_content)!!
    val divider = view.findViewById<View>(R.id.v_divider)!!

    init {
        // Styling runs only at construction, so a later config change does not reach holders that
        // already exist.
        UiConfigUtils.applyFontStyle(titleText, UiConfigHolder.getConfig().fontStyle.level_1_title)
        UiConfigUtils.applyImageStyle(successIcon, UiConfigHolder.getConfig().imageStyle.img_suc_icon)
        // The bar, its small circle, its content rectangle and the divider all take one theme
        // argb, so they always match.
        progress.progressColor = UiConfigHolder.getConfig().imageStyle.img_theme.colorBean.argb
        progress.smallCircleSolidColor = UiConfigHolder.getConfig().imageStyle.img_theme.colorBean.argb
        progress.contentRecColor = UiConfigHolder.getConfig().imageStyle.img_theme.colorBean.argb
        divider.setBackgroundColor(UiConfigHolder.getConfig().imageStyle.img_theme.colorBean.argb)
    }
}
