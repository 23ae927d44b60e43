package views

import android.widget.TextView
import app.util2.UiConfigHolder
import app.util2.UiConfigUtils

/**
 * Text styles of the weather forecast page, from the UI config's fonts.
 */
object ViewStyles {
    @JvmStatic
    fun applyDayLabelStyle(view: TextView) =
        UiConfigUtils.applyFontStyle(view, UiConfigHolder.getUiConfig().fontStyle.level_5_title)

    @JvmStatic
    fun applyTemperatureStyle(view: TextView) =
        UiConfigUtils.applyFontStyle(view, UiConfigHolder.getUiConfig().fontStyle.level_5_content)
}
