package common

import android.widget.TextView
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils

/** A settings row title in the theme's level 2 title font. */
fun TextView.applyTitleFont() = UiConfigUtils.applyFontStyle(this, UiConfigHolder.getUiConfig().fontStyle.level_2_title)
