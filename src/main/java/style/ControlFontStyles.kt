package style

import android.widget.TextView
import app.util2.UiConfigHolder
import app.util2.applyFontStyle

/** Section titles of the settings lists (level 2 of the theme's font styles). */
fun TextView.applyLevel2ControlFont() = applyFontStyle(UiConfigHolder.getUiConfig().fontStyle.level_2_title)
