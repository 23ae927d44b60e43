/*
 * Looks up the child views of one device list row once by resource id and applies the app's UI
 * configuration to some of them when the holder is created: fonts on four text views, a colour
 * filter on the important icon and the checkbox drawable.
 */
package app.plan

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import androidx.recyclerview.widget.RecyclerView

class DeviceItemHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Each lookup runs once per holder; a missing id throws NullPointerException because these
     * properties are non-null, and a view of another type throws ClassCastException.
     */
    @JvmField val detailText : TextView = view.findViewById(2131298380)
    @JvmField val headerLayout : LinearLayout = view.findViewById(2131297222)
    @JvmField val iconImage : ImageView = view.findViewById(2131296911)
    @JvmField val checkBox : CheckBox = view.findViewById(2131296520)
    @JvmField val divider : View = view.findViewById(2131297109)
    @JvmField val contentLayout : LinearLayout = view.findViewById(2131297214)
    @JvmField val infoText : TextView = view.findViewById(2131298039)
    @JvmField val titleText : TextView = view.findViewById(2131298194)
    @JvmField val importantIcon : ImageView = view.findViewById(2131296402)
    @JvmField val subtitleText : TextView = view.findViewById(2131298274)

    init {
        // Title and subtitle get the level-2 title font and info and detail get the level-4
        // sub-information font, while the header, content layout, divider and icon image are left
        // as inflated.
        UiConfigUtils.applyFontStyle(titleText, UiConfigHolder.getUiConfig().fontStyle.level_2_title)
        UiConfigUtils.applyColorFilter(importantIcon, UiConfigHolder.getUiConfig().imageStyle.img_important_icon)
        UiConfigUtils.applyFontStyle(subtitleText, UiConfigHolder.getUiConfig().fontStyle.level_2_title)
        UiConfigUtils.applyFontStyle(infoText, UiConfigHolder.getUiConfig().fontStyle.level_4_sub_information)
        UiConfigUtils.applyFontStyle(detailText, UiConfigHolder.getUiConfig().fontStyle.level_4_sub_information)
        UiConfigUtils.applyCheckBoxDrawable(checkBox)
    }

    /**
     * These getters return the same views as the public fields; subtitleText has no getter and is
     * reached only through its field.
     */
    fun getDetailText(): TextView = detailText
    fun getHeaderLayout(): LinearLayout = headerLayout
    fun getIconImage(): ImageView = iconImage
    fun getCheckBox(): CheckBox = checkBox
    fun getDivider(): View = divider
    fun getContentLayout(): LinearLayout = contentLayout
    fun getInfoText(): TextView = infoText
    fun getTitleText(): TextView = titleText
    fun getImportantIcon(): ImageView = importantIcon
}
