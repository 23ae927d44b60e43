/*
 * Looks up the value, title and subtitle text views of a stats view once and gives each a font
 * style from the shared UI config.
 */
package app.plan

import android.view.View
import android.widget.TextView
import com.lorrotor.ralnolix.R
import app.util2.TextStyleUtils
import app.util2.UiConfigHolder as ThemeConfigProvider

class LevelStatsHolder (v:View) {

        val valueText: TextView = v. findViewById(R.id.levelStatsValueText)
    val titleText: TextView = v.findViewById(R.id.levelStatsTitleText)
    val subtitleText: TextView = v.findViewById(R.id.levelStatsSubtitleText)

    init {
        // Each style read uses !!, so building this holder throws NullPointerException if the UI
        // config is not yet available.
        TextStyleUtils.applyFontStyle(valueText, ThemeConfigProvider.getUiConfig()!!.fontStyle.numbers_highlighted_t5)

        TextStyleUtils.applyFontStyle(titleText, ThemeConfigProvider.getUiConfig()!!.fontStyle.level_4_title)

        TextStyleUtils.applyFontStyle(subtitleText, ThemeConfigProvider.getUiConfig()!!.fontStyle.level_3_content)
    }
}
