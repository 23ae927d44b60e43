package font

import android.widget.TextView
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils

/** A form row's text in the theme's level 2 title font (the font its input shows). */
fun applyTextFont(view: TextView) = UiConfigUtils.applyFontStyle(view, UiConfigHolder.getUiConfig().fontStyle.level_2_title)
