/*
 * Looks up a sub row's views, namely two rows, an icon, a label and two dividers. It styles the
 * label with the themed title font and tints the arrow icon with the auxiliary-icon color.
 */
package app.plan

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrotor.ralnolix.R
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder as ThemeConfigProvider

class SceneSubHolder (v:View)  {

    val iconRow : LinearLayout =v.findViewById(R.id.recyclerViewHorizontal)
    @JvmField
    val extraRow: LinearLayout = v.findViewById(R.id.ll_more_devices)
    val icon: ImageView = v.findViewById(R.id.sub_icon)
    @JvmField
    val label: TextView = v.findViewById(R.id.subLabelText)

    @JvmField
    val topDivider: View = v.findViewById(R.id.sub1_divider)
    val bottomDivider: View = v.findViewById(R.id.sub2_divider)

    init {
        val arrowIcon = v.findViewById<ImageView>(R.id.decorativeIcon)

        TextStyleUtils.applyFontStyle(label, ThemeConfigProvider.getUiConfig()!!.fontStyle.level_5_title)

        TextStyleUtils.applyColorFilter(arrowIcon, ThemeConfigProvider.getUiConfig()!!.imageStyle.img_auxiliary_icon)


    }

}
