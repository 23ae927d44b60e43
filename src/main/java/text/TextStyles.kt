package text

import android.widget.TextView
import app.bundle.BundleUtils
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils
import app.util3.ViewUtils

/** Font styles of the share and forecast pages: content text, item titles and section titles. */
object TextStyles {
    @JvmStatic
    fun applyContentFontStyle(view: TextView) = ViewUtils.applyContentFontStyle(view)

    @JvmStatic
    fun applyItemTitleFont(view: TextView) = BundleUtils.applyItemTitleFont(view)

    @JvmStatic
    fun applySectionStyle(view: TextView) = UiConfigUtils.applyFontStyle(view, UiConfigHolder.getUiConfig().fontStyle.level_2_title)
}

/** A settings row's label in the theme's level 1 title font (as the other settings pages style their labels). */
fun TextView.applyMediumFont() = UiConfigUtils.applyFontStyle(this, UiConfigHolder.getUiConfig().fontStyle.level_1_title)
